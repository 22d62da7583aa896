/*
 * Shows a swipeable gallery of car pictures for one company. onCreate reads the company id from
 * the launching intent, and queryPicture fetches the picture list on a background thread, then
 * posts the parsed result to the handler on the main thread. The handler stores the list and its
 * size in the shared fields pictures and total, and only then attaches the adapter. The adapter
 * builds one page per picture and loads its image asynchronously, while the page listener writes
 * the current position out of total into the title.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryCompanyCarPictureHandler;
import com.zallavik.pinche.businesshandler.result.QueryCompanyCarPictureResultParser;
import com.zallavik.pinche.models.CarPictureInfo;
import com.zallavik.pinche.util.ImageDownloader;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class CompanyCarPictureActivity extends Activity {
	private ViewPager vpager;
	private LayoutInflater inflater;
	private List<CarPictureInfo> pictures;
	private TextView title;
	private int total;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			QueryCompanyCarPictureResultParser r = (QueryCompanyCarPictureResultParser) msg.obj;
			// A nonzero ret means the query failed, including -9999, which the worker thread sets
			// when the request throws; the parser's message is then shown and no adapter is
			// attached.
			if (r.getRet() != 0) {
				PincheTools.displayMsgInDialog(CompanyCarPictureActivity.this, r.getMsg());
			} else {
				pictures = r.getPictureInfos();
				if (pictures == null || pictures.size() == 0) {
					PincheTools.displayMsgInDialog(CompanyCarPictureActivity.this, 
							PincheApp.res.getString(R.string.no_company_picture));
				} else {
					// total is read by the page-change listener, so it is set here before the
					// adapter can produce any page.
					total = pictures.size();
					MyPagerAdapter adapter = new MyPagerAdapter();
					vpager.setAdapter(adapter);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.company_car_picture);
		super.onCreate(savedInstanceState);

		inflater = this.getLayoutInflater();
		
		title = (TextView) this.findViewById(R.id.title);
		vpager = (ViewPager) this.findViewById(R.id.viewpager);
		
		vpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				StringBuffer sb = new StringBuffer();
				sb.append(position + 1).append("/");
				sb.append(total);
				title.setText(sb.toString());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 查询图片
		Intent intent = this.getIntent();
		// Defaults to 0 when the launching intent carries no "company" extra; that value is still
		// sent to the query.
		final long companyId = intent.getLongExtra("company", 0);
		this.queryPicture(companyId);
	}

	private void queryPicture(final long companyId) {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		} else {
			// The request runs off the main thread, and its result, success or failure, always
			// comes back through the handler, so views are only touched in handleMessage.
			new Thread() {
				@Override
				public void run() {
					QueryCompanyCarPictureResultParser r = new QueryCompanyCarPictureResultParser();
					try {
						QueryCompanyCarPictureHandler h = new QueryCompanyCarPictureHandler();
						r.parseHandleResult(h.queryCompanyCarPicture(companyId));
					} catch (Exception e) {
						e.printStackTrace();
						// Marks the failure so handleMessage shows the error dialog instead of
						// reading pictures.
						r.setRet(-9999);
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	private class MyPagerAdapter extends PagerAdapter {
		public MyPagerAdapter() {
			super();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// pictures is non-empty here, because the adapter is created only after the null and
			// empty checks.
			return pictures.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			final View v = inflater.inflate(R.layout.item_pager_image, null);
			final ImageView iv = (ImageView) v.findViewById(R.id.iv);
			StringBuffer sb = new StringBuffer();
			// Each picture's stored url is appended to a fixed server base address to form the
			// full image address.
			sb.append("http://images.example:8081/carpooling/release/");
			sb.append(pictures.get(position).getUrl());

			final String url = sb.toString();
			// Tagging the view with its URL lets the download callback find the view again by that
			// tag.
			iv.setTag(url);
			final ProgressBar pb = (ProgressBar) v.findViewById(R.id.loading);

			ImageDownloader imageDownloader = ImageDownloader.getInstance();
			imageDownloader.setCache2File(true);
			imageDownloader.download(url, new ImageDownloader.ImageCallBack() {
				@Override
				public void imageLoaded(Bitmap bitmap) {
					if (bitmap != null) {
						// findViewWithTag searches iv and its children for the matching URL tag.
						ImageView ivByTag = (ImageView) iv.findViewWithTag(url);
						ivByTag.setImageBitmap(bitmap);
					}
					// The spinner is hidden whether or not a bitmap arrived, so a failed load
					// leaves a blank page without a spinner.
					pb.setVisibility(View.INVISIBLE);
				}
			});

			((ViewPager) view).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page's key object is the inflated view itself, as returned by instantiateItem.
			return view.equals(object);
		}
	}
}

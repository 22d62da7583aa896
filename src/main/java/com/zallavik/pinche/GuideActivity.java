package com.zallavik.pinche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.zallavik.pinche.components.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide: three pages in a pager. A tap on the last page stores guide_activity=false, so
 * StartActivity skips the guide from then on, and opens login.
 */
public class GuideActivity extends Activity {

	private MyViewPager viewPager;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>(3);
		views.add(inflater.inflate(R.layout.guide1, null));
		views.add(inflater.inflate(R.layout.guide2, null));
		views.add(inflater.inflate(R.layout.guide3, null));

		viewPager = (MyViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setCurrentItem(0);
		// The pager takes every touch itself, so the last page is left by a tap on the pager.
		viewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				if (viewPager.getCurrentItem() == views.size() - 1) {
					enter();
				}
			}
		});
	}

	private void enter() {
		// Same preferences and mode as StartActivity.isFirstEnter.
		SharedPreferences sp = getSharedPreferences("carbox-pinche",
				Context.MODE_PRIVATE);
		sp.edit().putString("guide_activity", "false").commit();

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}

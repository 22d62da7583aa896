/*
 * Lists the companies on one private line, given by the privateline extra, which is 0 if missing.
 * queryData runs once on create. With no network it shows a dialog; otherwise a worker thread
 * queries the server and posts the parser to the handler, which fills the list. Tapping a row
 * opens CompanyDetailActivity with that CompanyInfo as a serializable key extra.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.CompanyListAdapter;
import com.zallavik.pinche.businesshandler.QueryCompanyHandler;
import com.zallavik.pinche.businesshandler.result.QueryCompanyResultParser;
import com.zallavik.pinche.models.CompanyInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class CompanyActivity extends BaseActivity {

	private long privateline;
	/**
	 * Created only when the query returns companies; the click listener reads rows through it.
	 */
	private CompanyListAdapter adapter;
	private ListView listView;
	private LinearLayout prograssLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		privateline = intent.getLongExtra("privateline", 0L);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.privateline_company));

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView tv2 = (TextView) findViewById(R.id.prograss_text);
		tv2.setText(PincheApp.res.getString(R.string.loading));
		
		findListView();
		queryData();
	}

	private void findListView() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position indexes the adapter's list, so the tapped row's CompanyInfo is the one
				// passed on.
				CompanyInfo info = (CompanyInfo) adapter.getItem(position);
				Intent i = new Intent(CompanyActivity.this,
						CompanyDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("key", info);
				i.putExtras(bundle);
				startActivity(i);
			}
		});
	}

	private void queryData() {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			// Stays visible until the handler hides it on the reply.
			prograssLayout.setVisibility(View.VISIBLE);

			new Thread() {
				public void run() {
					QueryCompanyResultParser r = new QueryCompanyResultParser();
					try {
						r.parseHandleResult(new QueryCompanyHandler()
								.queryCompanyByPrivateline(privateline));
					} catch (Exception e) {
						e.printStackTrace();
						// The handler shows the failure in a dialog.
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

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, so every reply clears the progress view, whether or not companies came
			// back.
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				QueryCompanyResultParser r = (QueryCompanyResultParser) msg.obj;
				List<CompanyInfo> companys = r.getCompanyInfos();
				// A null or empty result leaves the list without an adapter; a failed query also
				// shows its message.
				if (!(companys == null || companys.size() == 0)) {
					adapter = new CompanyListAdapter(CompanyActivity.this,
							companys);
					listView.setAdapter(adapter);
				} else if (r.getRet() < 0) {
					PincheTools.displayMsgInDialog(CompanyActivity.this,
							r.getMsg());
				}
			}
		}

	};

}

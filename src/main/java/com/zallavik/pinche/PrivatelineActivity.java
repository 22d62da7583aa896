/*
 * Lists private lines fetched from the server and opens CompanyActivity for the line tapped.
 * onCreate sets up the title and progress views, then queryData starts a worker thread that
 * queries and parses the list and posts the parser to the main-thread handler, which hides the
 * progress view and fills the ListView. Without a network connection a dialog is shown and nothing
 * is queried.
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

import com.zallavik.pinche.adapters.PrivatelinesListAdapter;
import com.zallavik.pinche.businesshandler.QueryPrivatelineHandler;
import com.zallavik.pinche.businesshandler.result.QueryPrivatelineResultParser;
import com.zallavik.pinche.models.PrivatelineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class PrivatelineActivity extends BaseActivity {

	private ListView listView;
	private PrivatelinesListAdapter adapter;
	private LinearLayout prograssLayout;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			// what is always 1 from queryData, even on failure; a failed or empty result leaves
			// the list without an adapter.
			if (msg.what == 1) {
				QueryPrivatelineResultParser r = (QueryPrivatelineResultParser) msg.obj;
				List<PrivatelineInfo> plis = r.getPrivatelines();
				if (plis != null && plis.size() != 0) {
					adapter = new PrivatelinesListAdapter(PincheApp.context, plis);
					listView.setAdapter(adapter);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.privateline));
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.loading));
		findListView();
		queryData();
	}

	private void findListView() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// adapter is set only once data has arrived, and before that the list has no rows
				// to tap.
				PrivatelineInfo pli = (PrivatelineInfo) adapter.getItem(arg2);
				Intent i = new Intent(PrivatelineActivity.this, CompanyActivity.class);
				// CompanyActivity receives the line ID under the key privateline.
				i.putExtra("privateline", pli.getId());
				startActivity(i);
			}
		});
	}

	private void queryData() {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					QueryPrivatelineResultParser r = new QueryPrivatelineResultParser();
					try {
						QueryPrivatelineHandler handler = new QueryPrivatelineHandler();
						r.parseHandleResult(handler.queryPrivateline());
					} catch (Exception e) {
						e.printStackTrace();
						// -9999 marks a failed query; the parser is still sent so the progress
						// view gets hidden.
						r.setRet(-9999);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					// handler here is the activity's Handler field, since the local
					// QueryPrivatelineHandler is scoped to the try block.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

}

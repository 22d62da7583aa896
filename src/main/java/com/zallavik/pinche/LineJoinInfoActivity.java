/*
 * Shows the join records for one line. onCreate reads the "line" extra and calls queryData, which
 * checks connectivity, shows the progress layout and fetches and parses the records on a
 * background thread. That thread always posts a message with what = 1 and the parser to the
 * handler, which runs on the main thread. The handler hides the progress layout, then either shows
 * the error message in a dialog or binds the records to the list. An exception while fetching or
 * parsing is reported as ret -9999, so it takes the error branch.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.LineJoinInfoListAdapter;
import com.zallavik.pinche.businesshandler.GetLineJoinsHandler;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.util.PincheTools;

public class LineJoinInfoActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout prograssLayout;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before any branch, so the progress layout goes away whether the query
			// succeeded or failed.
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				QueryJoinInfosResultParser r = (QueryJoinInfosResultParser) msg.obj;

				// Any negative ret, including the -9999 set when the fetch throws, counts as a
				// failure.
				if (r.getRet() < 0) {
					PincheTools.displayMsgInDialog(LineJoinInfoActivity.this, r.getMsg());
				} else if (r.getJoinInfos() != null) {
					listView.setAdapter(new LineJoinInfoListAdapter(
							LineJoinInfoActivity.this, r.getJoinInfos()));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		super.onCreate(savedInstanceState);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.carpooling_info));

		listView = (ListView) findViewById(R.id.list);

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView progressTextView = (TextView) findViewById(R.id.prograss_text);
		progressTextView.setText(PincheApp.res.getString(R.string.loading));

		// A missing extra gives a line id of 0, which is still queried.
		long lineId = this.getIntent().getLongExtra("line", 0);

		this.queryData(lineId);
	}

	private void queryData(final long lineId) {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			// The network call runs off the main thread. The result travels back through the
			// handler, because views may only be changed on the main thread.
			new Thread() {
				@Override
				public void run() {
					QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
					try {
						
						String result = new GetLineJoinsHandler().getLineJoins(lineId);
						
						r.parseHandleResult(result);
																	
					} catch (Exception e) {
						e.printStackTrace();
						// This is a negative code, so the handler shows the parser's message in a
						// dialog.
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

}

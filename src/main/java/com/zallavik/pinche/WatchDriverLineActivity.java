/*
 * Shows the lines belonging to the driver id passed in the intent, loading them a page at a time
 * on a worker thread. queryData checks the network, shows the loading panel and starts a thread
 * that queries and parses one page. That thread advances the inherited offset and posts the parser
 * to the handler. The handler hides the panel and either builds the list adapter from the first
 * page or appends later pages to it. Tapping a row opens the line detail screen for that line.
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

import com.zallavik.pinche.adapters.LineListAdapter;
import com.zallavik.pinche.adapters.PassengerLineListAdapter;
import com.zallavik.pinche.businesshandler.QueryAllLinesHandler;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class WatchDriverLineActivity extends SupportPagesActivity {
	private LineListAdapter adapter;
	private long driverId;
	private ListView listView;
	private LinearLayout prograssLayout;

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on that thread's looper, where the views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) { 
			// Hidden for every message, failed ones included, because the worker thread posts even
			// after an exception.
			prograssLayout.setVisibility(View.INVISIBLE) ;
			if (msg.what == 1) {
				LinesResultParser result = (LinesResultParser)msg.obj ;
				if (result.getLineInfos() != null) {
					if (WatchDriverLineActivity.this.adapter != null) {
						List<LineInfo> lineInfos = result.getLineInfos() ;
						int size = lineInfos.size() ;
						for (int i = 0; i < size; i++) {
							WatchDriverLineActivity.this.adapter.addItem(lineInfos.get(i)) ;
						}
						WatchDriverLineActivity.this.adapter.notifyDataSetChanged() ;
					} else {
						// The first page with results creates the adapter; after that, pages are
						// appended so earlier rows stay in place.
						WatchDriverLineActivity.this.adapter = new PassengerLineListAdapter(PincheApp.context, result.getLineInfos()) ;
						WatchDriverLineActivity.this.listView.setAdapter(WatchDriverLineActivity.this.adapter) ;
					}
				}
			}
        }
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base onCreate runs with these views
		// already in place.
		setContentView(R.layout.list);		
		
		super.onCreate(savedInstanceState) ;
		
		// Falls back to 0 when the intent carries no driver extra.
		this.driverId = this.getIntent().getLongExtra("driver", 0) ;
		
		TextView tv = (TextView)findViewById(R.id.title) ;
		tv.setText(PincheApp.res.getString(R.string.my_watch)) ;
		
		this.prograssLayout = (LinearLayout)findViewById(R.id.prograss) ;
		this.prograssLayout.setVisibility(View.INVISIBLE) ;
		TextView textView = (TextView)findViewById(R.id.prograss_text) ;
		textView.setText(PincheApp.res.getString(R.string.loading)) ;
		
		this.findListView() ;

		this.queryData() ;
	}

	private void findListView()  {
		this.listView = (ListView)this.findViewById(R.id.list) ;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LineInfo lineInfo = (LineInfo)adapter.getItem(position) ;
				Intent intent = new Intent(WatchDriverLineActivity.this, LineDetailActivity.class);
				Bundle bundle = new Bundle() ;
				bundle.putSerializable("line", lineInfo) ;
				intent.putExtras(bundle) ;
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY) ;
				startActivity(intent) ;
			}
		});
	}

	@Override
	protected void queryData() {
		if (!PincheTools.isConnectNetwork()) {
            PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed)) ;
		} else {
			this.prograssLayout.setVisibility(View.VISIBLE) ;
			new Thread() {
	            @Override
	            public void run() {
	            	final LinesResultParser parser = new LinesResultParser() ;
	                try {
	                	QueryAllLinesHandler queryAllLinesHandler = new QueryAllLinesHandler() ;
	                	parser.parseHandleResult(queryAllLinesHandler.queryAllLines(WatchDriverLineActivity.this.driverId, "none", WatchDriverLineActivity.this.offset, PincheConstant.QUERY_SIEZE)) ;
	                } catch (Exception e) {
	                	e.printStackTrace();
	                	// A failed query still reaches the handler, marked with ret -9999, so the
	                	// loading panel gets hidden.
	                	parser.setRet(-9999) ;
	                }
	                
	                // The offset moves only by rows actually returned: from 0, a page of 10 lines
	                // sets it to 10 for the next query, while an empty or failed page leaves it
	                // unchanged. It is updated here, before the message is posted.
	                if (parser.getLineInfos() != null && parser.getLineInfos().size() > 0) {
	                	WatchDriverLineActivity.this.offset += parser.getLineInfos().size() ;
	                }
	                
					Message msg = new Message();   
			   		msg.what = 1;
			   		msg.obj = parser ;
	    			WatchDriverLineActivity.this.handler.sendMessage(msg);
	            }
	        }.start();
		}
	}
}

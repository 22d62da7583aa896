/*
 * Lists the drivers the user watches, opens a driver's lines on tap and unwatches a driver from a
 * long-press dialog. The query and the unwatch each run on a new thread, which wraps its result
 * parser in a Message (what 1 or 2) and sends it to the main-thread handler. The handler hides the
 * progress bar and updates the adapter. The field watchDriverInfo carries the item picked by a tap
 * or long press into unWatchDriver and, on success, into the row removal, so it must be set before
 * the dialog's unwatch action runs.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallavik.pinche.adapters.MyWatchListAdapter;
import com.zallavik.pinche.businesshandler.QueryWatchDrvierHandler;
import com.zallavik.pinche.businesshandler.UnwatchDriverHandler;
import com.zallavik.pinche.businesshandler.result.QueryWatchDriverResultParser;
import com.zallavik.pinche.businesshandler.result.UnwatchDriverResultParser;
import com.zallavik.pinche.models.WatchDriverInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class MyWatchActivity extends BaseActivity {
	
	private TextView prograssView;
	private LinearLayout prograssLayout;
	
	private ListView listView;
	private MyWatchListAdapter adapter;
	
	private Dialog dialog;
	
	private WatchDriverInfo watchDriverInfo;
	
	// what == 1: query result, what == 2: unwatch result
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// Hides the progress bar for every result, failures included, since both request paths
			// showed it before starting their thread.
			prograssLayout.setVisibility(View.INVISIBLE);
			
			if (msg.what == 1) {
				
				QueryWatchDriverResultParser r = (QueryWatchDriverResultParser) msg.obj;
				
				List<WatchDriverInfo> watchDriverInfos = r.getDriverInfos();
				
				// A failed query says why. A null or empty list returns before touching the
				// adapter, so the list keeps whatever it already shows.
				if (r.getRet() < 0) {
					PincheTools.displayMsgInDialog(MyWatchActivity.this, r.getMsg());
				}
				if (watchDriverInfos == null || watchDriverInfos.size() <= 0) {
					return;
				}
				
				// The first non-empty result creates the adapter and binds it to the list; any
				// later result is appended item by item. For example, a later result of 3 drivers
				// adds 3 rows to those already shown.
				if (adapter != null) {
					
					int size = watchDriverInfos.size();
					
					for (int i = 0; i < size; i++) {
						
						adapter.addItem(watchDriverInfos.get(i));
					}
					
					adapter.notifyDataSetChanged();
					
				} else {
					adapter = new MyWatchListAdapter(PincheApp.context, watchDriverInfos);
					listView.setAdapter(adapter);
				}
			} else if (msg.what == 2) {
				
				UnwatchDriverResultParser r = (UnwatchDriverResultParser) msg.obj;
				
				// Only ret 0 counts as success; the row removed is the object held in
				// watchDriverInfo from the long press that opened the dialog.
				if (r.getRet() == 0) {
					adapter.removeItem(watchDriverInfo);
					adapter.notifyDataSetChanged();
				} else {
					PincheTools.displayMsgInDialog(MyWatchActivity.this, r.getMsg());
				}
			}
		}
	};	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.list);

		super.onCreate(savedInstanceState);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.my_watch));

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
		
		findListView();
		
		queryWatchDriver();
	}
	
	private void findListView() {
		
		listView = (ListView) findViewById(R.id.list);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// A tap also overwrites watchDriverInfo, the field the unwatch action reads.
				// Drivers without active lines are ignored; otherwise the driver id goes to
				// WatchDriverLineActivity under the "driver" key.
				watchDriverInfo = (WatchDriverInfo) adapter.getItem(position);
				
				if (!watchDriverInfo.isHasActiveLines()) {
					return;
				}
				
				Intent intent = new Intent(MyWatchActivity.this, WatchDriverLineActivity.class);
				intent.putExtra("driver", watchDriverInfo.getDriverId());
				startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				watchDriverInfo = (WatchDriverInfo) adapter.getItem(position);
				
				showOperatorDialog();
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});
	}
	
	private void showOperatorDialog() {
		
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = layoutInflater.inflate(R.layout.my_watch_operator, null);
		
		TextView tv = (TextView) v.findViewById(R.id.unwatch_driver);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The dialog field holds the dialog created by showOperatorDialog; it is closed
				// before the request starts.
				dialog.dismiss();
				
				unWatchDriver();
			}
		});
		
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}
	
	private void queryWatchDriver() {
		
		// With no network no thread starts, the progress bar stays hidden and the handler is never
		// called.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			
		} else {
			
			prograssView.setText(PincheApp.res.getString(R.string.loading));
			prograssLayout.setVisibility(View.VISIBLE);
			
			Thread thread = new Thread() {
				
				@Override
				public void run() {
					
					QueryWatchDriverResultParser r = new QueryWatchDriverResultParser();
					
					try {
						QueryWatchDrvierHandler h = new QueryWatchDrvierHandler();
						r.parseHandleResult(h.queryWatchDriver());
						
						
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure in the request or parsing becomes ret -9999, which the
						// handler's ret < 0 check turns into a message dialog. A message is sent
						// in every case, so the progress bar is always hidden again.
						r.setRet(-9999);
						
					}
					
					Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					
					handler.sendMessage(msg);
				}
			};
			
			thread.start();
		}
	}
	
	private void unWatchDriver() {
		
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			
		} else {
			
			prograssView.setText(PincheApp.res.getString(R.string.saving));
			prograssLayout.setVisibility(View.VISIBLE);
			
			Thread thread = new Thread() {
				
				@Override
				public void run() {
					
					UnwatchDriverResultParser r = new UnwatchDriverResultParser();
					
					try {
						UnwatchDriverHandler h = new UnwatchDriverHandler();
						// The driver id comes from watchDriverInfo as set by the long press.
						r.parseHandleResult(h.unwatchDriver(watchDriverInfo.getDriverId()));
						
						
					} catch (Exception e) {
						e.printStackTrace();
						// -9999 is non-zero, so the handler shows the parser's message instead of
						// removing the row.
						r.setRet(-9999);
					}
					
					Message msg = new Message();
					msg.what = 2;
					msg.obj = r;
					
					handler.sendMessage(msg);
				}
			};
			
			thread.start();
		}
	}
}

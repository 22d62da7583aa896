/*
 * Base screen for a passenger's list of lines, with a long-press menu to watch or unwatch a line's
 * driver or to share. onCreate checks the network and, only when connected, starts a background
 * fetch of watched drivers and wires the list and progress views, so the content view must already
 * hold those ids by then. Line results reach handleQueryLineResult directly or through handler as
 * what 0x001; nothing in this class starts a line query. Watch and unwatch requests run on their
 * own threads and post 0x002 or 0x003 back to handler, which hides the progress view and updates
 * watchDriverInfos on the main thread. The selected line in lineInfo is shared by the click
 * listeners, the worker threads and handler.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.zallavik.pinche.adapters.LineListAdapter;
import com.zallavik.pinche.adapters.PassengerLineListAdapter;
import com.zallavik.pinche.businesshandler.QueryWatchDrvierHandler;
import com.zallavik.pinche.businesshandler.UnwatchDriverHandler;
import com.zallavik.pinche.businesshandler.WatchDriverHandler;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.businesshandler.result.QueryWatchDriverResultParser;
import com.zallavik.pinche.businesshandler.result.UnwatchDriverResultParser;
import com.zallavik.pinche.businesshandler.result.WatchDriverResultParser;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.models.WatchDriverInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public abstract class PassengerLineActivity extends SupportPagesActivity {
	
	/**
	 * Left false when onCreate found no connection; in that case the list and progress views are
	 * never looked up and stay null.
	 */
	protected boolean networkOk;
	/**
	 * Context for adapters and intents; it is read but never assigned in this class.
	 */
	protected Activity activity;
	protected ListView listView;
	/**
	 * Null until the first line result arrives; later successful results append to it, and failed
	 * ones replace it with an empty adapter.
	 */
	protected LineListAdapter adapter;
	
	private Dialog dialog;
	/**
	 * Line last tapped or long-pressed; the watch and unwatch workers and the handler read its
	 * user id, so a new selection changes which driver they act on.
	 */
	private LineInfo lineInfo;
	protected View prograssLayout;
	protected TextView prograssView;
	
	/**
	 * Watched drivers, replaced whole by the queryWatchDriver thread, then grown by case 0x002 and
	 * shrunk by case 0x003; showLineOperator matches its driver ids against the selected line's
	 * user id.
	 */
	private List<WatchDriverInfo> watchDriverInfos = new ArrayList<WatchDriverInfo>();
	private boolean unWatchDriver;
	
	/**
	 * Runs on the main thread and dispatches on message.what: 0x001 line results, 0x002 watch
	 * result, 0x003 unwatch result; any other value only hides the progress view.
	 */
	@SuppressLint("HandlerLeak")
	protected final Handler handler = new Handler() {
		public void handleMessage(Message message) {
			prograssLayout.setVisibility(View.INVISIBLE);
			switch (message.what) {
			case 0x001: {
				// No lines found (or a failed query) is said in a dialog with the parser's message.
				LinesResultParser resultParser = (LinesResultParser) message.obj;
				if (!handleQueryLineResult(resultParser)) {
					PincheTools.displayMsgInDialog(PassengerLineActivity.this, resultParser.getMsg());
				}
				break;
			}
			case 0x002: {
				WatchDriverResultParser resultParser = (WatchDriverResultParser) message.obj;
				// A nonzero ret, including the -9999 a worker sets on an exception, only shows the
				// parser's message and leaves the list unchanged.
				if (resultParser.getRet() != 0) {
					PincheTools.displayMsgInDialog(PassengerLineActivity.this, resultParser.getMsg());
				}
				else {
					// Success adds an entry built from the selected line, so the next menu for
					// this driver offers unwatch without fetching the list again; the line's grade
					// is narrowed to float.
					WatchDriverInfo watchDriverInfo = new WatchDriverInfo();
					watchDriverInfo.setGrade((float) lineInfo.getGrade());
					watchDriverInfo.setDriverId(lineInfo.getUserId());
					watchDriverInfo.setNickname(lineInfo.getNickname());
					watchDriverInfo.setPortrait(lineInfo.getPortrait());
					watchDriverInfo.setHasActiveLines(true);
					watchDriverInfos.add(watchDriverInfo);
				}
				break;
			}
			case 0x003: {
				UnwatchDriverResultParser resultParser = (UnwatchDriverResultParser) message.obj;
				if (resultParser.getRet() != 0) {
					PincheTools.displayMsgInDialog(PassengerLineActivity.this, resultParser.getMsg());
				}
				else {
					// Only the first entry with a matching driver id is removed, and the loop must
					// break right after it, because removing shifts later indices and leaves size
					// stale.
					int size = watchDriverInfos.size();
					for (int i = 0; i < size; ++i) {
						WatchDriverInfo watchDriverInfo = watchDriverInfos.get(i);
						if (watchDriverInfo.getDriverId() == lineInfo.getUserId()) {
							watchDriverInfos.remove(watchDriverInfo);
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts true on every create, so only the check below can clear it.
		networkOk = true;
		
		if (!PincheTools.isConnectNetwork()) {
			networkOk = false;
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}
		else {
			// The watched-driver fetch runs alongside view setup; a menu opened before it finishes
			// sees only drivers watched from this screen.
			queryWatchDriver();
			findListView();
			findPrograssView();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns false when ret is nonzero or the list is null, and then swaps in an empty adapter so
	 * earlier lines disappear. On success an existing adapter is appended to, e.g. 20 shown plus
	 * 20 returned gives 40; a non-null empty list still returns true, so no dialog appears.
	 */
	protected boolean handleQueryLineResult(LinesResultParser linesResultParser) {
		boolean haveLines = true;
		if (linesResultParser.getRet() != 0 || linesResultParser.getLineInfos() == null) {
			haveLines = false;
			adapter = new PassengerLineListAdapter(activity, new ArrayList<LineInfo>());
			listView.setAdapter(adapter);
		}
		else {
			if (adapter != null) {
				List<LineInfo> lineInfos = linesResultParser.getLineInfos();
				int size = lineInfos.size();
				for (int i = 0; i < size; ++i) {
					LineInfo li = lineInfos.get(i);
					adapter.addItem(li);
				}
				adapter.notifyDataSetChanged();
			}
			else {
				// The first successful result wraps the parser's own list instead of copying
				// items.
				adapter = new PassengerLineListAdapter(activity, linesResultParser.getLineInfos());
				listView.setAdapter(adapter);
			}
		}
		return haveLines;
	}

	/**
	 * A tap opens LineDetailActivity with the serialized line and LINE_ENTRY; a long-press records
	 * the line and opens the operator menu. Returning true consumes the long-press so the tap
	 * listener does not fire too.
	 */
	private void findListView() {
		listView = (ListView) findViewById(R.id.list);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				lineInfo = (LineInfo) adapter.getItem(position);
				Intent intent = new Intent(activity, LineDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("line", lineInfo);
				intent.putExtras(bundle);
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
				startActivity(intent);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				lineInfo = (LineInfo) adapter.getItem(position);
				showLineOperator();
				return true;
			}
		});
	}
	
	/**
	 * The progress layout starts hidden; watch and unwatch show it with the saving text, and every
	 * handler message hides it.
	 */
	private void findPrograssView() {
		prograssLayout =  (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
	}
	
	/**
	 * Builds the menu; the label keeps its layout text unless the selected line's driver is found
	 * in watchDriverInfos. dialog is assigned last, which works because the click listeners that
	 * dismiss it can only run after it is shown.
	 */
	private void showLineOperator() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v =inflater.inflate(R.layout.line_operator_passenger, null);
		
		TextView tv = (TextView) v.findViewById(R.id.watch_driver);
		// This flag is reset for each menu, and the label click reads it rather than the list.
		// Until watched drivers have loaded, only drivers watched here since show as watched.
		unWatchDriver = false;
		if (watchDriverInfos != null && watchDriverInfos.size() > 0) {
			int size = watchDriverInfos.size();
			for (int i = 0; i < size; ++i) {
				if (watchDriverInfos.get(i).getDriverId() == lineInfo.getUserId()) {
					unWatchDriver = true;
					tv.setText(PincheApp.res.getString(R.string.unwatch_driver));
					break;
				}
			}
		}
		
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (unWatchDriver) {
					unWatchDriver();
				}
				else {
					watchDriver();
				}
			}	
		});
		
		// Sharing opens LineShare1Activity with OPERATOR_ENTRY and does not pass the selected
		// line.
		tv = (TextView) v.findViewById(R.id.line_share);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(activity, LineShare1Activity.class);
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.OPERATOR_ENTRY);
				startActivity(intent);
			}	
		});
		
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}
	
	/**
	 * Background fetch with no progress display and no message to handler. An exception sets ret
	 * to -9999, which is not read here; a null driver list becomes an empty one, so every driver
	 * then shows as unwatched.
	 */
	private void queryWatchDriver() {
		new Thread() {
			public void run() {		
				QueryWatchDriverResultParser resultParser = new QueryWatchDriverResultParser();
				try {
					QueryWatchDrvierHandler handler = new QueryWatchDrvierHandler();
					resultParser.parseHandleResult(handler.queryWatchDriver());
				} catch (Exception e) {
					e.printStackTrace();
					
					resultParser.setRet(-9999);
				}

				watchDriverInfos = resultParser.getDriverInfos();
				if (watchDriverInfos == null) {
					watchDriverInfos = new ArrayList<WatchDriverInfo>();
				}
			}
		}.start();
	}
	
	private void watchDriver() {
		// Connectivity is checked again at click time, since it may have changed after onCreate.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}
		else {
			prograssView.setText(PincheApp.res.getString(R.string.saving));
			prograssLayout.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {		
					WatchDriverResultParser resultParser = new WatchDriverResultParser();
					try {
						WatchDriverHandler handler = new WatchDriverHandler();
						// lineInfo is read on the worker thread, so it holds whatever line is
						// selected when this line runs.
						resultParser.parseHandleResult(handler.watchDriver(lineInfo.getUserId()));
					} catch (Exception e) {
						e.printStackTrace();
						
						resultParser.setRet(-9999);
					}
					
					// The result goes back through handler so the list update and dialogs happen
					// on the main thread.
					Message msg = new Message();
					msg.what = 0x002;
					msg.obj = resultParser;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void unWatchDriver() {
		// Mirrors watchDriver, but the worker posts what 0x003 so the handler removes the driver
		// instead of adding one.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		}
		else {
			prograssView.setText(PincheApp.res.getString(R.string.saving));
			prograssLayout.setVisibility(View.VISIBLE);
			
			new Thread() {
				public void run() {		
					UnwatchDriverResultParser resultParser = new UnwatchDriverResultParser();
					try {
						UnwatchDriverHandler handler = new UnwatchDriverHandler();
						resultParser.parseHandleResult(handler.unwatchDriver(lineInfo.getUserId()));
					} catch (Exception e) {
						e.printStackTrace();

						resultParser.setRet(-9999);
					}
					
					Message msg = new Message();
					msg.what = 0x003;
					msg.obj = resultParser;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}

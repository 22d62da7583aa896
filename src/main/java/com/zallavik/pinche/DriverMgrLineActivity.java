/*
 * Lists the driver's own lines page by page and lets the driver open, cancel, delete or share one,
 * or start publishing a new line. Each network call runs on a worker thread and posts a Message to
 * the handler. what 0 carries a page of lines tagged with its starting offset; what 1 and what 2
 * carry a cancel or delete result tagged with the list position it concerns. onStart reloads from
 * offset 0 whenever the static QUERY_LINE_DATA flag is set, and onCreate sets it so the first
 * start always loads. position and lineInfo, set by a long press, tie the operator dialog, the
 * cancel screen's result and the request threads to one row.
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

import com.zallavik.pinche.adapters.DriverLineListAdapter;
import com.zallavik.pinche.adapters.LineListAdapter;
import com.zallavik.pinche.businesshandler.CancelLineHandler;
import com.zallavik.pinche.businesshandler.DeleteLineHandler;
import com.zallavik.pinche.businesshandler.QueryAllLinesHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.CancelLineResultParser;
import com.zallavik.pinche.businesshandler.result.DeleteLineResultParser;
import com.zallavik.pinche.businesshandler.result.LinesResultParser;
import com.zallavik.pinche.components.dialogs.LineTypeDialog;
import com.zallavik.pinche.models.LineInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

public class DriverMgrLineActivity extends SupportPagesActivity{
	/**
	 * Public and static, so any code can ask for a full reload on this screen's next onStart.
	 */
	public static boolean QUERY_LINE_DATA = false;
	private LineListAdapter adapter;
	/**
	 * The last clicked or long-pressed row; the operator dialog's buttons act on it.
	 */
	private LineInfo lineInfo;
	private Dialog dialog;
	/**
	 * List index of the last long-pressed row. Cancel and delete copy it when they start, and
	 * onActivityResult reads it when the cancel screen returns.
	 */
	private int position;
	/**
	 * True when the operator dialog offers cancel for an active line, false when it offers delete.
	 */
	private boolean isCancel;
	private ListView listView;
	private View prograssLayout;
	private TextView prograssView;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden first, so loading, canceling and deleting all clear the indicator whatever
			// the outcome.
			prograssLayout
					.setVisibility(View.INVISIBLE);
			switch(msg.what){
			case 0:
				LinesResultParser r = (LinesResultParser) msg.obj;
				// A null line list, including after an exception, leaves the list as it is and
				// shows no message. A page asked from another offset than the current one, as
				// before a reload reset it, is dropped.
				if (r.getLineInfos() != null && msg.arg1 == offset) {
					// adapter is null after a reload, so the first page builds a new
					// DriverLineListAdapter and later pages are appended to it.
					if(adapter == null){
						adapter = new DriverLineListAdapter(
								DriverMgrLineActivity.this, r.getLineInfos());
						listView.setAdapter(adapter);
					} else {
						List<LineInfo> lineInfos = r.getLineInfos();
						int size = lineInfos.size();
						for(int i = 0; i < size; i++){
							adapter.addItem(lineInfos.get(i));
						}
						adapter.notifyDataSetChanged();
					}					
					offset += r.getLineInfos().size();
				}
				break;
			case 1:
				CancelLineResultParser cancelResult = (CancelLineResultParser)msg.obj;
				// Cancel and delete results apply to the row long-pressed for them, whose position
				// the request sends back as arg1.
				if(cancelResult.getRet() == 0){
					adapter.changeLineStatus(msg.arg1, "canceled");
					adapter.notifyDataSetChanged();
				} else {
					PincheTools.displayMsgInDialog(DriverMgrLineActivity.this, cancelResult.getMsg());
				}
				break;
			case 2:
				DeleteLineResultParser deleteResult = (DeleteLineResultParser)msg.obj;
				if(deleteResult.getRet() == 0){
					// The row is looked up by index when the result arrives and removed as an
					// item, so the rows after it move up by one.
					adapter.removeItem((LineInfo) adapter.getItem(msg.arg1));
					adapter.notifyDataSetChanged();
				} else {
					PincheTools.displayMsgInDialog(DriverMgrLineActivity.this, deleteResult.getMsg());
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.line_mgr);
		super.onCreate(savedInstanceState);
		// Set here so the onStart that follows creation loads the first page.
		QUERY_LINE_DATA = true;
		findPublishView();
		findListView();
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
		prograssView.setText(PincheApp.res.getString(R.string.loading));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == PincheConstant.REQUEST_CODE_CANCEL && resultCode == RESULT_OK){
			// After LineCancelActivity returns RESULT_OK, the row at the current position is
			// marked canceled; position is read now, not when the cancel screen opened.
			adapter.changeLineStatus(position, "canceled");
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if(QUERY_LINE_DATA){
			// Clearing offset and adapter makes the next page rebuild the list, and the handler
			// drops late pages tagged with older offsets. The flag is lowered afterwards, so later
			// starts keep the list.
			offset = 0;
			adapter = null;
			queryData();
			QUERY_LINE_DATA = false;
		}
	}
	
	private void findPublishView(){
		TextView tv = (TextView)findViewById(R.id.publish);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLineTypeDialog();				
			}
		});
	}
	
	private void showLineTypeDialog(){
		// This local dialog is separate from the dialog field used by the operator menu.
		LineTypeDialog dialog = new LineTypeDialog(this);
		dialog.setDemand(false);
		dialog.setOnGetLineTypeLintener(new LineTypeDialog.OnGetLineTypeLintener() {
			@Override
			public void onGetLineType(String lineType) {
				// The chosen type goes to LinePublish1Activity with LINE_MGR_ENTRY as the entry
				// mode.
				Intent i = new Intent(DriverMgrLineActivity.this, LinePublish1Activity.class);
				i.putExtra("line_type", lineType);
				i.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_MGR_ENTRY);
				startActivity(i);
			}
		});
		dialog.show();
	}
	
	private void findListView(){
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//点击跳转至line_detail画面
				lineInfo = (LineInfo)adapter.getItem(arg2);
				Intent intent = new Intent(DriverMgrLineActivity.this, LineDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("line", lineInfo);
				intent.putExtras(bundle);
				//司机线路
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.LINE_ENTRY);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// position and lineInfo are saved before the dialog opens, so its buttons and the
				// later cancel or delete result refer to this row.
				position = arg2;
				lineInfo = (LineInfo)adapter.getItem(arg2);
				showLineOperator();
				// Returning true consumes the long press, so no item click fires for it.
				return true;
			}
		});
	}
	
	private void showLineOperator(){
		LayoutInflater inflater = (LayoutInflater) getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.line_operator_driver, null);
		TextView tv = (TextView)v.findViewById(R.id.line_cancel);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dialog is assigned at the end of showLineOperator, before any of its buttons can
				// be clicked.
				dialog.dismiss();
				if(isCancel){
					if(lineInfo.getSeats() == lineInfo.getOriginalSeats()){
						//没有乘客预订，直接改为取消状态
						cancelLine(lineInfo.getLineId());
					} else {
						//有乘客预订，需要通知乘客
						Intent i = new Intent(DriverMgrLineActivity.this, LineCancelActivity.class);
						i.putExtra("line", lineInfo.getLineId());
						// The cancel screen's outcome returns to onActivityResult under
						// REQUEST_CODE_CANCEL.
						startActivityForResult(i, PincheConstant.REQUEST_CODE_CANCEL);
					}
				} else {
					deleteLine(lineInfo.getLineId());
				}
			}
		});
		// Only an "active" line can be canceled; a line with any other status offers deletion
		// instead.
		if(lineInfo.getStatus().equals("active")){
			tv.setText(PincheApp.res.getString(R.string.line_cancel));
			isCancel = true;
		} else {
			tv.setText(PincheApp.res.getString(R.string.line_delete));
			isCancel = false;
		}
		tv = (TextView)v.findViewById(R.id.line_share);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(DriverMgrLineActivity.this, LineShare1Activity.class);
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.OPERATOR_ENTRY);
				startActivity(intent);			
			}
		});
		// The dialog field keeps this menu so both button listeners can dismiss it.
		dialog = PincheTools.createAndDisplayDialog(this, v);
	}

	@Override
	protected void queryData() {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools
			.displayMsgInDialog(this, PincheApp.res
					.getString(R.string.network_closed));
		} else {
			System.err.println("excute querydata()");
			prograssView.setText(PincheApp.res
					.getString(R.string.loading));
			prograssLayout
					.setVisibility(View.VISIBLE);
			// from copies offset, so the handler can match the response against the offset current
			// when it arrives.
			final int from = offset;
			new Thread() {
				@Override
				public void run() {
					LinesResultParser r = new LinesResultParser();
					try {
						long userId = PincheApp.userInfo.getUserId();
						QueryAllLinesHandler h = new QueryAllLinesHandler();
						// Page size is 20. offset advances on the UI thread by the number of lines
						// returned, so an empty or failed page leaves it unchanged; two full pages
						// leave it at 40.
						r.parseHandleResult(h.queryAllLines(
								userId, "none", from,
								PincheConstant.QUERY_SIEZE));
					} catch (Exception e) {
						e.printStackTrace();
						// With ret set to -9999 the parser's line list stays unset, and the
						// handler then ignores the page.
						r.setRet(-9999);
					}
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = from;
					msg.obj = r;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void cancelLine(final long lineId){
		if (!PincheTools.isConnectNetwork()) {
			PincheTools
			.displayMsgInDialog(this, PincheApp.res
					.getString(R.string.network_closed));
		} else {
			prograssView.setText(PincheApp.res
					.getString(R.string.canceling));
			prograssLayout
			.setVisibility(View.VISIBLE);
			// index copies position, so a later long press on another row does not redirect this
			// result.
			final int index = position;
			new Thread() {
				@Override
				public void run() {
					BaseResultParser result = new CancelLineResultParser();
					try {
						CancelLineHandler handler = new CancelLineHandler();
						// This path runs only for a line whose seats still equal its original
						// seats.
						result.parseHandleResult(handler.cancelLine(lineId, null));
					} catch (Exception e) {
						e.printStackTrace();
						result.setRet(-9999);
					}
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = index;
					msg.obj = result;
					// The CancelLineHandler is local to the try block, so this sendMessage goes to
					// the activity's Handler.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	private void deleteLine(final long lineId){
		if (!PincheTools.isConnectNetwork()) {
			PincheTools
			.displayMsgInDialog(this, PincheApp.res
					.getString(R.string.network_closed));
		} else {
			prograssView.setText(PincheApp.res
					.getString(R.string.deleting));
			prograssLayout
			.setVisibility(View.VISIBLE);
			// Same copy of position as in cancelLine, for the same reason.
			final int index = position;
			new Thread() {
				@Override
				public void run() {
					BaseResultParser result = new DeleteLineResultParser();
					try {
						DeleteLineHandler handler = new DeleteLineHandler();
						result.parseHandleResult(handler.deleteLine(lineId));
					} catch (Exception e) {
						e.printStackTrace();
						result.setRet(-9999);
					}
					Message msg = new Message();
					msg.what = 2;
					msg.arg1 = index;
					msg.obj = result;
					// The DeleteLineHandler is local to the try block, so this sendMessage goes to
					// the activity's Handler.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}

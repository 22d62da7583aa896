/*
 * Manages the user's carpool joins as a paged list. queryData fetches a page on a background
 * thread, and the handler builds or extends the adapter; a click opens the detail screen and a
 * long press opens a dialog whose actions depend on the join's status. Give-up and delete requests
 * also run on background threads and report to the same handler, told apart by what (1 list page,
 * 2 delete, 3 give-up), with the row position in arg1. Results from other screens arrive through
 * onActivityResult and the static STATUS and are applied to the row recorded in position.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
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

import com.zallavik.pinche.adapters.CarpoolingPassengerListAdapter;
import com.zallavik.pinche.businesshandler.PassengerGiveupHandler;
import com.zallavik.pinche.businesshandler.QueryJoinInfosHandler;
import com.zallavik.pinche.businesshandler.RemoveLineJoinHandler;
import com.zallavik.pinche.businesshandler.result.PassengerGiveupResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.businesshandler.result.RemoveLineJoinResultParser;
import com.zallavik.pinche.models.JoinInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.List;

/**
 * 拼车管理
 */
public class CarpoolingPassengerActivity extends SupportPagesActivity {
	/**
	 * Operator dialog that is currently open; set by showOperatorDialog and cleared by the
	 * listener after each choice.
	 */
	private Dialog dialog;
	private ListView listView;
	private CarpoolingPassengerListAdapter adapter;
	private LinearLayout prograssLayout;
	private TextView prograssView;
	/**
	 * position and joinInfo hold the row last clicked or long-clicked. The delete result and
	 * returning screens apply their changes to that row; a give-up result to the row it was sent for.
	 */
	private int position = 0;
	private JoinInfo joinInfo;
	// 拼车状态
	public static String STATUS = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.list);
		super.onCreate(savedInstanceState);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(PincheApp.res.getString(R.string.carpooling_mgr));
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The progress bar stays hidden until a request starts.
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
		
		// 绑定列表视图
		this.findListView();
		// 请求查询数据
		queryData();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		// Either result code marks the evaluation of the row at position as -1, which is non-zero,
		// so the evaluate option no longer appears for that row; the request code is not checked.
		if(resultCode == RESULT_OK || resultCode == PincheConstant.REQUEST_CODE_EVALUATE) {
			adapter.changeEvaluation(position, -1L);
			adapter.notifyDataSetChanged();
		}
    }
	
	@Override
    protected void onStart() {
    	super.onStart();
    	// Only these two values are applied; STATUS is then cleared so the change is applied once,
    	// to the row at position.
    	if("give_up".equals(STATUS) || "quit".equals(STATUS) ) {
			adapter.changeJoinStatus(position, STATUS);
			adapter.notifyDataSetChanged();
			STATUS = null;
		}
    }
	
	@Override
	protected void queryData() {
		// 检查网络是否打开
				if(!PincheTools.isConnectNetwork()){
					PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, PincheApp.res.getString(R.string.network_closed));
					return;
				}
				prograssView.setText(PincheApp.res.getString(R.string.loading));
				prograssLayout.setVisibility(View.VISIBLE);
		new Thread () {
			public void run() {
				QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
				try {
					QueryJoinInfosHandler h = new QueryJoinInfosHandler();
					// offset counts the rows already loaded, so each call asks for the next page
					// of QUERY_SIEZE rows.
					r.parseHandleResult(h.queryJoinInfos(offset, PincheConstant.QUERY_SIEZE));
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}
				// Advances by the rows received whenever the page is non-empty, whatever ret is;
				// for example, offset 20 plus 10 rows gives 30.
				if(r.getJoinInfos() != null && r.getJoinInfos().size() > 0)
					offset += r.getJoinInfos().size();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message, success or failure, hides the progress view.
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1) {
				QueryJoinInfosResultParser r = ((QueryJoinInfosResultParser) msg.obj);
				List<JoinInfo> joinInfos = r.getJoinInfos();
				// A negative ret shows the message, yet any rows in the result are still added
				// below.
				if(r.getRet() < 0)
					PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, r.getMsg());
				if(joinInfos != null && joinInfos.size() > 0) {
					// The first non-empty page creates the adapter and later pages append to it.
					// An empty or null page leaves the list unchanged; a failed one says why.
					if(adapter != null) {
						int size = joinInfos.size();
						for (int i = 0;i < size; ++i) {
							adapter.addItem(joinInfos.get(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CarpoolingPassengerListAdapter(PincheApp.context, joinInfos);
						listView.setAdapter(adapter);
					}
				}
			} else if(msg.what == 2) {
				RemoveLineJoinResultParser r = ((RemoveLineJoinResultParser) msg.obj);
				// Any non-zero ret counts as failure here, while the list page treats only
				// negative values as errors.
				if(r.getRet() != 0)
					PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, r.getMsg());
				else {
					// Removes the JoinInfo at the position recorded when the request started.
					adapter.removeItem((JoinInfo) adapter.getItem(msg.arg1));
					adapter.notifyDataSetChanged();
				}
			} else if (msg.what == 3) {
				PassengerGiveupResultParser r = ((PassengerGiveupResultParser) msg.obj);
				if(r.getRet() != 0)
					PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, r.getMsg());
				else {
					// Updates by the position recorded when the request started.
					adapter.changeJoinStatus(msg.arg1, "give_up");
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * 查找线路列表视图并设置相关事件
	 */
	private void findListView () {
		listView = (ListView)findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The clicked row is recorded so that a result from the detail screen is applied
				// to it in onActivityResult.
				position = pos;
				joinInfo = (JoinInfo) adapter.getItem(pos);
				Intent intent = new Intent(CarpoolingPassengerActivity.this,CarpoolingDetailActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("key", joinInfo); // 路线加入信息
	            intent.putExtras(bundle);
	            startActivityForResult(intent, PincheConstant.REQUEST_CODE_EVALUATE);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				position = pos;
				joinInfo = (JoinInfo) adapter.getItem(pos);
				showOperatorDialog();
				// Returning true consumes the long press so it does not also fire the item click.
				return true;
			}
		});
	}
	
	/**
	 * 显示操作对话框
	 */
	private void showOperatorDialog() {
		LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View v = factory.inflate(R.layout.carpooling_operator, null);
		// Stays false when every option is hidden, and then no dialog is shown.
		boolean display = false;
		String status = joinInfo.getStatus();
		// 取消申请
		TextView tv = (TextView) v.findViewById(R.id.give_up);
		tv.setOnClickListener(new TextViewOnClickListener(1));
		// Visibility follows the status: "apply" offers give-up, "active" offers exit,
		// "ticket_checked" with evaluation 0 offers evaluation, and delete appears for any status
		// except "active" and "apply"; for example, "ticket_checked" with evaluation 0 shows
		// evaluate and delete.
		if (!"apply".equals(status)) {
			tv.setVisibility(View.GONE);
		} else display = true;
		// 申请退出
		tv = (TextView) v.findViewById(R.id.apply_exit);
		tv.setOnClickListener(new TextViewOnClickListener(2));
		if (!"active".equals(status)) {
			tv.setVisibility(View.GONE);
		} else display = true;
		// 评价司机
		tv = (TextView) v.findViewById(R.id.evaluate_driver);
		tv.setOnClickListener(new TextViewOnClickListener(3));
		// An evaluation of 0 keeps this option available; the -1 set in onActivityResult hides it
		// afterwards.
		if (!"ticket_checked".equals(status) || joinInfo.getEvaluation() != 0) {
			tv.setVisibility(View.GONE);
		} else display = true;
		// 删除拼车
		tv = (TextView) v.findViewById(R.id.delete_carpooling);
		tv.setOnClickListener(new TextViewOnClickListener(4));
		if ("active".equals(status) || "apply".equals(status)) {
			tv.setVisibility(View.GONE);
		} else display = true;
		if(display)
			dialog = PincheTools.createAndDisplayDialog(CarpoolingPassengerActivity.this, v);
	}
	
	/**
	 * Runs the action picked by the index given at construction, 1 to 4 in the order the options
	 * are wired in showOperatorDialog.
	 */
	private class TextViewOnClickListener implements View.OnClickListener  {
		int index;
		
		public TextViewOnClickListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onClick(View arg0) {
			switch(index) {
			case 1:
				// 取消申请
				giveupCarpooling();
				break;
			case 2:
				// 申请退出
				Intent i = new Intent(CarpoolingPassengerActivity.this, CarpoolingApplyExitActivity.class);
	            i.putExtra("mobile", joinInfo.getMobile());
	            i.putExtra("join", joinInfo.getJoin());
				startActivity(i);
				break;
			case 3:
				// 评价车主
				i = new Intent(CarpoolingPassengerActivity.this, EvaluateActivity.class);
				i.putExtra("user", joinInfo.getDriver());
				i.putExtra("join", joinInfo.getJoin());
	            i.putExtra("portrait", joinInfo.getPortrait());
	            i.putExtra("nickname", joinInfo.getNickname());
	            i.putExtra("start", joinInfo.getStart());
	            i.putExtra("end", joinInfo.getEnd());
	            i.putExtra("grade", joinInfo.getGrade());
	            i.putExtra("sex", joinInfo.getSex());
	            // Started for a result so that a RESULT_OK return marks this row's evaluation in
	            // onActivityResult.
	            startActivityForResult(i, PincheConstant.REQUEST_CODE_EVALUATE);
				break;
			case 4:
				// 删除拼车
				deleteCarpooling();
				break;
			default:
				break;
			}
			// The dialog is closed after every choice, including when a request stops because the
			// network is off, and the field is cleared.
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 删除拼车
	 */
	private void deleteCarpooling() {
		// 检查网络是否打开
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.deleting));
		prograssLayout.setVisibility(View.VISIBLE);
		// The position is captured before the thread starts, so the handler removes that row even
		// if position changes while the request runs.
		final int at = position;
		new Thread() {
			public void run() {
				RemoveLineJoinResultParser r = new RemoveLineJoinResultParser();
				try {
					RemoveLineJoinHandler h = new RemoveLineJoinHandler();
					// joinInfo is read when the thread runs, not captured, so the request uses
					// whichever row is selected at that moment.
					r.parseHandleResult(h.romveLineJoin(joinInfo.getJoin()));
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = at;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 取消申请
	 */
	private void giveupCarpooling() {
		// 检查网络是否打开
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(CarpoolingPassengerActivity.this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.saving));
		prograssLayout.setVisibility(View.VISIBLE);
		// arg1 below carries this captured position to the handler, as in deleteCarpooling.
		final int at = position;
		new Thread() {
			public void run() {
				PassengerGiveupResultParser r = new PassengerGiveupResultParser();
				try {
					PassengerGiveupHandler h = new PassengerGiveupHandler();
					r.parseHandleResult(h.giveup(joinInfo.getJoin()));
				} catch (Exception e) {
					e.printStackTrace();
					// A thrown exception becomes ret -9999, which the handler reports as a
					// failure.
					r.setRet(-9999);
				}
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = at;
				msg.obj = r;
				handler.sendMessage(msg);
			}
		}.start();
	}
}

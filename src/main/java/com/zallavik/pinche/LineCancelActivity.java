/*
 * Cancels a line after first showing who has joined it. onCreate reads the line id, wires the
 * reason field and the OK button, and immediately calls queryData. queryData loads the line's
 * joins on a worker thread and posts them to handler as message 1, which fills the list. OK needs
 * a non-empty reason and calls saveData, which sends the cancel request on another thread and
 * posts message 2. On ret 0 the screen finishes with RESULT_OK; otherwise the server message is
 * shown. Both requests share one progress overlay whose text is switched between loading and
 * saving.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.adapters.LineCancelListAdapter;
import com.zallavik.pinche.businesshandler.CancelLineHandler;
import com.zallavik.pinche.businesshandler.GetLineJoinsHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.CancelLineResultParser;
import com.zallavik.pinche.businesshandler.result.QueryJoinInfosResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.components.MyListView;
import com.zallavik.pinche.util.PincheTools;

/**
 * 取消路线页面
 * 
 */
public class LineCancelActivity extends BaseActivity{
	/**
	 * Defaults to 0 when the Intent has no line extra.
	 */
	private long lineId;
	private LinearLayout reasonLayout, prograssLayout;
	private CleanableEditText reasonView;
	private MyListView listView;
	private TextView prograssView;

	/*多线程方式更新ui*/
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			// Both message kinds end a request, so the shared overlay is hidden first.
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what==1){
				//用户列表
				QueryJoinInfosResultParser r = (QueryJoinInfosResultParser)msg.obj;
				// The list is filled only when the parser holds a join list; its ret is not
				// checked here.
				if(r.getJoinInfos()!=null){
					listView.setAdapter(new LineCancelListAdapter(
							LineCancelActivity.this, r.getJoinInfos()));
				}
			}else if(msg.what==2){
				// Message 2 carries a CancelLineResultParser held through its base type; ret 0
				// means the cancel was accepted.
				BaseResultParser r = (BaseResultParser)msg.obj;
				if(r.getRet() == 0){
					setResult(RESULT_OK);
					finish();
				}else{
					//toast是系统带消息界面，dialog则是页面中需要设置消息区
					PincheTools.displayMsgInDialog(LineCancelActivity.this, r.getMsg());
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.line_cancel);
		super.onCreate(savedInstanceState);
		//参数...
		Intent i = getIntent();
		lineId = i.getLongExtra("line", 0);

		//取消原因
		findReasonView();
		//确定 
		findOkView();
		//用户列表
		listView = (MyListView) findViewById(R.id.my_list);
		//进度条...
		prograssLayout = (LinearLayout)findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		prograssView = (TextView) findViewById(R.id.prograss_text);
		//取消路线，先要确定要取消的用户状态
		queryData();
	}

	@Override
	protected void handleBack(){
		// Tells the caller that the line was not cancelled.
		setResult(RESULT_CANCELED);
	}

	/**
	 * 取消原因
	 */
	private void findReasonView(){
		reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
		reasonView = (CleanableEditText) findViewById(R.id.reason);
		reasonView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			public void onFocusChange(View v, boolean hasFocusl) {
				int i = hasFocusl ? R.drawable.textfield_activated_holo_light
						: R.drawable.textfield_default_holo_light;
				reasonLayout.setBackgroundResource(i);
			}
		});
		PincheTools.startKeywork(reasonView);
	}

	private void findOkView(){
		Button okView = (Button) findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// An empty reason shakes the field instead of sending the request.
				if (TextUtils.isEmpty(reasonView.getText())) {
					reasonView.startAnimation(); //晃动提示
				} else {
					saveData();
				}
			}
		});
	}

	/**
	 * 查询用户作业信息
	 */
	private void queryData(){
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.loading));
		prograssLayout.setVisibility(View.VISIBLE);
		//start update...
		new Thread() {
			@Override
			public void run() {
				QueryJoinInfosResultParser r = new QueryJoinInfosResultParser();
				try {
					GetLineJoinsHandler h = new GetLineJoinsHandler();
					r.parseHandleResult(h.getLineJoins(lineId));
				} catch (Exception e) {
					e.printStackTrace();
					// -9999 still lets message 1 reach the handler so the overlay is hidden.
					r.setRet(-9999);
				}
				//完成，通知给ui handler
				Message msg = new Message();
				msg.what =1;
				msg.obj = r;
				handler.sendMessage(msg);
			}// end of run
		}.start(); //end of update
	}

	/**
	 * 发出取消路线申请
	 */
	private void saveData(){
		if(!PincheTools.isConnectNetwork()){
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssView.setText(PincheApp.res.getString(R.string.saving));
		prograssLayout.setVisibility(View.VISIBLE);
		//start update...
		new Thread() {
			@Override
			public void run() {
				BaseResultParser r = new CancelLineResultParser();
				try {
					// The reason is read at send time, after the OK check has confirmed it is not
					// empty.
					String s = reasonView.getText().toString();
					r.parseHandleResult(new CancelLineHandler().cancelLine(
							lineId,
							s));
				} catch (Exception e) {
					e.printStackTrace();
					// -9999 makes the handler show the parser's message instead of finishing.
					r.setRet(-9999);
				}
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = r;
				handler.sendMessage(msg);
			}// end of run
		}.start(); //end of update
	}
}

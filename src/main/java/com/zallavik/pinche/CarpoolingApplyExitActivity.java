/*
 * Collects a reason for leaving a carpool line and submits it. onCreate reads a mobile number and
 * a join id from the intent, and the tel icon calls that number. The ok button needs a non-empty
 * reason and a positive join id before quiteLine sends both on a worker thread. The result returns
 * to the handler as message 1: success sets CarpoolingPassengerActivity.STATUS and closes through
 * ActivityMgr, and failure shows the server message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QuitLineHandler;
import com.zallavik.pinche.businesshandler.result.QuitLineResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

public class CarpoolingApplyExitActivity extends BaseActivity{
	private String mobile;
	private long joinId;
	private CleanableEditText reasonView;
	private LinearLayout reasonLayout;
	private LinearLayout prograssLayout;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.carpooling_apply_exit);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		// A missing "join" extra gives 0, and the ok button then does nothing.
		joinId = intent.getLongExtra("join", 0);
		
        findTelView();
        findReasonView();
        findOkView();
        prograssLayout = (LinearLayout) findViewById(R.id.prograss);
        prograssLayout.setVisibility(View.INVISIBLE);
        TextView textView = (TextView)findViewById(R.id.prograss_text);
        textView.setText(PincheApp.res.getString(R.string.saving));
	}
	
	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();
	}
	
	private void findTelView(){
		ImageView tel = (ImageView)findViewById(R.id.tel);
		tel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly instead of opening the dialer.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobile));
				startActivity(intent);
			}
		});
	}
	
	private void findReasonView(){
		reasonLayout = (LinearLayout)findViewById(R.id.reason_layout);
		reasonView = (CleanableEditText)findViewById(R.id.reason);
		reasonView.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int resid;
				if(hasFocus){
					resid = R.drawable.textfield_activated_holo_light;
				}else{
					resid = R.drawable.textfield_default_holo_light;
				}
				// The container's background switches between the activated and default field
				// drawables to mark focus.
				reasonLayout.setBackgroundResource(resid);
			}
		});
	}

	private void findOkView(){
		Button okView = (Button)findViewById(R.id.ok);
		okView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// An empty reason shakes the field. With a joinId of 0 or less the tap is silently
				// ignored.
				if(TextUtils.isEmpty(reasonView.getText())){
					reasonView.startAnimation();
				}else if(joinId > 0){
					quiteLine();
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg){
			prograssLayout.setVisibility(View.INVISIBLE);
			if(msg.what == 1){
				QuitLineResultParser result = (QuitLineResultParser)msg.obj;
				if(result.getRet() == 0){
					//设置状态为退出
					CarpoolingPassengerActivity.STATUS = "quit";
					ActivityMgr.getInstance().exitActivity();
					finish();
				}else{
					PincheTools.displayMsgInDialog(CarpoolingApplyExitActivity.this, result.getMsg());
				}
			}
		}
	};
	
	private void quiteLine(){
    	if(!PincheTools.isConnectNetwork()){
    		PincheTools.displayMsgInDialog(CarpoolingApplyExitActivity.this, PincheApp.res.getString(R.string.network_closed));
    	}else{
    		prograssLayout.setVisibility(View.VISIBLE);
    		new Thread(){
    			@Override
    			public void run(){
    				QuitLineResultParser result = new QuitLineResultParser();
    				try {
    					QuitLineHandler handler = new QuitLineHandler();
    					// The reason text is read inside the worker thread when the request is
    					// built.
    					result.parseHandleResult(handler.quitLine(joinId, reasonView.getText().toString()));
    				} catch (Exception e) {
    					e.printStackTrace();
    					// An exception becomes ret -9999, so the handler hides progress and shows
    					// result.getMsg().
    					result.setRet(-9999);
    				}
    				Message msg = new Message();
    				msg.what = 1;
    				msg.obj = result;
    				handler.sendMessage(msg);
    			}
    		}.start();
    	}
	}
}

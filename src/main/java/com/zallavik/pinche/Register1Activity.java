/*
 * Handles the first step of registration. The user enters a mobile number, which is checked and
 * then confirmed in a dialog, and a verification code is then requested with purpose
 * "registration" on a background thread. A progress bar shows while the request runs, and the
 * result returns to the UI thread through handler as a message with what = 1. On ret 0 this
 * activity is added to ActivityMgr and CheckCodeActivity opens with the number and the register
 * entry mode; otherwise the server's message is shown.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.GetCodeHandler;
import com.zallavik.pinche.businesshandler.result.GetCodeResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

/**
 * 
 * 注册Activity
 * 
 */
public class Register1Activity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.register1);
		super.onCreate(savedInstanceState);
		findMobileView();
		findRegisterView();
		TextView clauseView = (TextView) findViewById(R.id.register_clause);
		clauseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is added to ActivityMgr before each screen it opens, here and
				// after a successful code request, while handleBack removes the last entry.
				ActivityMgr.getInstance().add(Register1Activity.this);
				Intent intent = new Intent(Register1Activity.this, ClausePolicyActivity.class);
				startActivity(intent);
			}
		});
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The progress bar starts hidden and is shown only while a code request is running.
		prograssLayout.setVisibility(View.INVISIBLE);
		
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.getting));
	}
	
	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();
	}

	/** 初始化手机号 */
	private void findMobileView() {
		mobileLayout = findViewById(R.id.mobile_layout);
		mobileView = (CleanableEditText) findViewById(R.id.mobile);
		mobileView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus swaps the background drawable of the surrounding layout, not of the input
				// itself.
				int id = hasFocus ? R.drawable.textfield_activated_holo_light
						: R.drawable.textfield_default_holo_light;
				mobileLayout.setBackgroundResource(id);
			}
		});

		PincheTools.startKeywork(mobileView);
	}
	
	/** 获取验证码 */
	private void findRegisterView() {
		Button registerBtn = (Button) findViewById(R.id.register);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty number makes the field animate instead of showing a dialog. A non-empty
				// number that fails isMobileNO gets the format-error dialog, and only a number
				// that passes both checks reaches the confirm dialog.
				if (TextUtils.isEmpty(mobileView.getText())) {
					mobileView.startAnimation();
				} else if (! PincheTools.isMobileNO(mobileView.getText().toString())) {
					PincheTools.displayMsgInDialog(Register1Activity.this,
							PincheApp.res.getString(R.string.mobile_format_error));
				} else {
					showMobileConfirmDialog();
				}
			}
		});
	}
	
	private void showMobileConfirmDialog() {
		LayoutInflater layoutInflater =
				(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View confirmView = 
			layoutInflater.inflate(R.layout.mobile_confirm, null);
		
		TextView mobileView = (TextView) confirmView.findViewById(R.id.mobile);
		// The local mobileView shadows the field, so this.mobileView is the input and the local
		// one is the label in the dialog.
		mobileView.setText(this.mobileView.getText().toString());
		
		TextView cancelView = (TextView) confirmView.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog field is cleared after dismiss, so each confirm builds a fresh
				// dialog.
				dialog.dismiss();
				dialog = null;
			}
		});
		
		TextView okView = (TextView) confirmView.findViewById(R.id.ok);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before getCode so the progress bar it shows is not
				// covered.
				dialog.dismiss();
				dialog = null;
				getCode();
			}
		});
		
		// The dialog field is assigned here, and both button listeners use it only on a click,
		// which comes after this assignment.
		dialog = PincheTools.createAndDisplayDialog(this, confirmView);
	}
	
	/**
	 * 手机号注册操作
	 */
	private void getCode() {
		// When offline only a dialog appears, and the progress bar is never shown.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return ;
		}
		prograssLayout.setVisibility(View.VISIBLE);
		
		new Thread() {
			@Override
			public void run() {
				// The result is created before the try block, so the catch can set ret to -9999
				// and the message is still sent. Because that is non-zero, the handler hides the
				// progress bar and shows result.getMsg().
				GetCodeResultParser result = new GetCodeResultParser();
				try {
					GetCodeHandler register1Handler = new GetCodeHandler();
					// The number is read from the field on the worker thread at request time.
					String retStr = register1Handler.getCode(
							mobileView.getText().toString(), "registration");
					result.parseHandleResult(retStr);
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}

				// what = 1 matches the single case in handler, and any other value would only hide
				// the progress bar.
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * Handler:跟踪服务端获取验证码请求逻辑
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message before the switch runs.
			prograssLayout.setVisibility(View.INVISIBLE);
			switch (msg.what) {
				case 1: {
					GetCodeResultParser result = (GetCodeResultParser) msg.obj;
					// Only ret 0 counts as success.
					if (result.getRet() == 0) {
						ActivityMgr.getInstance().add(Register1Activity.this);
						Intent intent = new Intent(Register1Activity.this,
								CheckCodeActivity.class);
						// The number is read from the field again here, so it is the field's
						// current text that reaches CheckCodeActivity.
						intent.putExtra("mobile", mobileView.getText().toString());
						intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.REGISTER_ENTRY);
						startActivity(intent);
					} else {
						PincheTools.displayMsgInDialog(Register1Activity.this, result.getMsg());
					}
				}
			}
		}
	};
	
	private CleanableEditText mobileView;
	private View mobileLayout;
	private Dialog dialog;
	private LinearLayout prograssLayout;

}

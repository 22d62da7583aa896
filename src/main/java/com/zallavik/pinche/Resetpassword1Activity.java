/*
 * Runs the first screen of both the password-reset flow and the mobile-change flow: it takes a
 * mobile number and asks the server to send a code to it. The entry mode from the intent picks the
 * screen title and the purpose string sent with the request. getCode runs the request on a worker
 * thread and posts the parsed result to handler. handler hides the progress overlay and then
 * either opens CheckCodeActivity with the number and the entry mode or shows the server's message.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.GetCodeHandler;
import com.zallavik.pinche.businesshandler.result.GetCodeResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

/**
 * 输入手机号码，获取短信验证码
 *
 */
public class Resetpassword1Activity extends BaseActivity {

	private CleanableEditText mobileView;

	private View mobileLayout;
	private LinearLayout prograssLayout;
	/**
	 * Defaults to RESET_PASSWORD_ENTRY when the extra is missing. Any other mode gets the
	 * change-mobile title, but only MODIFY_MOBILE_ENTRY sends the "modify_mobile" purpose; every
	 * other value sends "reset_password".
	 */
	private int entryMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resetpassword1);
		super.onCreate(savedInstanceState);
		entryMode = getIntent().getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.RESET_PASSWORD_ENTRY); // 2：重设密码
		findTitleView();
		findMobileView();
		findGetCodeView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The overlay stays hidden until getCode starts a request.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.getting));
	}

	@Override
	protected void handleBack() {
		ActivityMgr.getInstance().removeLast();
	}

	private void findTitleView() {
		TextView tv = (TextView) findViewById(R.id.title);
		if (entryMode == PincheConstant.RESET_PASSWORD_ENTRY)
			tv.setText(PincheApp.res.getString(R.string.reset_password));
		else
			tv.setText(PincheApp.res.getString(R.string.modify_mobile));
	}

	private void findMobileView() {
		mobileLayout = findViewById(R.id.mobile_layout);
		mobileView = (CleanableEditText) findViewById(R.id.mobile);
		mobileView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int i = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
				mobileLayout.setBackgroundResource(i);
			}
		});
		PincheTools.startKeywork(mobileView);
	}

	private void findGetCodeView() {
		Button getCdoe = (Button) findViewById(R.id.get_code);
		getCdoe.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// An empty field shakes. A non-empty number that fails isMobileNO gets a
				// format-error dialog instead of a request.
				if (TextUtils.isEmpty(mobileView.getText())) {
					mobileView.startAnimation();
				} else if (!PincheTools.isMobileNO(mobileView.getText().toString())) {
					PincheTools.displayMsgInDialog(Resetpassword1Activity.this,
							PincheApp.res.getString(R.string.mobile_format_error));
				} else {
					getCode();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The overlay is hidden first, for success and failure alike.
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				GetCodeResultParser r = (GetCodeResultParser) msg.obj;
				if (r.getRet() == 0) {
					// This screen is added to ActivityMgr only after a code was sent, just before
					// the next step opens.
					ActivityMgr.getInstance().add(Resetpassword1Activity.this);
					Intent intent = new Intent(Resetpassword1Activity.this, CheckCodeActivity.class);
					intent.putExtra("mobile", mobileView.getText().toString());
					// The extra key is the literal "entryMode". It is passed together with the
					// number the code was sent to.
					intent.putExtra("entryMode", entryMode);
					startActivity(intent);
				} else {
					PincheTools.displayMsgInDialog(Resetpassword1Activity.this, r.getMsg());
				}
			}
		}
	};

	private void getCode() {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(Resetpassword1Activity.this, PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					GetCodeResultParser result = new GetCodeResultParser();
					try {
						// The purpose string sent with the number depends on entryMode.
						if (entryMode == PincheConstant.MODIFY_MOBILE_ENTRY)
							result.parseHandleResult(new GetCodeHandler().getCode(mobileView.getText().toString(), "modify_mobile"));
						else
							result.parseHandleResult(new GetCodeHandler().getCode(mobileView.getText().toString(), "reset_password"));
					} catch (Exception e) {
						// Failures become ret -9999, so handler still runs, hides the overlay and
						// shows the message from the parser.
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

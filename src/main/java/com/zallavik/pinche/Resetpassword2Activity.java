/*
 * Runs the last step of password reset: it takes a new password and sends it with the mobile
 * number and code received from the previous screen through intent extras. The finish button
 * refuses an empty password, and then finishResetpassword runs the request on a worker thread and
 * posts the parsed result to handler. On success handler calls ActivityMgr.exitActivity, finishes
 * this screen and opens LoginActivity; otherwise it hides the progress overlay and shows the
 * server's message. The eye icon toggles whether the password is shown as plain text.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.ResetPasswordHandler;
import com.zallavik.pinche.businesshandler.result.ResetPasswordResultParser;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

/**
 * 输入新密码，完成密码重置
 * 
 */
public class Resetpassword2Activity extends BaseActivity {

	private EditText passwordView;
	private ImageView eyeView;
	private View passwordLayout;

	/**
	 * Both values come from the "mobile" and "code" extras and are sent unchanged with the new
	 * password.
	 */
	private String mobile;
	private String code;

	private LinearLayout prograssLayout;

	/**
	 * True while the password is shown as plain text; the password starts masked.
	 */
	private boolean displayPassword = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resetpassword2);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
		code = intent.getStringExtra("code");
		findPasswordView();
		findEyeView();
		findFinishView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		// The overlay stays hidden until finishResetpassword starts a request.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	@Override
	protected void handleBack() {
		// Back is handed to ActivityMgr.removeLast; this method does not call finish itself.
		ActivityMgr.getInstance().removeLast();
	}

	private void findPasswordView() {
		passwordLayout = findViewById(R.id.password_layout);
		passwordView = (EditText) findViewById(R.id.password);
		passwordView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The drawable is set on the surrounding layout, switching between the activated
				// and default underline as focus changes.
				int i = hasFocus ? R.drawable.textfield_activated_holo_light : R.drawable.textfield_default_holo_light;
				passwordLayout.setBackgroundResource(i);
			}
		});
		PincheTools.startKeywork(passwordView);
	}

	private void findEyeView() {
		eyeView = (ImageView) findViewById(R.id.eye);
		eyeView.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Switches between masked and plain display. Changing the transformation method
				// moves the cursor, so it is placed back at the end and focus is requested again
				// so typing can continue.
				if (displayPassword) {
					eyeView.setImageResource(R.drawable.eye_grey);
					passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
					displayPassword = false;
				} else {
					eyeView.setImageResource(R.drawable.eye_green);
					passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					displayPassword = true;
				}
				String s = passwordView.getText().toString();
				if (s != null && s.length() > 0)
					passwordView.setSelection(s.length());
				passwordView.setFocusable(true);
				passwordView.setFocusableInTouchMode(true);
				passwordView.requestFocus();
			}
		});
	}

	private void findFinishView() {
		Button finish = (Button) findViewById(R.id.finish);
		finish.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Only emptiness is checked; this screen applies no length or confirmation rule.
				if (TextUtils.isEmpty(passwordView.getText())) {
					passwordView.startAnimation(PincheTools.shakeAnimation(5));
				} else {
					finishResetpassword();
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ResetPasswordResultParser r = (ResetPasswordResultParser) msg.obj;
				// A ret of 0 means success. Any other value, including the -9999 set on an
				// exception, hides the overlay and shows the parser's message.
				if (r.getRet() == 0) {
					// On success the overlay is not hidden. The screen finishes, and the login
					// screen opens so the user can sign in with the new password.
					ActivityMgr.getInstance().exitActivity();
					finish();
					startActivity(new Intent(Resetpassword2Activity.this, LoginActivity.class));
				} else {
					prograssLayout.setVisibility(View.INVISIBLE);
					PincheTools.displayMsgInDialog(Resetpassword2Activity.this, r.getMsg());
				}
			}
		}
	};

	private void finishResetpassword() {
		// With no network the request is not started and the overlay stays hidden.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(Resetpassword2Activity.this, PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					ResetPasswordResultParser r = new ResetPasswordResultParser();
					try {
						ResetPasswordHandler h = new ResetPasswordHandler();
						// The new password is sent as the hex text of its SHA1 digest, the same
						// form Register2Activity sends at registration.
						r.parseHandleResult(h.resetPassword(mobile, code, HexConverter.toHexString(SHA1.encrypt(passwordView.getText().toString()))));
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception becomes ret -9999, so handler always receives a result and
						// can show an error.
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

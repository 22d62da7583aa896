/*
 * Runs the verification-code step for registration, password reset or mobile change, chosen by the
 * entry-mode extra. A countdown started on create ticks once a second through counterHandler. When
 * it reaches zero the submit button switches from checking a code to asking for a new one, and a
 * successful request starts the countdown again. Network calls run on plain threads and post their
 * parser results to busiHandler by message code: 1 for a code check, 2 for a new code, 3 for
 * saving a changed mobile. A valid code moves on to the next registration or reset screen. For a
 * mobile change it instead saves the number, logs out and returns to login.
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

import com.zallavik.pinche.businesshandler.CheckCodeHandler;
import com.zallavik.pinche.businesshandler.EditUserInfoHandler;
import com.zallavik.pinche.businesshandler.GetCodeHandler;
import com.zallavik.pinche.businesshandler.LogoutHandler;
import com.zallavik.pinche.businesshandler.result.CheckCodeResultParser;
import com.zallavik.pinche.businesshandler.result.EditUserInfoResultParser;
import com.zallavik.pinche.businesshandler.result.GetCodeResultParser;
import com.zallavik.pinche.businesshandler.result.LogoutResultParser;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.util.PincheTools;

import java.util.Timer;
import java.util.TimerTask;

public class CheckCodeActivity extends BaseActivity {

	// 1: register, 2: reset password, 3: modify mobile
	private int entryMode;
	/**
	 * Set by startCounter and cleared to null by counterHandler when the countdown reaches zero;
	 * onDestroy cancels it if it is still running.
	 */
	private Timer timer;
	/**
	 * Starting value of each countdown; the task counts 89, 88, ... 1 and then 0, which ends it.
	 */
	private int time = 89;
	private CleanableEditText codeView;
	private TextView counterView, counterPromptView;
	private View codeLayout;
	private LinearLayout prograssLayout;
	private Button submitView;
	/**
	 * True while the button submits a code. False after the countdown ends, when the button asks
	 * for a new code instead and an empty code field is allowed.
	 */
	private boolean isCheckCode = true;
	/**
	 * type is the purpose string sent to the server, set from entryMode in findTitleView; code
	 * holds the last submitted text.
	 */
	private String mobile, code, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.check_code);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		entryMode = intent.getIntExtra(PincheConstant.ENTRY_MODE, PincheConstant.REGISTER_ENTRY);

		findTitleView();

		mobile = intent.getStringExtra("mobile");
		TextView tv = (TextView) findViewById(R.id.mobile);
		tv.setText(mobile);

		findCodeView();

		counterView = (TextView) findViewById(R.id.counter);
		counterView.setText(String.valueOf(time));

		counterPromptView = (TextView) findViewById(R.id.counter_prompt);

		findSubmitView();

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.getting));

		startCounter();
	}

	@Override
	protected void handleBack() {
		setResult(RESULT_CANCELED);
	}

	/**
	 * Sets both the title and the purpose string. Any mode other than register or reset password
	 * is treated as modify mobile.
	 */
	private void findTitleView() {
		TextView tv = (TextView) findViewById(R.id.title);
		if (entryMode == PincheConstant.REGISTER_ENTRY) {
			tv.setText(PincheApp.res.getString(R.string.register));
			type = "registration";
		} else if (entryMode == PincheConstant.RESET_PASSWORD_ENTRY) {
			tv.setText(PincheApp.res.getString(R.string.reset_password));
			type = "reset_password";
		} else {
			tv.setText(PincheApp.res.getString(R.string.modify_mobile));
			type = "modify_mobile";
		}
	}

	private void findCodeView() {
		codeLayout = findViewById(R.id.code_layout);

		codeView = (CleanableEditText) findViewById(R.id.code);
		codeView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int resId = hasFocus ? R.drawable.textfield_activated_holo_light
						: R.drawable.textfield_default_holo_light;
				codeLayout.setBackgroundResource(resId);
			}
		});
	}

	private void findSubmitView() {
		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The empty-field shake only applies when checking a code; asking for a new code
				// needs no input.
				if (isCheckCode && TextUtils.isEmpty(codeView.getText())) {
					codeView.startAnimation();
				} else if (!PincheTools.isConnectNetwork()) {
					PincheTools.displayMsgInDialog(CheckCodeActivity.this,
							PincheApp.res.getString(R.string.network_closed));
				} else {
					code = codeView.getText().toString();
					prograssLayout.setVisibility(View.VISIBLE);
					if (isCheckCode) {
						checkCode();
					} else {
						getCode();
					}
				}
			}
		});
	}

	/**
	 * Sends mobile, code and type from a worker thread. Any exception becomes ret -9999, so the
	 * handler shows the parser's message in a dialog.
	 */
	private void checkCode() {
		new Thread() {
			public void run() {
				CheckCodeResultParser r = new CheckCodeResultParser();
				try {
					String result = new CheckCodeHandler().checkCode(mobile,
							code, type);
					r.parseHandleResult(result);
				} catch (Exception e) {
					e.printStackTrace();
					r.setRet(-9999);
				}

				// when modifying the mobile, a valid code saves it right away
				if (entryMode == PincheConstant.MODIFY_MOBILE_ENTRY && r.getRet() == 0) {
					saveMobile();
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = r;
					busiHandler.sendMessage(msg);
				}
			}
		}.start();

		// The entered text was already copied into code before this call, so clearing the field
		// does not change the value the thread sends.
		codeView.setText("");
	}

	private void getCode() {
		new Thread() {
			public void run() {
				GetCodeResultParser result = new GetCodeResultParser();
				try {
					// Same mode-to-purpose mapping as findTitleView, computed locally; this local
					// type shadows the field.
					String type = "registration";
					if (entryMode == PincheConstant.RESET_PASSWORD_ENTRY) {
						type = "reset_password";
					} else if (entryMode == PincheConstant.MODIFY_MOBILE_ENTRY) {
						type = "modify_mobile";
					}
					String r = new GetCodeHandler().getCode(mobile, type);
					result.parseHandleResult(r);
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}

				Message msg = new Message();
				msg.what = 2;
				msg.obj = result;
				busiHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Saves the new mobile on the server. Only when the server accepts it does the method write
	 * the local user row and log out, and the logout reply is parsed but not checked. Message 3
	 * carries the edit result either way.
	 */
	private void saveMobile() {
		new Thread() {
			public void run() {
				EditUserInfoResultParser result = new EditUserInfoResultParser();
				try {
					String r = new EditUserInfoHandler().editUserInfo("mobile",
							mobile);
					result.parseHandleResult(r);
					if (result.getRet() == 0) {
						UserInfoDBHelper.getInstance()
								.updateSpecifiedColumnInfo("mobile", mobile,
										PincheApp.userInfo.getUserId());
						new LogoutResultParser().parseHandleResult(new LogoutHandler().logout());
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.setRet(-9999);
				}

				Message msg = new Message();
				msg.what = 3;
				msg.obj = result;
				busiHandler.sendMessage(msg);
			}
		}.start();
	}

	private void startCounter() {
		TimerTask task = new TimerTask() {
			// The task keeps its own counter copied from time, so each startCounter call begins a
			// fresh countdown.
			int i = time;

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = i--;
				counterHandler.sendMessage(msg);
			}
		};

		timer = new Timer();
		// First tick after one second, then one every second: with time 89 the view shows 89 at 1
		// s and the task sends 0 at 90 s.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen ends the countdown, so no timer thread outlives it.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private final Handler busiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {// check code
				CheckCodeResultParser r = (CheckCodeResultParser) msg.obj;
				if (r.getRet() == 0) {
					// Registers this screen with ActivityMgr before moving on; the screen itself
					// is not finished here.
					ActivityMgr.getInstance().add(CheckCodeActivity.this);
					Intent intent;
					if (entryMode == PincheConstant.REGISTER_ENTRY) {
						intent = new Intent(CheckCodeActivity.this,
								Register2Activity.class);
					} else {
						// Only the reset-password case gets here, since a successful modify-mobile
						// check calls saveMobile instead of posting message 1.
						intent = new Intent(CheckCodeActivity.this,
								Resetpassword2Activity.class);
					}
					intent.putExtra("mobile", mobile);
					intent.putExtra("code", code);
					startActivity(intent);
				} else {
					PincheTools.displayMsgInDialog(CheckCodeActivity.this,
							r.getMsg());
				}

			} else if (msg.what == 2) {// get code
				GetCodeResultParser r = (GetCodeResultParser) msg.obj;
				if (r.getRet() == 0) {
					// A new code was sent, so the button goes back to checking and the countdown
					// restarts from time.
					isCheckCode = true;
					submitView.setText(PincheApp.res
							.getString(R.string.submit_check_code));
					counterView.setText(String.valueOf(time));
					counterView.setVisibility(View.VISIBLE);
					counterPromptView.setVisibility(View.VISIBLE);
					startCounter();
				} else {
					PincheTools.displayMsgInDialog(CheckCodeActivity.this,
							r.getMsg());
				}

			} else if (msg.what == 3) {// save mobile
				EditUserInfoResultParser r = (EditUserInfoResultParser) msg.obj;
				if (r.getRet() == 0) {
					Intent intent = new Intent(CheckCodeActivity.this,
							LoginActivity.class);
					startActivity(intent);

					// The login screen was started just before; ActivityMgr exits its tracked
					// activities, then this one finishes.
					ActivityMgr.getInstance().exitActivity();
					finish();
				} else {
					PincheTools.displayMsgInDialog(CheckCodeActivity.this,
							r.getMsg());
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler counterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what > 0) {
				StringBuffer sb = new StringBuffer();
				// Pads single digits with a leading zero, so 7 shows as 07.
				if (msg.what < 10) {
					sb.append(0);
				}
				sb.append(msg.what);
				counterView.setText(sb.toString());
			} else {
				// Zero ends the countdown: the timer stops and the button turns into a request for
				// a new code.
				timer.cancel();
				timer = null;

				isCheckCode = false;
				submitView.setText(PincheApp.res
						.getString(R.string.reget_check_code));
				counterView.setVisibility(View.INVISIBLE);
				counterPromptView.setVisibility(View.INVISIBLE);
			}
		}
	};

}

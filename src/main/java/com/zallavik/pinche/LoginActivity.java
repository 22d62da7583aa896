/*
 * Signs a user in by mobile and password, then opens the driver or passenger main screen. onCreate
 * picks the full login1 form (mobile and password) when no user is stored or change_login is set.
 * Otherwise it shows login2: the stored mobile and portrait, with a password box only. login()
 * sends the request on a background thread with the password as a hex SHA1 digest, and after a
 * full-form login it also fetches and stores the profile. The outcome returns as a what=1 message
 * to handler, which hides the progress panel before acting.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.LoginHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.LoginResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUserInfoResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.HexConverter;
import com.zallavik.pinche.util.PincheTools;
import com.zallavik.pinche.util.SHA1;

public class LoginActivity extends Activity {
	/**
	 * true when the full login1 form is shown. It decides whether mobile is read from the input
	 * box and whether the profile is fetched after login.
	 */
	private boolean isLogin1;
	private String mobile;
	/**
	 * Sent with the login request and saved on success. Its value picks which main activity opens.
	 */
	private String role = "passenger";
	
	private View mobileLayoutView;
	private View passwordLayoutView;
	
	private CleanableEditText mobileView;
	private EditText passwordView;
	private LinearLayout prograssLayout;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			
			if(msg.what == 1){
				LoginResultParser r = (LoginResultParser)msg.obj;
				// ret 0 is success. Any other value shows r.getMsg() in a dialog, including the
				// -9999 that login() sets when the request throws.
				if (r.getRet() == 0) {
					// 保存用户角色
					CookieDBHelper.getInstance().saveRole(role);
					
					Intent intent = null;
					
					if("driver".equals(role)){
						intent = new Intent(LoginActivity.this, MainDriverActivity.class);
					}else{
						intent = new Intent(LoginActivity.this, MainPassengerActivity.class);
					}
					startActivity(intent);
					ActivityMgr.getInstance().exitActivity();
					//已登入时退出该页面
					LoginActivity.this.finish();
				} else {
					PincheTools.displayMsgInDialog(LoginActivity.this, r.getMsg());
				}
			}
		}
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set by the change-login link below, which restarts this activity to force the full form
		// even when a user is stored.
		boolean changeLogin = this.getIntent().getBooleanExtra("change_login", false);
		
		UserInfo userInfo = UserInfoDBHelper.getInstance().queryUserInfo();
		if (userInfo == null || changeLogin) {
			setContentView(R.layout.login1);
			
			isLogin1 = true;

			mobileLayoutView = findViewById(R.id.mobile_layout);
			
			mobileView = (CleanableEditText)findViewById(R.id.mobile);
			mobileView.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					int res = R.drawable.textfield_default_holo_light;
					if (hasFocus) {
						res = R.drawable.textfield_activated_holo_light;
					}
					mobileLayoutView.setBackgroundResource(res);
				}
			});
		} else {
			setContentView(R.layout.login2);
			
			isLogin1 = false;
			
			mobile = userInfo.getMobile();
			
			CircleImageView portrait = (CircleImageView) findViewById(R.id.portrait);
			
			PincheTools.handleImage(userInfo.getPortrait(), userInfo.getSex(), portrait);

			TextView tv = (TextView) findViewById(R.id.mobile);
			tv.setText(mobile);
			
			// 切换登录, 使用另外个账号
			tv = (TextView)findViewById(R.id.change_login);
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(LoginActivity.this, LoginActivity.class);
					i.putExtra("change_login", true);
					startActivity(i);
					
					// This instance is registered with ActivityMgr rather than finished, so it
					// stays beneath the new login screen.
					ActivityMgr.getInstance().add(LoginActivity.this);
				}
			});
		}
		passwordLayoutView = findViewById(R.id.password_layout);
		
		passwordView = (EditText)findViewById(R.id.password);
		passwordView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int res = R.drawable.textfield_default_holo_light;
				if (hasFocus) {
					res = R.drawable.textfield_activated_holo_light;
				}
				passwordLayoutView.setBackgroundResource(res);
			}
		});

		Button button = (Button)findViewById(R.id.login);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile check applies only to the full form. login2 never assigns mobileView,
				// and mobile already holds the stored number.
				if (isLogin1 && TextUtils.isEmpty(mobileView.getText())) {
					mobileView.startAnimation();
				} else if (TextUtils.isEmpty(passwordView.getText())) {
					passwordView.startAnimation(
							PincheTools.shakeAnimation(5));
				} else {
					if (isLogin1) {
						mobile = mobileView.getText().toString();
					}
					login();
				}
			}
		});
		
		TextView textView = (TextView)findViewById(R.id.forget_password);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMgr.getInstance().add(LoginActivity.this);
				
				Intent intent = new Intent(LoginActivity.this, Resetpassword1Activity.class);
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.RESET_PASSWORD_ENTRY);
				startActivity(intent);
			}
		});
		
		textView = (TextView)findViewById(R.id.register);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityMgr.getInstance().add(LoginActivity.this);
				
				Intent intent = new Intent(LoginActivity.this, Register1Activity.class);
				startActivity(intent);
			}
		});
		
		// 正在登入
		prograssLayout = (LinearLayout)findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		
		textView = (TextView)findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.logining));
		
		//设置光标
		if (userInfo != null && !changeLogin) {
			PincheTools.startKeywork(passwordView);
		} else {
			PincheTools.startKeywork(mobileView);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls removeLast, then still falls through to the default key handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			ActivityMgr.getInstance().removeLast();
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void login() {
		// Offline, no request is made: a dialog says so and the progress panel stays hidden.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		} else {
			// 正在登入
			prograssLayout.setVisibility(View.VISIBLE);
			
			// 提交登录请求给服务器
			new Thread() {
				public void run() {
					LoginResultParser result = new LoginResultParser();
					try {
						// 登录
						LoginHandler handler = new LoginHandler();
						// The password is sent only as the hex string of its SHA1 digest.
						String xmlStr = handler.login(
							mobile, 
							HexConverter.toHexString(SHA1.encrypt(
								passwordView.getText().toString())), 
							role);
						result.parseHandleResult(xmlStr);
						
						// The profile is fetched only for the full form, since the short form's
						// user is already stored. It is saved only if that query also returns 0; a
						// non-zero query result leaves the login result unchanged.
						if (result.getRet() == 0 && isLogin1) {
							// 获取用户信息
							QueryUserInfoHandler queryUserInoHandler = new QueryUserInfoHandler();
							QueryUserInfoResultParser queryUserInoResult = new QueryUserInfoResultParser();
							xmlStr = queryUserInoHandler.queryUserInfo(result.getUserId());
							queryUserInoResult.parseHandleResult(xmlStr);
							
							if (queryUserInoResult.getRet() == 0) {
								queryUserInoResult.getUser().setUserId(result.getUserId());
								UserInfoDBHelper.getInstance().insertUser(queryUserInoResult.getUser());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						
						// 连接服务器失败!
						result.setRet(-9999);
					}
					
					// 返回消息
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					// Results go through handler because this worker thread must not touch the
					// progress panel or start activities itself.
					LoginActivity.this.handler.sendMessage(msg);
				}
			}.start();
		}
	}
}

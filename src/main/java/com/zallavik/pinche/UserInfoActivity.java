/*
 * Shows another user's profile, loaded in the background for the id passed under "user" in the
 * launching intent. onCreate reads the id, sets the title for drivers and calls getUserInfo.
 * getUserInfo checks connectivity, shows the loading overlay and starts a thread that queries the
 * profile and, when the current role is passenger, the driver's verification state. Each
 * successful result is posted to the handler as message 1 (UserInfo) or 2 (VerifyInfo), and the
 * handler fills the views on the main thread. The global role decides which sections are hidden: a
 * driver viewing a passenger sees no service level, drive age or car verification.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryDriverVerifyHandler;
import com.zallavik.pinche.businesshandler.QueryUserInfoHandler;
import com.zallavik.pinche.businesshandler.result.QueryDriverVerifyResultParser;
import com.zallavik.pinche.businesshandler.result.QueryUserInfoResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.models.VerifyInfo;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Loading overlay, shown from the start of a query until a message arrives.
	 */
	private LinearLayout prograssLayout;
	private long userId;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Hidden on the first message of either kind; when both arrive, the overlay is already
			// gone for the second.
			prograssLayout.setVisibility(View.INVISIBLE);

			if (msg.what == 1) {
				UserInfo userInfo = (UserInfo) msg.obj;

				if (userInfo != null) {
					setUserInfo(userInfo);
				}

			} else if (msg.what == 2) {
				VerifyInfo verifyInfo = (VerifyInfo) msg.obj;

				if (verifyInfo != null) {
					setVerifyInfo(verifyInfo);
				}

			} 

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.user_info);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, and the queries then run with id 0.
		userId = intent.getLongExtra("user", 0);
		
		if ("driver".equals(PincheApp.role)) {
			TextView titleView = (TextView) findViewById(R.id.title);
			titleView.setText(PincheApp.res.getString(R.string.passenger_info));
		}
		
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.loading));
		
		getUserInfo();
	}
	
	private void setUserInfo(final UserInfo userInfo) {
		// 设置头像和昵称
		CircleImageView portraitView = (CircleImageView) findViewById(R.id.portrait);
		PincheTools.handleImage(userInfo.getPortrait(), userInfo.getSex(), portraitView);
		TextView nickView = (TextView) findViewById(R.id.nick);
		PincheTools.handleNickname(userInfo.getSex(), userInfo.getNickname(),
				nickView);
		
		// 设置服务水平
		View layout = findViewById(R.id.service_level_layout);
		
		if ("driver".equals(PincheApp.role)) {
			layout.setVisibility(View.GONE);
		} else {
			
			// The click opens the evaluation screen with fields taken from this userInfo, so it
			// carries the data loaded at this point.
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(UserInfoActivity.this,
							MyEvaluationActivity.class);
					intent.putExtra("user", userId);
					intent.putExtra("nickname", userInfo.getNickname());
					intent.putExtra("portrait", userInfo.getPortrait());
					intent.putExtra("grade", userInfo.getGrade());
					intent.putExtra("sex", userInfo.getSex());
					intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.EVALUATION_ENTRY);
					startActivity(intent);
				}

			});

			// The grade is rounded to whole stars; e.g. 3.6 gives 4, so star1 to star4 get the
			// filled drawable. Grades that round to 0 or above 5 leave every star as laid out,
			// which also keeps the loop inside the five-element list.
			long grade = Math.round(userInfo.getGrade());
			List<ImageView> starList = new ArrayList<ImageView>();
			starList.add((ImageView) findViewById(R.id.star1));
			starList.add((ImageView) findViewById(R.id.star2));
			starList.add((ImageView) findViewById(R.id.star3));
			starList.add((ImageView) findViewById(R.id.star4));
			starList.add((ImageView) findViewById(R.id.star5));
			
			if (grade > 0 && grade <= 5) {
				
				for (int i = 0; i < grade; i++) {
					ImageView starView = starList.get(i);
					starView.setImageResource(R.drawable.star1);
				}

			}
			
		}
		
		// 设置地址
		String address = userInfo.getAddress();
		
		if (address != null) {
			TextView addressView = (TextView) findViewById(R.id.address);
			addressView.setText(address);
		}
		
		// 设置单位
		String company = userInfo.getCompany();
		
		if (company != null) {
			TextView companyView = (TextView) findViewById(R.id.company);
			companyView.setText(company);
		}
		
		// 设置驾龄
		if ("driver".equals(PincheApp.role)) {
			View driveAgeLayout = findViewById(R.id.drive_age_layout);
			driveAgeLayout.setVisibility(View.GONE);
		} else {
			
			// A drive age of 0 or less leaves the layout's default text.
			if (userInfo.getDriveAge() > 0) {
				TextView driveAgeView = (TextView) findViewById(R.id.drive_age);
				driveAgeView.setText(String.valueOf(userInfo.getDriveAge()));
			}

		}
		
		// 设置简介
		String introduction = userInfo.getIntroduction();
		
		if (introduction != null) {
			TextView introductionView = (TextView) findViewById(R.id.introduction);
			introductionView.setText(introduction);
		}

		// Drivers get no car verification row, matching the verification query running only for
		// passengers.
		if ("driver".equals(PincheApp.role)) {
			View layout1 = findViewById(R.id.car_verify_layout);
			layout1.setVisibility(View.GONE);
			View layout2 = findViewById(R.id.car_verify_line);
			layout2.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Only reached for passengers; getVerifyChineseState turns the car verification code into
	 * display text.
	 */
	private void setVerifyInfo(VerifyInfo verify) {
		TextView verifyView = (TextView) findViewById(R.id.car_verify);
		verifyView.setText(PincheTools.getVerifyChineseState(verify.getCarVerify()));
	}
	
	private void getUserInfo() {

		// Without a network only a message is shown; the overlay stays hidden and nothing is
		// loaded.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);

			new Thread() {

				public void run() {
					QueryUserInfoResultParser result = new QueryUserInfoResultParser();
					QueryDriverVerifyResultParser verifyResult = new QueryDriverVerifyResultParser();

					try {
						QueryUserInfoHandler handler = new QueryUserInfoHandler();
						result.parseHandleResult(handler.queryUserInfo(userId));
						
						if ("passenger".equals(PincheApp.role)) {
							QueryDriverVerifyHandler verifyHandler = new QueryDriverVerifyHandler();
							verifyResult.parseHandleResult(verifyHandler.queryDriverVerify(userId));
						}

					} catch (Exception e) {
						e.printStackTrace();
						// Only the profile result is marked failed here; the verification result
						// is left as it was, and whether it is posted depends on its own ret.
						result.setRet(-9999);
					}

					// Only successful results are posted; if neither query succeeds no message
					// arrives and the overlay stays shown.
					if (result.getRet() == 0) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = result.getUser();
						handler.sendMessage(msg);
					}
					
					if ("passenger".equals(PincheApp.role)) {
						if (verifyResult.getRet() == 0) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = verifyResult.getVerifyInfo();
							handler.sendMessage(msg);
						}
					}

				}

			}.start();
		}

	}
	
	
}

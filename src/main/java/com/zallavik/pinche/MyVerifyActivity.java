/*
 * Shows the user's mobile and the car verification state. On create it asks the server for the
 * session user's car info on a worker thread and shows the status from the handler's message 1.
 * Later, the car screen's RESULT_OK replaces that text directly. The mobile row registers this
 * screen with ActivityMgr before opening its flow, and back removes the last ActivityMgr entry.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.QueryCarInfoHandler;
import com.zallavik.pinche.businesshandler.result.QueryCarInfoResultParser;
import com.zallavik.pinche.util.PincheTools;

/**
 * 我的认证：手机认证、车辆认证
 */
public class MyVerifyActivity extends BaseActivity {

	private TextView carVerifyView;
	private LinearLayout prograssLayout;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			prograssLayout.setVisibility(View.INVISIBLE);
			if (msg.what == 1) {
				// ret 0 with car info shows the server's status. ret 0 without car info, or ret
				// above 0, shows status 0. A negative ret, such as -9999 after an exception,
				// leaves the text unchanged.
				QueryCarInfoResultParser r = (QueryCarInfoResultParser) msg.obj;
				// ret > 0 means no car yet, shown as status 0.
				if (r.getRet() == 0 && r.getCarInfo() != null)
					carVerifyView.setText(PincheTools.getVerifyChineseState(r.getCarInfo().getStatus()));
				else if (r.getRet() >= 0)
					carVerifyView.setText(PincheTools.getVerifyChineseState(0));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_verification);
		super.onCreate(savedInstanceState);

		TextView tv = (TextView) findViewById(R.id.mobile_verify);
		tv.setText(PincheApp.userInfo.getMobile());
		findViewById(R.id.mobile_verify_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// MobileVerificationActivity removes this entry on back; the modify-mobile flow
				// closes every registered screen.
				ActivityMgr.getInstance().add(MyVerifyActivity.this);
				startActivity(new Intent(MyVerifyActivity.this, MobileVerificationActivity.class));
			}
		});

		carVerifyView = (TextView) findViewById(R.id.car_verify);
		findViewById(R.id.car_verify_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer arrives in onActivityResult under this request code.
				startActivityForResult(new Intent(MyVerifyActivity.this, CarVerifyActivity.class), PincheConstant.REQUEST_CODE_CARVERIFY);
			}
		});

		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) findViewById(R.id.prograss_text);
		// The only request on this screen is a load, so the overlay shows the loading text.
		textView.setText(PincheApp.res.getString(R.string.loading));

		queryCarInfo();
	}

	@Override
	protected void handleBack() {
		// MysActivity added itself before opening this screen.
		ActivityMgr.getInstance().removeLast();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CarVerifyActivity answers RESULT_OK with the new status in "value".
		if (requestCode == PincheConstant.REQUEST_CODE_CARVERIFY && resultCode == RESULT_OK) {
			// A missing "value" is read as 0, the same status shown when there is no car.
			carVerifyView.setText(PincheTools.getVerifyChineseState(data.getIntExtra("value", 0)));
		}
	}

	private void queryCarInfo() {
		// Without a network the status text keeps its layout default.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return;
		}
		prograssLayout.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				QueryCarInfoResultParser r = new QueryCarInfoResultParser();
				try {
					// 0 = the session user
					r.parseHandleResult(new QueryCarInfoHandler().queryCarInfo(0));
				} catch (Exception e) {
					e.printStackTrace();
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

/*
 * Shows the user's own page: a layout chosen by role, a header with portrait, nickname and mobile,
 * and rows that open related screens. onCreate fixes the layout and wires each row to a
 * LayoutOnClickListener carrying a number from 1 to 8, which onClick switches on. onResume redraws
 * the header from PincheApp.userInfo, loading it and the role from their database helpers when
 * they are null.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.PincheTools;

public class MysActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// A role not yet in memory, as after a process restart, is loaded first, so the layout and
		// the rows' listeners match it. Any role other than passenger gets the driver layout.
		if (PincheApp.role == null) {
			PincheApp.role = CookieDBHelper.getInstance().getRole();
		}
		if("passenger".equals(PincheApp.role)){
			setContentView(R.layout.mys_passenger);
			
		}else{
			setContentView(R.layout.mys_driver);
		}
		
		super.onCreate(savedInstanceState);
		
		findLayoutView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each resume redraws the header, so edits that another screen leaves in
		// PincheApp.userInfo show on return; the database is read only when it is null.
		if (PincheApp.userInfo == null) {
			PincheApp.userInfo = UserInfoDBHelper.getInstance().queryUserInfo();
		}
		
		if (PincheApp.role == null) {
			PincheApp.role = CookieDBHelper.getInstance().getRole();
		}
		
		findMyInfoView();
	}
	
	@Override
	protected void handleBack() {
		
		// Back only calls removeLast on ActivityMgr; this activity adds itself there in cases 2
		// and 7.
		ActivityMgr.getInstance().removeLast();
	}
	
	private void findMyInfoView() {
		
		UserInfo user = PincheApp.userInfo;
		
		CircleImageView iv = (CircleImageView) findViewById(R.id.portrait);
		PincheTools.handleImage(user.getPortrait(), user.getSex(), iv);
		
		TextView tv = (TextView) findViewById(R.id.nick);
		tv.setText(user.getNickname());
		
		tv = (TextView) findViewById(R.id.cur_login_code);
		tv.setText(user.getMobile());
	}
	
	private void findLayoutView() {
		
		// Rows 1, 2, 7 and 8 are looked up for every role, so both layouts must contain them, or
		// the setOnClickListener call fails on null.
		View layout = (LinearLayout) findViewById(R.id.person_center_layout);
		layout.setOnClickListener(new LayoutOnClickListener(1));
		
		layout = (LinearLayout) findViewById(R.id.my_verify_layout);
		layout.setOnClickListener(new LayoutOnClickListener(2));
		
		// A role that is neither passenger nor driver gets the driver layout but no listeners on
		// its car or evaluation rows.
		if("passenger".equals(PincheApp.role)){
			layout = (LinearLayout) findViewById(R.id.my_watch_layout);
			layout.setOnClickListener(new LayoutOnClickListener(3));
			
			layout = (LinearLayout) findViewById(R.id.my_demand_layout);
			layout.setOnClickListener(new LayoutOnClickListener(4));
			
		}else if("driver".equals(PincheApp.role)){
			layout = (LinearLayout) findViewById(R.id.my_car_layout);
			layout.setOnClickListener(new LayoutOnClickListener(5));
			layout = (LinearLayout) findViewById(R.id.my_evaluation_layout);
			layout.setOnClickListener(new LayoutOnClickListener(6));
		}
		
		layout = findViewById(R.id.set_layout);
		layout.setOnClickListener(new LayoutOnClickListener(7));
		
		layout = findViewById(R.id.community_workpark_layout);
		layout.setOnClickListener(new LayoutOnClickListener(8));
	}

	private class LayoutOnClickListener implements View.OnClickListener {
		
		/**
		 * Chooses the screen in onClick: 1 profile, 2 verify, 3 watch, 4 demand, 5 car info, 6
		 * evaluation, 7 settings, 8 community and workpark.
		 */
		private int index;
		
		public LayoutOnClickListener(int index) {
			
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			
			switch (index) {
			case 1:
				
				startActivity(new Intent(MysActivity.this, MyInformationActivity.class));
				
				break;
				
			case 2:
				
                // Only the verify and settings screens register this activity with ActivityMgr
                // before starting.
                ActivityMgr.getInstance().add(MysActivity.this);				
				startActivity(new Intent(MysActivity.this, MyVerifyActivity.class));
				break;
				
			case 3:
				
				startActivity(new Intent(MysActivity.this, MyWatchActivity.class));
				break;
				
			case 4:
				
				startActivity(new Intent(MysActivity.this, MyDemandActivity.class));
				break;
			case 5:
				
				Intent intent = new Intent(MysActivity.this, CarInfoActivity.class);
				intent.putExtra("user", 0);
				startActivity(intent);
				
				break;
				
			case 6:
				
				UserInfo userInfo = PincheApp.userInfo;
				intent = new Intent(MysActivity.this, MyEvaluationActivity.class);
				// The evaluation screen gets the current user's id, nickname, portrait, grade and
				// sex from PincheApp.userInfo, plus MY_ENTRY as the entry mode.
				intent.putExtra("user", userInfo.getUserId());
				intent.putExtra("nickname", userInfo.getNickname());
				intent.putExtra("portrait", userInfo.getPortrait());
				intent.putExtra("grade", userInfo.getGrade());
				intent.putExtra("sex", userInfo.getSex());
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MY_ENTRY);
				startActivity(intent);
				
				break;
				
			case 7:
				
                ActivityMgr.getInstance().add(MysActivity.this);				
				startActivity(new Intent(MysActivity.this, SettingActivity.class));
				
				
				break;
				
			case 8:
				
				intent = new Intent(MysActivity.this, CommunityWorkparkActivity.class);
				intent.putExtra(PincheConstant.ENTRY_MODE, PincheConstant.MY_ENTRY);
				startActivity(intent);
				
				break;
			}
		}
	}
}

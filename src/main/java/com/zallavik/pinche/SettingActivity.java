/*
 * Shows the settings list, opening a screen for each row and running logout on a background
 * thread. findLayoutView gives each row a LayoutOnClickListener with an index from 1 to 6. onClick
 * maps that index to a screen or, for 6, to exit(). exit() posts a LogoutResultParser to handler,
 * which hides the progress view and either closes the app or shows the server message.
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

import com.zallavik.pinche.businesshandler.LogoutHandler;
import com.zallavik.pinche.businesshandler.result.LogoutResultParser;
import com.zallavik.pinche.util.PincheTools;

public class SettingActivity extends BaseActivity {

	private PincheApp app;
	private LinearLayout prograssLayout;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		
		// Runs on the main thread for each logout result and hides the progress view first,
		// whatever the outcome. A ret of 0 ends this activity and calls app.exit(). Any other
		// value, including -9999 from a thrown exception, shows the parser's message.
		public void handleMessage(Message msg) {
			
			prograssLayout.setVisibility(View.INVISIBLE);
			
			LogoutResultParser r = (LogoutResultParser)msg.obj;
			
			if(r.getRet() == 0){
				
				finish();
				app.exit();
				
			}else{
				
				PincheTools.displayMsgInDialog(SettingActivity.this, r.getMsg());
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.set);
		super.onCreate(savedInstanceState);
		
		app = (PincheApp)getApplication();
		
		findLayoutView();
		
		TextView tv =(TextView)findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.exiting));
		prograssLayout = (LinearLayout) findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.INVISIBLE);
	}

	private void findLayoutView() {
		
		View layout = findViewById(R.id.msg_notify_layout);
		layout.setOnClickListener(new LayoutOnClickListener(1));
		
		layout = findViewById(R.id.carpool_remind_layout);
		// Drivers have no carpool reminder row: the row and its divider line are hidden and get no
		// listener, so index 2 is reached only for other roles.
		if("driver".equals(PincheApp.role)){
			layout.setVisibility(View.GONE);
			findViewById(R.id.carpool_remind_layout_line).setVisibility(View.GONE);
		}else{
			layout.setOnClickListener(new LayoutOnClickListener(2));
		}

		layout = findViewById(R.id.app_share_layout);
		layout.setOnClickListener(new LayoutOnClickListener(3));
		
		layout = findViewById(R.id.feed_back_layout);
		layout.setOnClickListener(new LayoutOnClickListener(4));

		layout = findViewById(R.id.about_layout);
		layout.setOnClickListener(new LayoutOnClickListener(5));

		layout = findViewById(R.id.exit_layout);
		layout.setOnClickListener(new LayoutOnClickListener(6));
	}
	
	private void exit() {
		
		// Without a network the logout is not attempted, and a dialog says so.
		if(!PincheTools.isConnectNetwork()){
			
			PincheTools.displayMsgInDialog(SettingActivity.this, PincheApp.res.getString(R.string.network_closed));
			
		}else{
			
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
				
				LogoutResultParser result;
				
				public void run() {
					
					result = new LogoutResultParser();
					try {
						result.parseHandleResult(new LogoutHandler().logout());
					} catch (Exception e) {
						e.printStackTrace();
						// Marks failure with -9999 so the handler still receives a result and
						// takes its error branch.
						result.setRet(-9999);
					}
					
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Holds the row index that onClick switches on; any index outside 1 to 6 does nothing.
	 */
	private class LayoutOnClickListener implements View.OnClickListener{
		
		private int index;
		
		public LayoutOnClickListener(int index){
			this.index = index;
		}
		@Override
		public void onClick(View view) {
			
			switch (index) 
			{
				case 1:
					
					// Message settings differ by role: drivers get the driver screen, and any
					// other role gets the passenger screen.
					if("driver".equals(PincheApp.role))
						startActivity(new Intent(SettingActivity.this,PromptDriverMsgActivity.class));
					else
						startActivity(new Intent(SettingActivity.this,PromptPassengerMsgActivity.class));
					break;
					
				case 2:
					
					startActivity(new Intent(SettingActivity.this,PromptCarpoolingActivity.class));
					break;
					
				case 3:
					
					startActivity(new Intent(SettingActivity.this,AppShareActivity.class));
					break;
				
				case 4:
					
					startActivity(new Intent(SettingActivity.this,SuggestionActivity.class));
					break;
					
				case 5:
					
					startActivity(new Intent(SettingActivity.this,AboutActivity.class));
					break;
					
				case 6:
					
					exit();
					break;
					
				default:
					break;
			}
		}
	}
}

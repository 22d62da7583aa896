/*
 * Shared home screen for the driver and passenger modes: onCreate loads the cached user and role,
 * asks for the current location, listens for location-service errors, syncs reminder settings in
 * the background, wires the bottom buttons and fills the count badges. Worker threads make the
 * network calls and post results to the main-thread handler as message codes 1 (count), 2 (role
 * change) and 3 (settings synced). A successful role change stops the service, then a timer feeds
 * counterHandler, which closes this screen and opens the one for the new role. Subclasses must
 * call setContentView and set activity before super.onCreate, because views and activity are used
 * there.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallavik.pinche.businesshandler.ChangeRoleHandler;
import com.zallavik.pinche.businesshandler.QueryRCSHandler;
import com.zallavik.pinche.businesshandler.QueryRDMSHandler;
import com.zallavik.pinche.businesshandler.QueryRPMSHandler;
import com.zallavik.pinche.businesshandler.QueryRSSHandler;
import com.zallavik.pinche.businesshandler.RCSHandler;
import com.zallavik.pinche.businesshandler.RDMSHandler;
import com.zallavik.pinche.businesshandler.RPMSHandler;
import com.zallavik.pinche.businesshandler.RSSHandler;
import com.zallavik.pinche.businesshandler.TotalHandler;
import com.zallavik.pinche.businesshandler.result.ChangeRoleResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRCSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRDMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRPMSResultParser;
import com.zallavik.pinche.businesshandler.result.QueryRSSResultParser;
import com.zallavik.pinche.businesshandler.result.TotalResultParser;
import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.dbhelper.NotifyDBHelper;
import com.zallavik.pinche.dbhelper.PromptCarpoolingDBHelper;
import com.zallavik.pinche.dbhelper.PromptDriverMsgDBHelper;
import com.zallavik.pinche.dbhelper.PromptPassengerMsgDBHelper;
import com.zallavik.pinche.dbhelper.RealtimeServiceSetDBHelper;
import com.zallavik.pinche.dbhelper.UserInfoDBHelper;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.models.PromptRingInfo;
import com.zallavik.pinche.util.CurrentLocation;
import com.zallavik.pinche.util.PincheTools;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MainActivity extends Activity {
	
	/**
	 * Set by the subclass before super.onCreate; it is the Context for intents, dialogs and
	 * UpgradeManager.
	 */
	protected Activity activity;
	
	private PincheApp app;
	
	private BaiduBroadcastReceiver baiduBroadcastReceiver = null;
	
	private TextView carpoolingNumsView;
	private TextView messageNumsView;
	private LinearLayout prograssLayout;
	
	/**
	 * Created only after a successful role change, and reset to null when the countdown reaches
	 * zero.
	 */
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// User info and role live in static PincheApp fields; onResume reloads them from the local
		// database if they have become null.
		PincheApp.userInfo = UserInfoDBHelper.getInstance().queryUserInfo();
		PincheApp.role = CookieDBHelper.getInstance().getRole();
		
		app = (PincheApp) getApplication();
		// The callback stores the reported location in the static PincheApp.li so other code can
		// read it.
		new CurrentLocation(this, new CurrentLocation.OnGetCurrentInfoLintener() {
			
			@Override
			public void onGetCurrentInfo(LocationInfo li) {
				PincheApp.li = li;
				
			}
		}, true).getCurrentLocationInfo();
		
		//注册 BroadcastReceiver
		IntentFilter iFilter = new IntentFilter();
		// These two action names are matched again in BaiduBroadcastReceiver.onReceive, so a
		// change must be made in both places.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error"); // 网络错误
		baiduBroadcastReceiver = new BaiduBroadcastReceiver();
		registerReceiver(baiduBroadcastReceiver, iFilter);
		
		//同步设置信息
		syncSettingInfo();
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen size is kept in static PincheApp fields so other code can read it without a
        // Display.
        PincheApp.displaywidth = dm.widthPixels;
		PincheApp.displayheight = dm.heightPixels;
		
		carpoolingNumsView = (TextView) findViewById(R.id.carpooling_mgr_nums); 
		messageNumsView = (TextView) findViewById(R.id.message_nums); 
		
		Button bt = (Button)findViewById(R.id.carpooling_mgr);
		bt.setOnClickListener(new CommonButtonOnClickListener(1));
		
		bt = (Button)findViewById(R.id.message);
		bt.setOnClickListener(new CommonButtonOnClickListener(2));
		
		bt = (Button)findViewById(R.id.my);
		bt.setOnClickListener(new CommonButtonOnClickListener(3));
		
		bt = (Button)findViewById(R.id.switch_dp);
		bt.setOnClickListener(new CommonButtonOnClickListener(4));
		
		// The message badge shows the unread notification count; a count of zero hides it.
		int nmus = NotifyDBHelper.getInstance().countUnreadMsg();
		if (nmus > 0) {
			messageNumsView.setText(String.valueOf(nmus));
			messageNumsView.setVisibility(View.VISIBLE);
		} else {
			messageNumsView.setVisibility(View.GONE);
		}
		
		// Runs on a worker thread; handleTotal updates the badge later.
		totalCarpoolings();
		
		TextView tv = (TextView)findViewById(R.id.prograss_text);
		tv.setText(PincheApp.res.getString(R.string.changing));
		// The progress overlay stays hidden until a role change starts.
		prograssLayout = (LinearLayout)findViewById(R.id.prograss);
		prograssLayout.setVisibility(View.GONE);
		
		//check upgrade
		UpgradeManager upgradeManager = UpgradeManager.getInstance(activity);
		upgradeManager.checkUpgrade(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (PincheApp.userInfo == null) {
			PincheApp.userInfo = UserInfoDBHelper.getInstance().queryUserInfo();
		}
		if (PincheApp.role == null) {
			PincheApp.role = CookieDBHelper.getInstance().getRole();
		}
	}
	
	@Override
	public void onDestroy() {
		if (baiduBroadcastReceiver != null) {
			unregisterReceiver(baiduBroadcastReceiver);
			baiduBroadcastReceiver = null;
		}
		// A role switch countdown still running ends with the screen, so it opens nothing later.
		if (timer != null) {
			timer.cancel();
		}
		counterHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * The subclass picks which server count feeds the badge and returns the raw response for
	 * TotalResultParser; it is called on a worker thread.
	 */
	protected abstract String totalCarpoolings(TotalHandler totalHandler);
	
	private void totalCarpoolings() {
		
		// Without a network connection only a dialog is shown, and the badge keeps its layout
		// state.
		if(!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		} else {
			new Thread() {
	
				@Override
				public void run() {
	
					TotalResultParser r = new TotalResultParser();
					
					try {
						TotalHandler h = new TotalHandler();
						// Any exception, including a parse failure, becomes ret -9999, which
						// handleTotal ignores because it acts only on ret 0.
						r.parseHandleResult(totalCarpoolings(h));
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
	
	private void changeRole(final String role) {
		
		if(!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		} else {
			// The overlay stays up until counterHandler finishes the screen, or until
			// handleChangeRole sees a non-zero ret.
			prograssLayout.setVisibility(View.VISIBLE);
			new Thread() {
	
				@Override
				public void run() {
	
					ChangeRoleResultParser r = new ChangeRoleResultParser();
					
					try {
						ChangeRoleHandler h = new ChangeRoleHandler();
						r.parseHandleResult(h.changeRole(role));
						
						// The role is saved locally and in PincheApp only when the server returns
						// 0, so counterHandler later opens the screen for the accepted role.
						if (r.getRet() == 0) {
							CookieDBHelper.getInstance().saveRole(role);
							PincheApp.role = role;
						}
					} catch (Exception e) {
						e.printStackTrace();
						r.setRet(-9999);
					}
					
					Message msg = new Message();
					msg.what = 2;
					msg.obj = r;
					handler.sendMessage(msg);
				}
	
			}.start();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what) {
				case 1:
					handleTotal((TotalResultParser)msg.obj);
					break;
					
				case 2:
					handleChangeRole((ChangeRoleResultParser)msg.obj);
					break;
					
				// Sent by syncSettingInfo only after all four syncs finish without an exception.
				case 3:
					app.startService();
					break;
			}
		}
		
		private void handleTotal(TotalResultParser r) {
			if (r.getRet() == 0) {
				// Only a successful response changes the badge: a count of 3 shows "3", while 0
				// hides it.
				if (r.getNums() > 0) {
					carpoolingNumsView.setText(String.valueOf(r.getNums()));
					carpoolingNumsView.setVisibility(View.VISIBLE);
				} else {
					carpoolingNumsView.setVisibility(View.GONE);
				}
			}
		}
		
		private void handleChangeRole(ChangeRoleResultParser r) {
			if (r.getRet() == 0) {
				// The service is stopped before the switch; the new screen's settings sync later
				// posts code 3, which starts it again.
				app.stopService();
				
				// i starts at 1: the first tick, after one second, sends 1, which counterHandler
				// ignores. The second tick, a second later, sends 0 and ends the countdown, so the
				// new screen opens about two seconds after success.
				TimerTask task = new TimerTask() {
					int i = 1;
			        @Override
			        public void run() {
			        	Message msg = new Message();
				        msg.what = i--;
			        	counterHandler.sendMessage(msg);
			        }
			    };
			    
			    timer = new Timer();
			    timer.schedule(task, 1000, 1000);
			} else {
				prograssLayout.setVisibility(View.GONE);
				PincheTools.displayMsgInDialog(activity, r.getMsg());
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler counterHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// A value of 1 or more is a tick that is still counting down.
			if (msg.what <= 0) {
				timer.cancel();
				timer = null;
				
				prograssLayout.setVisibility(View.GONE);
				// The screen finishes and ActivityMgr.exitActivity runs before the next home
				// screen starts; "driver" opens the driver screen, and any other role opens the
				// passenger screen.
				finish();
				ActivityMgr.getInstance().exitActivity();
				
				Intent i;
				if("driver".equals(PincheApp.role)) {
					i = new Intent(activity, MainDriverActivity.class);
				} else {
					i = new Intent(activity, MainPassengerActivity.class);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
	};
	
	private class CommonButtonOnClickListener implements View.OnClickListener {

		/**
		 * Selects the action in onClick: 1 carpooling management, 2 messages, 3 the MysActivity
		 * page, 4 role switch.
		 */
		private int index;
		
		public CommonButtonOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			switch(index) {
			case 1:
				// Any role other than "driver", including null, opens the passenger carpooling
				// screen; the count badge is hidden either way.
				if("driver".equals(PincheApp.role)) {
					startActivity(new Intent(activity, CarpoolingDriverActivity.class));
				} else {
					startActivity(new Intent(activity, CarpoolingPassengerActivity.class));
				}
				carpoolingNumsView.setVisibility(View.GONE);
				break;
			case 2:
				startActivity(new Intent(activity, MessageActivity.class));
				messageNumsView.setVisibility(View.GONE);
				// Opening messages hides the badge and calls NotifyDBHelper.setReaded.
				NotifyDBHelper.getInstance().setReaded();
				break;
			case 3:
				// This activity is handed to ActivityMgr before MysActivity opens.
				ActivityMgr.getInstance().add(activity);
				startActivity(new Intent(activity, MysActivity.class));
				break;
			case 4:
				// Toggle: "passenger" becomes "driver"; "driver", null or any other value becomes
				// "passenger".
				String role = "passenger".equals(PincheApp.role)?"driver":"passenger";
				changeRole(role);
				break;
			}
			
		}

	}
	
	/**
	 * Runs the four syncs in order on one worker thread, then posts code 3 to start the app
	 * service; an exception skips the remaining steps and code 3.
	 */
	private void syncSettingInfo() {
		new Thread() {	
			@Override
			public void run() {
				try {
					syncRealtimeServiceSetting() ;
					
					// The system default ringtone is the initial sound for the three reminder
					// settings.
					PromptRingInfo ri = PincheTools.getSystemDefaultRingInfo();
					
					syncyPessangerMsgRemindSetting(ri);
					
					syncyDriverMsgRemindSetting(ri);
					
					syncyCarpoolingRemindSetting(ri);
					
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Each sync acts only when its local store is empty: it writes local defaults, queries
			// the server, saves the server value on ret 0, and on ret 1 pushes a value to the
			// server (0 here, the stored default in the other three); any other ret keeps the
			// defaults.
			private void syncRealtimeServiceSetting() {
				RealtimeServiceSetDBHelper helper = RealtimeServiceSetDBHelper.getInstance();
				
				int queryRet = helper.queryState();
				// queryState returns -1 when no local row exists yet.
				if (queryRet == -1) {
					helper.initData();
					
					String s = new QueryRSSHandler().queryRealtimeServiceSet();
					QueryRSSResultParser r = new QueryRSSResultParser();
					r.parseHandleResult(s);
					if (r.getRet() == 0) {
						helper.saveData(r.getState());
					} else if (r.getRet() == 1) {
						new RSSHandler().realtimeServiceSet(0);
					}
				}
			}

			private void syncyPessangerMsgRemindSetting(PromptRingInfo ri) {
				PromptPassengerMsgDBHelper helper = PromptPassengerMsgDBHelper.getInstance();
				if (helper.queryData() == null) {
					helper.initData(ri.getUri(), ri.getTitle());
					
					String s = new QueryRPMSHandler().queryPessangerMsgRemind();
					QueryRPMSResultParser r = new QueryRPMSResultParser();
					r.parseHandleResult(s);
					if (r.getRet() == 0) {
						helper.saveData(r.getPnmInfo());
					} else if (r.getRet() == 1) {
						new RPMSHandler().pessangerMsgRemindSet(helper.queryData());
					}
				}
			}

			private void syncyDriverMsgRemindSetting(PromptRingInfo ri) {
				PromptDriverMsgDBHelper helper = PromptDriverMsgDBHelper.getInstance();
				if (helper.queryData() == null) {
					helper.initData(ri.getUri(), ri.getTitle());
					
					String s = new QueryRDMSHandler().queryDriverMsgRemind();
					QueryRDMSResultParser r = new QueryRDMSResultParser();
					r.parseHandleResult(s);
					if (r.getRet() == 0) {
						helper.saveData(r.getPnmInfo());
					} else if (r.getRet() == 1) {
						new RDMSHandler().driverMsgRemindSet(helper.queryData());
					}
				}
			}

			private void syncyCarpoolingRemindSetting(PromptRingInfo ri) {
				PromptCarpoolingDBHelper helper = PromptCarpoolingDBHelper.getInstance();
				if (helper.queryData() == null) {
					helper.initData(ri.getUri(), ri.getTitle());
					
					String s = new QueryRCSHandler().queryCarpoolingRemind();
					QueryRCSResultParser r = new QueryRCSResultParser();
					r.parseHandleResult(s);
					if (r.getRet() == 0) {
						helper.saveData(r.getPcInfo());
					} else if (r.getRet() == 1) {
						new RCSHandler().carpoolingRemindSet(helper.queryData());
					}
				}
			}
			
		}.start();
	}
	
	/**
	 * Shows a long toast for the two registered actions and ignores any other action.
	 */
	private class BaiduBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(context, PincheApp.res.getString(R.string.ak_error),
						Toast.LENGTH_LONG).show();
			} else if (s.equals("network error")) {
				Toast.makeText(context, PincheApp.res.getString(R.string.network_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}

/*
 * Shows and edits the driver's new-message reminder settings. On create it loads the stored
 * settings from PromptDriverMsgDBHelper into matching old/new pairs, then sets up the inherited
 * ring settings and binds the on/off switch. Each switch change is written straight to the local
 * store and hides or shows promptSetLayout. On back, if the switch state, ring, vibrate or ring
 * URI differs from what was loaded, the stored settings are re-read and sent to the server on a
 * background thread, and the app's service is restarted.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.view.View;

import com.zallavik.pinche.businesshandler.RDMSHandler;
import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.PromptDriverMsgDBHelper;
import com.zallavik.pinche.models.PromptNewMsgInfo;
import com.zallavik.pinche.util.PincheTools;

/**
 * 车主提醒
 * 
 */
public class PromptDriverMsgActivity extends PromptActivity<PromptNewMsgInfo> {
	
	/**
	 * 信息制动开关状态
	 */
	private int oldState;
	/**
	 * newState follows the switch and oldState keeps the value read at start, so handleBack can
	 * tell whether anything changed; 0 means off.
	 */
	private int newState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.prompt_driver_msg);
		super.onCreate(savedInstanceState);
		activity = this;
		
		// 读取新信息提醒设置
		readMessageNotifyInfo();
		
		// 铃声初始化
		baseInfoInitialization();
		
		// 初始化信息制动开关
		findNewMessageNotifyView();
				
		// 设置显示
		if (newState == 0) {
			// A switch that starts off hides the ring and vibrate section from the first frame.
			promptSetLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void handleBack() {
		// The early return happens only when all four values match what was loaded. The URI is
		// compared with equals, so a null stored ring URI would throw here.
		if (oldState == newState) {
			if (oldRing == newRing) {
				if (oldVibrate == newVibrate) {
					if (oldUri.equals(newUri)) {
						return ;
					}
				}
			}
		}
		// 新消息提醒状态经过修改，保存新消息
		serverSettingInfoToServer(helper.queryData());

		// The service is restarted even when the server save was skipped for lack of network,
		// because that method just returns.
		app.stopService();
		app.startService();
	}
	
	/**
	 * 初始化信息制动开关
	 */
	private void findNewMessageNotifyView() {
		StateSwitchingView notifySwitchButton = (StateSwitchingView) findViewById(R.id.new_msg_prompt);
		notifySwitchButton.setState(newState);
		notifySwitchButton.SetOnChangedListener( new StateSwitchingView.OnChangedListener() {
					
			@Override
			public void onChanged(int status) {
				// 更新车主消息提醒
				newState = status;
						
				if (newState == 0) {
					promptSetLayout.setVisibility(View.GONE);
				} else {
					promptSetLayout.setVisibility(View.VISIBLE);
				}
				// The change is stored locally under "carpooling" at once, so the queryData call
				// in handleBack already includes it.
				helper.saveData("carpooling", String.valueOf(status));
			}
		});
	}
	
	/**
	 * 读取新信息提醒
	 */
	private void readMessageNotifyInfo() {
		
		helper = PromptDriverMsgDBHelper.getInstance();
		PromptNewMsgInfo newMsgInfo = helper.queryData();
		
		// The chained assignment starts each old/new pair equal, so a back press with no edits
		// sends nothing.
		oldState = newState = newMsgInfo.getCarpooling();
		oldRing = newRing = newMsgInfo.getRing();
		oldVibrate = newVibrate = newMsgInfo.getVibrate();
		oldUri = newUri = newMsgInfo.getRingUri();
		title = newMsgInfo.getRingTitle();
	}

	/**
	 * 向服务器保存新消息提醒设置
	 * 
	 * @param info
	 */
	private void serverSettingInfoToServer(final PromptNewMsgInfo info) {
		// When offline the user only sees a dialog: the local settings stay changed, but the
		// server is not told.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return ;
		}
		// The request runs off the UI thread. A failure is only printed, and nothing reports back
		// to the screen.
		new Thread() {
			@Override
			public void run() {
				try {
					RDMSHandler rdmsHandler = new RDMSHandler();
					rdmsHandler.driverMsgRemindSet(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}

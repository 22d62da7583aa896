/*
 * Edits the passenger's new-message reminder settings, using the same flow as the driver screen
 * but with three switches: carpooling, watch and demand. Each switch has its own key in
 * PromptPassengerMsgDBHelper. The ring and vibrate section stays visible while at least one switch
 * is on. On back, the three switch states plus ring, vibrate and URI are compared with the loaded
 * values. Any difference sends the stored settings to the server through RPMSHandler and restarts
 * the app's service.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.view.View;

import com.zallavik.pinche.businesshandler.RPMSHandler;
import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.PromptPassengerMsgDBHelper;
import com.zallavik.pinche.models.PromptNewMsgInfo;
import com.zallavik.pinche.util.PincheTools;

  /**
 * 乘客提醒
 * 
 */
public class PromptPassengerMsgActivity extends PromptActivity<PromptNewMsgInfo> {
	
	/**
	 * 信息制动开关状态
	 */
	private int carpoolingOldState;
	/**
	 * Each switch has an old/new pair. The old value is fixed at load time and the new one follows
	 * the switch, which lets handleBack detect changes.
	 */
	private int carpoolingNewState;
	 
	private int watchOldState;
	private int watchNewState;
	
	private int demandOldState;
	private int demandNewState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.prompt_passenger_msg);
		super.onCreate(savedInstanceState);
		// readMessageNotifyInfo has to run before the switches are built, because
		// findNewMessageNotifyView sets each switch from the new-state fields it fills.
		activity = this;
				
		// 读取新信息提醒设置
		readMessageNotifyInfo();

		// 铃声初始化
		baseInfoInitialization();
		
		// 初始化信息制动开关
		findNewMessageNotifyView();
				
		// 状态
		setPromptSetVisible();
	}
	
	@Override
	protected void handleBack() {
		// The early return needs all six values unchanged. For example, watch going from 1 to 0
		// falls through to the save.
		if (carpoolingOldState == carpoolingNewState) {
			if (watchOldState == watchNewState) {
				if (demandOldState == demandNewState) {
					if (oldRing == newRing) {
						if (oldVibrate == newVibrate) {
							if (oldUri.equals(newUri)) {
								return ;
							}
						}
					}
				}
			}
		}
		// 新消息提醒状态经过修改，保存新消息
		saveSettingInfoToServer(helper.queryData());

		// The restart runs even when the offline check in saveSettingInfoToServer skipped the
		// upload.
		app.stopService();
		app.startService();
	}
	
	/**
	 * 初始化信息制动开关
	 */
	private void findNewMessageNotifyView() {
		// 约车
		StateSwitchingView messageSwitchButton = (StateSwitchingView) findViewById(R.id.carpooling_msg_prompt);
		messageSwitchButton.setState(carpoolingNewState);
		messageSwitchButton.SetOnChangedListener( new StateSwitchingView.OnChangedListener() {
							
			@Override
			public void onChanged(int status) {
				// 更新约车通知提醒
				carpoolingNewState = status;
				// Visibility is recomputed from all three states, not just this one, so turning
				// one switch off keeps the section visible while another is still on.
				setPromptSetVisible();
				// Saving locally at once means the queryData call in handleBack already holds
				// every toggle made on this screen.
				helper.saveData("carpooling", String.valueOf(status));
			}
		});
		
		// 实时路况
		messageSwitchButton = (StateSwitchingView) findViewById(R.id.watch_msg_prompt);
		// The view variable is reused for each switch, but each listener writes only its own state
		// field and key.
		messageSwitchButton.setState(watchNewState);
		messageSwitchButton.SetOnChangedListener( new StateSwitchingView.OnChangedListener() {
				
			@Override
			public void onChanged(int status) {
			// 更新实时路况通知提醒
				watchNewState = status;
				setPromptSetVisible();
				helper.saveData("watch", String.valueOf(status));
			}
		});
		
		// 需求
		messageSwitchButton = (StateSwitchingView) findViewById(R.id.demand_msg_prompt);
		messageSwitchButton.setState(demandNewState);
		messageSwitchButton.SetOnChangedListener( new StateSwitchingView.OnChangedListener() {
					
			@Override
			public void onChanged(int status) {
			// 更新需求通知提醒
				demandNewState = status;
				setPromptSetVisible();
				helper.saveData("demand", String.valueOf(status));
			}
		});
	}
	
	/**
	 * 读取新信息提醒
	 */
	private void readMessageNotifyInfo() {
		
		helper =  PromptPassengerMsgDBHelper.getInstance();
		PromptNewMsgInfo newMsgInfo = helper.queryData();
		
		// Every pair starts equal, so handleBack stays silent unless the user actually changes
		// something.
		carpoolingOldState = carpoolingNewState = newMsgInfo.getCarpooling();
		watchOldState = watchNewState = newMsgInfo.getWatch();
		demandOldState = demandNewState = newMsgInfo.getDemand();
		oldRing = newRing = newMsgInfo.getRing();
		oldVibrate = newVibrate = newMsgInfo.getVibrate();
		oldUri = newUri = newMsgInfo.getRingUri();
		title = newMsgInfo.getRingTitle();
	}
	
	/** 
	 * 设置设置栏目可见
	 */
	private void setPromptSetVisible() {
		// For example, states 0, 1, 0 keep the section visible, while 0, 0, 0 hide it.
		if (carpoolingNewState == 0 
				&& watchNewState == 0 
				&& demandNewState == 0) {
			promptSetLayout.setVisibility(View.GONE);
		} else {
			promptSetLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 向服务器保存新消息提醒设置
	 * 
	 * @param info
	 */
	private void saveSettingInfoToServer(final PromptNewMsgInfo info) {
		// When offline only a dialog appears and the server keeps its old settings.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return ;
		}
		// The server call runs on its own thread, and any exception is only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					RPMSHandler rpmsHandler = new RPMSHandler();
					rpmsHandler.pessangerMsgRemindSet(
							info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}

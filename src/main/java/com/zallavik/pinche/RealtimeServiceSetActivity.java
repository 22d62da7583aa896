/*
 * Edits a single on/off switch for the realtime service. The state is loaded from
 * RealtimeServiceSetDBHelper into oldState and newState, and each toggle is saved locally at once.
 * On back, if the state differs from the loaded value, the service is restarted and the new state
 * is sent to the server through RSSHandler on a background thread. The upload is skipped with a
 * dialog when offline.
 */
package com.zallavik.pinche;

import android.os.Bundle;

import com.zallavik.pinche.businesshandler.RSSHandler;
import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.RealtimeServiceSetDBHelper;
import com.zallavik.pinche.util.PincheTools;

public class RealtimeServiceSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.realtime_service_set);
		super.onCreate(savedInstanceState);
		
		app = (PincheApp) getApplication();
		readRealtimeServiceSetInfo();
		findOpenRealtimeServiceView();
	}
	
	@Override
	protected void handleBack() {
		// Toggling on and then off again leaves the two states equal, so there is no restart and
		// no server call.
		if (oldState != newState) {
			// 实时服务设置项发生变化，重启服务
			app.stopService();
			// The restart happens before the server call and does not depend on its network check.
			app.startService();

			// 实时服务设置项发生变化，向服务器发送更新消息
			saveSettingInfoToServer(newState);
		}
	}
	
	/**
	 * 初始化实时服务开关
	 */
	private void findOpenRealtimeServiceView() {
		StateSwitchingView openRealtimeServiceButton = (StateSwitchingView) findViewById(R.id.open_realtime_service);
		openRealtimeServiceButton.setState(newState);
		openRealtimeServiceButton
				.SetOnChangedListener(new StateSwitchingView.OnChangedListener() {

					@Override
					public void onChanged(int status) {
						// 更新实时服务开关状态
						newState = status;
						// Each toggle is written locally right away, so the restarted service
						// reads the current value.
						helper.saveData(status);
					}
				});
	}
	
	/**
	 * 读取实时服务设置
	 */
	private void readRealtimeServiceSetInfo() {
		helper = RealtimeServiceSetDBHelper.getInstance();
		int realtimeServiceSet = helper.queryState();
		// Both values start equal, so leaving without toggling changes nothing.
		oldState = newState = realtimeServiceSet;
	}
	
	/**
	 * 向服务器保存实时服务设置
	 * 
	 * @param realtimeServiceState 实时服务开关状态
	 */
	private void saveSettingInfoToServer(final int realtimeServiceState) {
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
			return ;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception from the request is only printed, and the screen is not told.
					RSSHandler rptiHandler = new RSSHandler();
					rptiHandler.realtimeServiceSet(
							realtimeServiceState);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	private PincheApp app;
	private RealtimeServiceSetDBHelper helper;
	
	/**
	 * 信息制动开关状态
	 */
	private int oldState;
	private int newState;

}

/*
 * Settings screen for carpool trip reminders: an on/off switch plus the ring and vibrate options
 * from PromptActivity. onCreate loads the stored settings into the new and old fields before
 * building views, because the base views read those fields and setPromptSetVisible needs
 * promptSetLayout from baseInfoInitialization. On leaving, handleBack sends changed settings to
 * the server and restarts the service so the reminder thread reads them again.
 */
package com.zallavik.pinche;

import android.os.Bundle;
import android.view.View;

import com.zallavik.pinche.businesshandler.RCSHandler;
import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.PromptCarpoolingDBHelper;
import com.zallavik.pinche.models.PromptCarpoolingInfo;
import com.zallavik.pinche.util.PincheTools;

public class PromptCarpoolingActivity extends PromptActivity<PromptCarpoolingInfo> {

	private int oldState;
	private int newState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.prompt_carpooling);
		super.onCreate(savedInstanceState);
		activity = this;
		readCarpoolingPromptInfo();
		baseInfoInitialization();
		findCarpoolingPromptView();
		setPromptSetVisible();
	}

	@Override
	protected void handleBack() {
		// Any difference from the values loaded at start counts as a change; the saved database
		// row, not these fields, is what gets sent.
		if (oldState != newState || oldRing != newRing
				|| oldVibrate != newVibrate || !oldUri.equals(newUri)) {
			serverSettingInfoToServer(helper.queryData());
			app.stopService();
			app.startService();
		}
	}

	private void findCarpoolingPromptView() {
		StateSwitchingView view = (StateSwitchingView)findViewById(R.id.remind1);
		view.setState(newState);
		view.SetOnChangedListener(new StateSwitchingView.OnChangedListener() {

			@Override
			public void onChanged(int state) {
				newState = state;
				setPromptSetVisible();
				helper.saveData("carpooling_prompt", String.valueOf(state));
			}
		});
	}

	private void readCarpoolingPromptInfo() {
		helper = PromptCarpoolingDBHelper.getInstance();
		PromptCarpoolingInfo info = helper.queryData();
		newState = info.getCarpoolingPrompt();
		oldState = newState;
		newRing = info.getRing();
		oldRing = newRing;
		newVibrate = info.getVibrate();
		oldVibrate = newVibrate;
		newUri = info.getRingUri();
		oldUri = newUri;
		title = info.getRingTitle();
	}

	private void setPromptSetVisible() {
		// With reminders off, the ring and vibrate options are hidden.
		if (newState == 0) {
			promptSetLayout.setVisibility(View.GONE);
		}
		else {
			promptSetLayout.setVisibility(View.VISIBLE);
		}
	}

	private void serverSettingInfoToServer(final PromptCarpoolingInfo info) {
		// Without network nothing is sent, though the settings stay saved locally and the service
		// restart still follows.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this,
					PincheApp.res.getString(R.string.network_closed));
			return;
		}
		new Thread() {
			public void run() {
				try {
					RCSHandler handler = new RCSHandler();
					handler.carpoolingRemindSet(info);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

}

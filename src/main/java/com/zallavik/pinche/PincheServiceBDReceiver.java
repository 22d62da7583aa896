/*
 * Starts PincheService on any broadcast this receiver gets, unless a service with that class name
 * is already running.
 */
package com.zallavik.pinche;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallavik.pinche.util.PincheTools;

public class PincheServiceBDReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PincheTools.isServiceRunning(context,"com.zallavik.pinche.PincheService" )) {
			context.startService(new Intent(context, PincheService.class));
		}
	}

}

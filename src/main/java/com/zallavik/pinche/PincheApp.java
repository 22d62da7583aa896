/*
 * Application subclass that, on creation, fills app-wide statics (context, resources) and
 * initializes the crash handler and the Baidu map SDK. It also starts and stops PincheService and
 * ends the app by closing activities, stopping the service, then killing the process.
 */
package com.zallavik.pinche;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.baidu.mapapi.SDKInitializer;
import com.zallavik.pinche.models.LocationInfo;
import com.zallavik.pinche.models.UserInfo;
import com.zallavik.pinche.util.CrashHandler;
import com.zallavik.pinche.util.PincheTools;

public class PincheApp extends Application {
	public static Resources res;	
	public static int displaywidth = 720;
	public static int displayheight = 1280;
	public static Context context;
	
	public static String role;
	public static UserInfo userInfo;
	public static LocationInfo li;

	@Override
	public void onCreate() {
		super.onCreate();
		
		context = getApplicationContext();
		res = getResources();
		
		CrashHandler.getInstance().init(getApplicationContext(), this);
        SDKInitializer.initialize(this);
	}

	public void startService() {
		// The running check matches the service by its class-name string, so renaming
		// PincheService without updating this string lets a second start through.
		if (!PincheTools.isServiceRunning(context, "com.zallavik.pinche.PincheService")) {
			context.startService(new Intent(context, PincheService.class));
		}
	}
	
	public void stopService() {
		context.stopService(new Intent(context, PincheService.class));
	}
	
	public void exit() {
		ActivityMgr.getInstance().exitActivity();
		
		stopService();
		System.exit(0);
	}
}

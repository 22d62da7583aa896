/*
 * Chooses the first screen: the guide on first launch, otherwise a full-screen boot image followed
 * by login or the role's main screen. onCreate decides via isFirstEnter and starts a Timer whose
 * task posts a countdown to handler, which routes once the count reaches zero.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.zallavik.pinche.dbhelper.CookieDBHelper;
import com.zallavik.pinche.util.PincheTools;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

	private Timer timer; 

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			// The task posts 1 at one second and 0 at two seconds, so routing happens on the
			// second tick; the timer is cancelled here to stop further posts.
			if(msg.what<=0){

				timer.cancel();
				timer=null;

				String cookie = PincheTools.getCookie();

				try {
					// An empty or blank cookie means no session, so login is shown; otherwise the
					// stored role picks the driver or passenger main screen.
					if(cookie==null || cookie.trim().length()==0){

						Intent intent = new Intent(StartActivity.this,LoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
					}else{

						Intent intent;
						if("driver".equals(CookieDBHelper.getInstance().getRole()))
							intent = new Intent(StartActivity.this,MainDriverActivity.class);
						else
							intent = new Intent(StartActivity.this,MainPassengerActivity.class);
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Finishes even if starting the next screen threw.
				finish();
			}   
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isFirstEnter()){
			
			Intent intent = new Intent(this,GuideActivity.class);
			startActivity(intent);
			finish();
			
		}else{

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.boot);

			TimerTask task = new TimerTask(){
				int i = 1;

				@Override
				public void run() {

					Message msg = new Message();
					msg.what = i--;
					handler.sendMessage(msg);
				}
			};

			timer = new Timer();
			timer.schedule(task, 1000, 1000);
		}
	}

	@Override
	protected void onDestroy() {
		// Leaving the boot screen before it routes ends the countdown, so nothing opens later.
		if(timer!=null)
			timer.cancel();
		// Drops any countdown message already queued so it cannot route after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private boolean isFirstEnter(){
		
		SharedPreferences sp = getSharedPreferences("carbox-pinche", 
													Context.MODE_PRIVATE);
		
		// Only a stored "false", in any letter case, skips the guide; a missing value counts as a
		// first entry.
		return !(sp.getString("guide_activity", "").equalsIgnoreCase("false"));
	}

}

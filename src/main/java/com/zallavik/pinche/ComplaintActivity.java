/*
 * Lets the user file a complaint against a driver about a ride. onCreate reads the driver and join
 * ids and the driver's display data from the intent, shows the portrait, nickname and star grade,
 * and wires the send button. send posts the complaint text on a background thread through
 * ComplaintHandler, then hands the parsed result to the handler. The handler hides the progress
 * overlay and shows the result message. driverId and joinId are written in onCreate and read later
 * by the worker thread.
 */
package com.zallavik.pinche;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavik.pinche.businesshandler.ComplaintHandler;
import com.zallavik.pinche.businesshandler.result.BaseResultParser;
import com.zallavik.pinche.businesshandler.result.ComplaintResultParser;
import com.zallavik.pinche.components.CircleImageView;
import com.zallavik.pinche.components.CleanableEditText;
import com.zallavik.pinche.util.PincheTools;

import java.util.ArrayList;
import java.util.List;

public class ComplaintActivity extends BaseActivity {
	private long driverId;
	private long joinId;
	private LinearLayout complaintLayout;
	private CleanableEditText complaintView;
	private LinearLayout prograssLayout;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden first, for any message, so it never stays visible after a
			// request ends.
			prograssLayout.setVisibility(View.INVISIBLE);
			// send's worker thread is the only sender here and always uses what = 1.
			if (msg.what == 1) {
				BaseResultParser r = (BaseResultParser) msg.obj;
				// ret is not checked, so the result's message is shown for success and failure
				// alike.
				PincheTools.displayMsgInDialog(ComplaintActivity.this, r.getMsg());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.complaint);
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// Both ids default to 0 when the extras are absent.
		driverId = intent.getLongExtra("driver", 0);
		joinId = intent.getLongExtra("join", 0);
		String sex = intent.getStringExtra("sex");
		String portrait = intent.getStringExtra("portrait");
		String nickname = intent.getStringExtra("nickname");
		float grade = intent.getFloatExtra("grade", 0f);

		// The send listener reads complaintView, which is assigned further down; this works
		// because clicks can only arrive after onCreate returns.
		this.findSendView();
		this.initDriverInfo(portrait, nickname, grade, sex);
		
		complaintLayout = (LinearLayout) this.findViewById(R.id.complaint_layout);
		complaintView = (CleanableEditText) this.findViewById(R.id.complaint);
		complaintView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				int resId;
				if(hasFocus) {
					resId = R.drawable.textfield_activated_holo_light;
				} else {
					resId = R.drawable.textfield_default_holo_light;
				}
				// The surrounding layout's background, not the field's own, switches between the
				// activated and default drawables.
				complaintLayout.setBackgroundResource(resId);
			}
		});
		PincheTools.startKeywork(complaintView);
		
		prograssLayout = (LinearLayout) this.findViewById(R.id.prograss);
		// Kept hidden until send starts a request.
		prograssLayout.setVisibility(View.INVISIBLE);
		TextView textView = (TextView) this.findViewById(R.id.prograss_text);
		textView.setText(PincheApp.res.getString(R.string.saving));
	}

	private void findSendView() {
		TextView textView = (TextView) this.findViewById(R.id.send);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty field plays the field's animation instead of sending anything.
				if (TextUtils.isEmpty(complaintView.getText())) {
					complaintView.startAnimation();
				} else {
					send(complaintView.getText().toString());
				}
			}
		});
	}

	private void initDriverInfo(String portrait, String nickname, float grade, String sex) {
		CircleImageView iv = (CircleImageView) this.findViewById(R.id.portrait);
		PincheTools.handleImage(portrait, sex, iv);
		TextView tv = (TextView) this.findViewById(R.id.nick);
		PincheTools.handleNickname(sex, nickname, tv);
		
		List<ImageView> stars = new ArrayList<ImageView>(5);
		stars.add((ImageView) this.findViewById(R.id.star1));
		stars.add((ImageView) this.findViewById(R.id.star2));
		stars.add((ImageView) this.findViewById(R.id.star3));
		stars.add((ImageView) this.findViewById(R.id.star4));
		stars.add((ImageView) this.findViewById(R.id.star5));
		
		// Math.round rounds half up: a grade of 3.5 becomes 4 and lights star1 to star4, while 0.4
		// or 5.6 light none and leave the layout's default images.
		long roundedGrade = Math.round(grade);
		if(roundedGrade > 0 && (roundedGrade <= 5)) {
			for(int i = 0; i < roundedGrade; i++) {
				stars.get(i).setImageResource(R.drawable.small_star1);
			}
		}
	}
	
	private void send(final String complaint) {
		// Offline, no request is made and the progress overlay stays hidden.
		if (!PincheTools.isConnectNetwork()) {
			PincheTools.displayMsgInDialog(this, PincheApp.res.getString(R.string.network_closed));
		} else {
			prograssLayout.setVisibility(View.VISIBLE);
			
			new Thread() {
				@Override
				public void run() {
					ComplaintResultParser result = new ComplaintResultParser();
					try {
						ComplaintHandler handler = new ComplaintHandler();
						result.parseHandleResult(handler.complaint(driverId, joinId, complaint));
					} catch (Exception e) {
						e.printStackTrace();
						// -9999 marks an exception thrown while sending or parsing.
						result.setRet(-9999);
					}

					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					// This is the activity's Handler field; the local ComplaintHandler named
					// handler exists only inside the try block.
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}

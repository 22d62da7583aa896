/*
 * Base screen for ring and vibrate prompt settings, typed by the stored settings record E. A
 * subclass must fill helper, activity, title and the new* and old* fields before calling
 * baseInfoInitialization, because findPromptSetViews reads them to set the switches and the ring
 * label. Each switch change and each ring picked in PromptRingActivity is saved at once through
 * helper.saveData, while the old* copies let a subclass tell whether anything changed.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.components.StateSwitchingView;
import com.zallavik.pinche.dbhelper.PromptDBHelper;
import com.zallavik.pinche.models.PromptRingInfo;

public abstract class PromptActivity<E> extends BaseActivity {

	protected String title;

	protected PincheApp app;
	protected Activity activity;
	protected View promptSetLayout;

	/**
	 * Keys written through it here are ring, vibrate, ring_uri and ring_title.
	 */
	protected PromptDBHelper<E> helper;
	protected int newRing;
	protected String newUri;
	protected int newVibrate;
	protected int oldRing;
	protected String oldUri;
	protected int oldVibrate;

	private Vibrator vibrator;
	private View ringLayout;
	private TextView ringView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (PincheApp) getApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the ring picker is handled; the chosen ring's title and
		// URI update the label, the fields and the database.
		if (resultCode == RESULT_OK && requestCode == PincheConstant.REQUEST_CODE_PROMPT_RING) {
			PromptRingInfo ringInfo = (PromptRingInfo)data.getSerializableExtra("key");
			ringView.setText(ringInfo.getTitle());
			newUri = ringInfo.getUri();
			title = ringInfo.getTitle();
			helper.saveData("ring_uri", newUri);
			helper.saveData("ring_title", title);
		}
	}

	protected void baseInfoInitialization() {
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		findPromptSetViews();
	}

	private void findPromptSetViews() {
		promptSetLayout = findViewById(R.id.prompt_set_layout);

		StateSwitchingView view = (StateSwitchingView)findViewById(R.id.voice);
		view.setState(newRing);
		view.SetOnChangedListener(new StateSwitchingView.OnChangedListener() {

			@Override
			public void onChanged(int state) {
				newRing = state;
				// State 0 turns the ring off and hides the ring chooser row.
				if (state == 0) {
					ringLayout.setVisibility(View.GONE);
				}
				else {
					ringLayout.setVisibility(View.VISIBLE);
				}
				helper.saveData("ring", String.valueOf(state));
			}
		});

		view = (StateSwitchingView)findViewById(R.id.vibration);
		view.setState(newVibrate);
		view.SetOnChangedListener(new StateSwitchingView.OnChangedListener() {

			@Override
			public void onChanged(int state) {
				newVibrate = state;
				if (state == 1) {
					// Turning vibration on plays one second of vibration as a sample.
					vibrator.vibrate(1000);
				}
				helper.saveData("vibrate", String.valueOf(state));
			}
		});

		ringLayout = findViewById(R.id.ring_layout);
		// The ring row starts hidden when the stored ring setting is off.
		if (newRing == 0) {
			ringLayout.setVisibility(View.GONE);
		}
		ringLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, PromptRingActivity.class);
				intent.putExtra("key", newUri);
				startActivityForResult(intent, PincheConstant.REQUEST_CODE_PROMPT_RING);
			}
		});

		ringView = (TextView)findViewById(R.id.ring);
		ringView.setText(title);
	}

}

/*
 * Shows a portrait image full screen and closes on a tap. The portrait and sex extras from the
 * starting intent go to PincheTools.handleImage, which fills the portrait ImageView.
 */
package com.zallavik.pinche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallavik.pinche.util.PincheTools;

public class PortraitPictureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.portrait_picture);
		Intent intent = getIntent();
		String pic = intent.getStringExtra("portrait");
		String sex = intent.getStringExtra("sex");
		PincheTools.handleImage(pic, sex,
				(ImageView) findViewById(R.id.portrait));
		View view = findViewById(R.id.portrait_layout);
		// A tap anywhere on the layout finishes the activity.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}

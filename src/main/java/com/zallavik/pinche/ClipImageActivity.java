/*
 * Lets the user crop the image given by the uri extra, then returns the crop to the caller as JPEG
 * bytes in the data extra with RESULT_OK.
 */
package com.zallavik.pinche;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallavik.pinche.components.ClipImageLayout;

import java.io.ByteArrayOutputStream;

public class ClipImageActivity extends BaseActivity {

	private ClipImageLayout clipImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.clip_image);
		super.onCreate(savedInstanceState);

		Uri uri = (Uri) getIntent().getParcelableExtra("uri");
		clipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		clipImageLayout.setImageURI(uri);

		TextView tv = (TextView) findViewById(R.id.clip);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bitmap b = clipImageLayout.clip();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 keeps the most detail, and the whole byte array travels in the
				// result intent.
				b.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] datas = baos.toByteArray();

				Intent intent = new Intent();
				intent.putExtra("data", datas);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	@Override
	protected void handleBack() {
		// Going back reports a cancelled result, so the caller gets no data extra.
		setResult(RESULT_CANCELED);
	}

}

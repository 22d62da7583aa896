/*
 * Draws a location marker bitmap centered horizontally and shifted down by half the title bitmap's
 * height. Each draw records the top-left coordinates in the static fields.
 */
package com.zallavik.pinche.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.zallavik.pinche.R;

public class LocationIcon extends View {
	/**
	 * Static, so w and h hold the position from the most recent draw of any instance, not just
	 * this one.
	 */
	public static int w;
	public static int h;
	private Bitmap location = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.location);
	private Bitmap title = BitmapFactory.decodeResource(this.getResources(),
			R.drawable.title);

	public LocationIcon(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		w = this.getWidth() / 2 - this.location.getWidth() / 2;
		// For example, a view 800 high with an 80-high title and a 40-high marker gives (800 + 80)
		// / 2 - 20 = 420.
		h = (this.getHeight() + this.title.getHeight()) / 2
				- this.location.getHeight() / 2;
		canvas.drawBitmap(this.location, w, h, null);
	}
}

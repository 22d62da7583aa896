/*
 * Stand-in for the Baidu map SDK (not served by any registry). BitmapDescriptor: a marker icon
 * made from a bitmap; recycle() frees the bitmap.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void recycle() {
		bitmap.recycle();
	}
}

/*
 * Stand-in for the Baidu map SDK (not served by any registry). BitmapDescriptorFactory: wraps a
 * bitmap as a marker icon.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}

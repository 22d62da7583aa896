/*
 * Stand-in for the Baidu map SDK (not served by any registry). MapView: the map widget declared in
 * the app's layouts. It draws no tiles; it holds the children the app looks for (the map surface
 * at 0, the logo at 1, which the app removes, then the zoom buttons, which the app hides) and the
 * BaiduMap that keeps what the app puts on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new View(context));
		addView(new ImageView(context));
		addView(new ZoomControls(context));
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	// Nothing renders on its own, so there is nothing to pause or resume.
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
		map.hideInfoWindow();
	}
}

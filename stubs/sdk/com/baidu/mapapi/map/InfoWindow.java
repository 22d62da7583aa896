/*
 * Stand-in for the Baidu map SDK (not served by any registry). InfoWindow: a bubble view shown on
 * the map at a point; BaiduMap keeps the one shown. Tests read it and tap it with click().
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final View view;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(View view, LatLng position, OnInfoWindowClickListener listener) {
		this.view = view;
		this.position = position;
		this.listener = listener;
	}

	/** For tests: the bubble's view. */
	public View getView() {
		return view;
	}

	/** For tests: where the bubble is anchored. */
	public LatLng getPosition() {
		return position;
	}

	/** For tests: a tap on the bubble; a window made without a listener ignores it. */
	public void click() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}

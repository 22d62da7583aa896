/*
 * Stand-in for the Baidu map SDK (not served by any registry). BaiduMap: the state of a MapView.
 * It keeps the status (centre and zoom), the markers, the shown info window and the listeners the
 * app registers. Status updates take effect at once. The listeners are called by user gestures,
 * which tests make with clickMarker and drag.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final View view;
	private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	// Markers may be added from a worker thread while the main thread clears.
	private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
	private volatile InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(View view) {
		this.view = view;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Projection getProjection() {
		int width = view.getWidth();
		int height = view.getHeight();
		if (width == 0 || height == 0) {
			width = view.getResources().getDisplayMetrics().widthPixels;
			height = view.getResources().getDisplayMetrics().heightPixels;
		}
		return new Projection(status, width, height);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** Removes every marker. */
	public void clear() {
		markers.clear();
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker(((MarkerOptions) options).position);
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** No test taps the bare map, so the listener is not kept. */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	/** For tests: the markers on the map. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** For tests: the info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	/** For tests: a tap on a marker; returns what the listener returns. */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** For tests: the user pans the map so that its centre becomes target. */
	public void drag(LatLng target) {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
		}
		status = new MapStatus(target, status.zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
	}
}

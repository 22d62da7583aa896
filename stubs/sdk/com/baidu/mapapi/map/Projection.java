/*
 * Stand-in for the Baidu map SDK (not served by any registry). Projection: converts between
 * points on the map view and lat/lng, linearly around the centre of the view. At zoom z one pixel
 * spans 360 / (256 * 2^z) degrees of longitude, and that times cos(latitude) of latitude.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng centre;
	private final double lngPerPixel;
	private final double latPerPixel;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.centre = status.target;
		this.lngPerPixel = 360.0 / (256.0 * Math.pow(2, status.zoom));
		this.latPerPixel = lngPerPixel * Math.cos(Math.toRadians(centre.latitude));
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng ll) {
		int x = (int) Math.round(width / 2.0 + (ll.longitude - centre.longitude) / lngPerPixel);
		int y = (int) Math.round(height / 2.0 - (ll.latitude - centre.latitude) / latPerPixel);
		return new Point(x, y);
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(centre.latitude - (p.y - height / 2.0) * latPerPixel,
				centre.longitude + (p.x - width / 2.0) * lngPerPixel);
	}
}

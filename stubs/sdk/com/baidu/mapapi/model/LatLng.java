/*
 * Stand-in for the Baidu map SDK (not served by any registry). LatLng: a point in bd09ll
 * coordinates, as the app builds and reads it.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}

/*
 * Holds one waypoint as plain get/set pairs and is Serializable; every field is a primitive or a
 * String, so all of it is serialized.
 */
package com.zallavik.pinche.models;

import java.io.Serializable;

/**
 * A place on a line. description is "city district place"; distance and duration are those
 * of the leg that ends here.
 */
public class WaypointInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String description;
	/**
	 * Declared latitude first, the reverse of NearInfo, which lists longitude first.
	 */
	private double latitude;
	private double longitude;
	private int distance;
	private int duration;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Prints all five fields, each after two spaces and its label; a null description appears as
	 * "null".
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("Waypoint info is");
		content.append("  description = ").append(description);
		content.append("  latitude = ").append(latitude);
		content.append("  longitude = ").append(longitude);
		content.append("  distance = ").append(distance);
		content.append("  duration = ").append(duration);
		// For example, an unset waypoint prints "Waypoint info is  description = null  latitude =
		// 0.0  longitude = 0.0  distance = 0  duration = 0".
		return content.toString();
	}
}

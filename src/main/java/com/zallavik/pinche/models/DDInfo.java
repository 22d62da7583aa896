package com.zallavik.pinche.models;

/**
 * Distance and duration of one leg of a line, for the waypoint at index.
 */
public class DDInfo {
	private int index;
	private int distance;
	private int duration;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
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
}

/*
 * Holds one nearby user as plain get/set pairs with no checks, with its position as two doubles.
 */
package com.zallavik.pinche.models;

/**
 * A user near the current position.
 */
public class NearInfo {
	private long userId;
	/**
	 * Fields and accessors list longitude before latitude, the reverse of WaypointInfo, so copying
	 * between the two by position swaps the coordinates.
	 */
	private double longitude;
	private double latitude;
	private String description;
	private String mobile;
	private String nickname;
	/**
	 * A picture-server path like the other portraits; PincheTools.handleImage leaves the view's
	 * image alone when it is null or blank.
	 */
	private String portrait;
	private float grade;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}
}

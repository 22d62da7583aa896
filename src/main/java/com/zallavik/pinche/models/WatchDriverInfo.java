/*
 * Holds one watched driver as plain get/set pairs with no checks.
 */
package com.zallavik.pinche.models;

/**
 * A driver the user watches, and whether that driver has active lines.
 */
public class WatchDriverInfo {
	private long driverId;
	private String nickname;
	private String portrait;
	private float grade;
	/**
	 * False until set; the getter is named isHasActiveLines, so tools that derive bean names from
	 * accessors see a property called hasActiveLines.
	 */
	private boolean hasActiveLines;
	/**
	 * Matched as the exact strings "female" and "male" by PincheTools.handleNickname, which shows
	 * no sex icon for anything else.
	 */
	private String sex;

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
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

	public boolean isHasActiveLines() {
		return hasActiveLines;
	}

	public void setHasActiveLines(boolean hasActiveLines) {
		this.hasActiveLines = hasActiveLines;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}

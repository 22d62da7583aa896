/*
 * Holds one evaluation as plain get/set pairs with no checks, so any short grade and any null
 * string pass through unchanged.
 */
package com.zallavik.pinche.models;

/**
 * One evaluation: its grade, comment and who wrote it.
 */
public class EvaluationInfo {
	/**
	 * A whole-number grade held as a short, while joins, nearby users and watched drivers keep
	 * theirs as float and users keep theirs as double.
	 */
	private short grade;
	private String description;
	private String nickname;
	private String portrait;
	private String sex;

	public short getGrade() {
		return grade;
	}

	public void setGrade(short grade) {
		this.grade = grade;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}

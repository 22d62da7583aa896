/*
 * Holds one user's profile as plain get/set pairs with no checks, and builds a one-line text of
 * most fields for logs.
 */
package com.zallavik.pinche.models;

/**
 * A user's profile, from query_user_info and the local user_info table. toString exists for logging.
 */
public class UserInfo {
	private long userId;
	private String mobile;
	private String nickname;
	private String sex;
	private String birth;
	/**
	 * A picture-server path; PincheTools.handleImage prefixes it with the server address and shows
	 * the female or male default picture first.
	 */
	private String portrait;
	private String address;
	private String company;
	private String introduction;
	private String email;
	private String wechat;
	private String qq;
	private int driveAge;
	/**
	 * A double here, while join, nearby and watched-driver records keep grade as float; converting
	 * a double to float can lose precision.
	 */
	private double grade;
	/**
	 * Latitude and longitude of the address and the company, two per place; toString leaves all
	 * four out, so they never appear in logged profile text.
	 */
	private double addrlat;
	private double addrlng;
	private double complat;
	private double complng;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWechat() {
		return wechat;
	}

	public void setWechat(String wechat) {
		this.wechat = wechat;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public int getDriveAge() {
		return driveAge;
	}

	public void setDriveAge(int driveAge) {
		this.driveAge = driveAge;
	}

	public double getGrade() {
		return grade;
	}

	public void setGrade(double grade) {
		this.grade = grade;
	}

	public double getAddrlat() {
		return addrlat;
	}

	public void setAddrlat(double addrlat) {
		this.addrlat = addrlat;
	}

	public double getAddrlng() {
		return addrlng;
	}

	public void setAddrlng(double addrlng) {
		this.addrlng = addrlng;
	}

	public double getComplat() {
		return complat;
	}

	public void setComplat(double complat) {
		this.complat = complat;
	}

	public double getComplng() {
		return complng;
	}

	public void setComplng(double complng) {
		this.complng = complng;
	}

	/**
	 * Appends each label and value into one line, with two spaces before every label; null strings
	 * appear as "null", and the four coordinates are skipped.
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("User info is");
		content.append("  userId = ").append(userId);
		content.append("  mobile = ").append(mobile);
		content.append("  nickname = ").append(nickname);
		content.append("  sex = ").append(sex);
		content.append("  birth = ").append(birth);
		content.append("  portrait = ").append(portrait);
		content.append("  address = ").append(address);
		content.append("  company = ").append(company);
		content.append("  introduction = ").append(introduction);
		// driveAge comes before email here, though it is declared after qq, so the printed order
		// differs from the field order.
		content.append("  driveAge = ").append(driveAge);
		content.append("  email = ").append(email);
		content.append("  wechat = ").append(wechat);
		content.append("  qq = ").append(qq);
		content.append("  grade = ").append(grade);
		// For example, a user with only userId 7 set gives "User info is  userId = 7  mobile =
		// null" and so on through "grade = 0.0".
		return content.toString();
	}
}

/*
 * Holds one join as plain get/set pairs with no checks; it is Serializable, and since every field
 * is a primitive or a String, all of it goes into the serialized form.
 */
package com.zallavik.pinche.models;

import java.io.Serializable;

/**
 * One join (booking) of a line, seen from either side: nickname, portrait, sex, mobile and grade
 * belong to the counterpart.
 */
public class JoinInfo implements Serializable {
	/**
	 * Stays 1L so serialized joins keep matching this class; a field change that breaks
	 * compatibility needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	private long join;
	private long passenger;
	private String joinTime;
	private int seats;
	/**
	 * Shown through PincheTools.getChineseState, which has texts for apply, join, refuse, give_up,
	 * quit, canceled and the other known values, and shows any other status unchanged.
	 */
	private String status;
	private int ticket;
	private long line;
	/**
	 * Place descriptions in the form "city district place"; PincheTools.wayDesc2Display shortens
	 * them, and isSameCity compares the city parts, returning false when either is null.
	 */
	private String start;
	private String end;
	private String mobile;
	private String nickname;
	private String portrait;
	/**
	 * A float grade; like every primitive field here it reads 0 until a setter runs, so an unset
	 * id such as line or driver also reads 0.
	 */
	private float grade;
	private long driver;
	private String reason;
	private long evaluation;
	private String sex;
	private float cost;

	public long getJoin() {
		return join;
	}

	public void setJoin(long join) {
		this.join = join;
	}

	public long getPassenger() {
		return passenger;
	}

	public void setPassenger(long passenger) {
		this.passenger = passenger;
	}

	public String getJoinTime() {
		return joinTime;
	}

	public void setJoinTime(String joinTime) {
		this.joinTime = joinTime;
	}

	public int getSeats() {
		return seats;
	}

	public void setSeats(int seats) {
		this.seats = seats;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTicket() {
		return ticket;
	}

	public void setTicket(int ticket) {
		this.ticket = ticket;
	}

	public long getLine() {
		return line;
	}

	public void setLine(long line) {
		this.line = line;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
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

	public long getDriver() {
		return driver;
	}

	public void setDriver(long driver) {
		this.driver = driver;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(long evaluation) {
		this.evaluation = evaluation;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}
}

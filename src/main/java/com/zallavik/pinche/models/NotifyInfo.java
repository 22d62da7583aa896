/*
 * Holds one notification as plain get/set pairs; PincheTools.getTitleAndContent reads type,
 * status, start, end, starttime and reason to build its title and text.
 */
package com.zallavik.pinche.models;

/**
 * One notification. type is the notify type the server returned (1 for the driver, 2 to 4 for the
 * passenger); id is the local row id and time the local receipt time, "yyyy-MM-dd HH:mm:ss".
 */
public class NotifyInfo {
	private long id;
	private long notify;
	/**
	 * getTitleAndContent treats any value other than 1, 2 or 3 like 4, a line matching the demand;
	 * with type 2, any status but refuse or canceled, null included, gives the driver-confirmed
	 * title.
	 */
	private int type;
	private long line;
	private long requirement;
	private long passenger;
	/**
	 * With type 1, a status other than apply, give_up or quit, null included, gives the
	 * demand-match title.
	 */
	private String status;
	/**
	 * Appended after a space only when not null; an empty string still adds the space.
	 */
	private String starttime;
	/**
	 * Appended with its label only when not null; likewise, a null start or end shows as an empty
	 * place and makes the two ends count as different cities.
	 */
	private String reason;
	private String nickname;
	private String portrait;
	private String start;
	private String end;
	private String time;
	private String frequency;
	private String sex;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNotify() {
		return notify;
	}

	public void setNotify(long notify) {
		this.notify = notify;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getLine() {
		return line;
	}

	public void setLine(long line) {
		this.line = line;
	}

	public long getRequirement() {
		return requirement;
	}

	public void setRequirement(long requirement) {
		this.requirement = requirement;
	}

	public long getPassenger() {
		return passenger;
	}

	public void setPassenger(long passenger) {
		this.passenger = passenger;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}

/*
 * Holds the four values of a reminder entry with getters and setters and no checks; starttime
 * stays a string and is never parsed here, so callers must handle its format themselves.
 */
package com.zallavik.pinche.models;

/**
 * A carpool that has not been reminded yet. starttime is "yyyy-MM-dd HH:mm:ss".
 */
public class CarpoolingRemindInfo {
	private long join;
	private String start;
	private String end;
	private String starttime;

	public long getJoin() {
		return join;
	}

	public void setJoin(long join) {
		this.join = join;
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

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
}

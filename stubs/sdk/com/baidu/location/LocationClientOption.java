/*
 * Stand-in for the Baidu location SDK (not served by any registry). LocationClientOption: how the
 * app asks for fixes. Only the scan span changes what the stand-in does; the position it reports is
 * already bd09ll and has no GPS or priority to choose.
 */
package com.baidu.location;

public class LocationClientOption {
	String coorType;
	boolean openGps;
	int scanSpan;
	int priority;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}

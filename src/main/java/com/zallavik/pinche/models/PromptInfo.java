/*
 * Base prompt settings: two ints, ring and vibrate, plus the ringTitle and ringUri strings, each
 * behind a plain getter and setter. PromptCarpoolingInfo and PromptNewMsgInfo extend it with their
 * own int fields.
 */
package com.zallavik.pinche.models;

public class PromptInfo {
	private int ring;
	private String ringTitle;
	private String ringUri;
	private int vibrate;
	
	public int getRing() {
		return ring;
	}
	public void setRing(int ring) {
		this.ring = ring;
	}
	public String getRingUri() {
		return ringUri;
	}
	public void setRingUri(String ringUri) {
		this.ringUri = ringUri;
	}
	public int getVibrate() {
		return vibrate;
	}
	public void setVibrate(int vibrate) {
		this.vibrate = vibrate;
	}
	public String getRingTitle() {
		return ringTitle;
	}
	public void setRingTitle(String ringTitle) {
		this.ringTitle = ringTitle;
	}
}

/*
 * Extends the shared prompt settings with one extra int, carpoolingPrompt, behind a plain getter
 * and setter.
 */
package com.zallavik.pinche.models;

public class PromptCarpoolingInfo extends PromptInfo {
	private int carpoolingPrompt;

	public int getCarpoolingPrompt() {
		return carpoolingPrompt;
	}

	public void setCarpoolingPrompt(int carpoolingPrompt) {
		this.carpoolingPrompt = carpoolingPrompt;
	}
}

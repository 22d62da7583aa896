/*
 * Holds a single int, carVerify, and prints it through toString.
 */
package com.zallavik.pinche.models;

public class VerifyInfo {
	private int carVerify;

	public int getCarVerify() {
		return carVerify;
	}

	public void setCarVerify(int carVerify) {
		this.carVerify = carVerify;
	}
	
	/**
	 * For carVerify 1 this returns "Verify inof is   carVerify = 1".
	 */
	public String toString() {
		StringBuffer content = new StringBuffer();
		content.append("Verify inof is ");
		content.append("  carVerify = ").append(carVerify);
		return content.toString();
	}
}

/*
 * Mutable holder with public fields for a coordinate pair and the parts of its address.
 */
package com.zallavik.pinche.models;

public class LocationInfo {
	public double latitude;
	public double longitude;
	public String province;		// 省份
	public String city;			// 城市
	public String district;		// 行政区
	public String street;		// 街道
}

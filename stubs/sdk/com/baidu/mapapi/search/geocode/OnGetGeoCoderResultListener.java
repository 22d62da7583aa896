/*
 * Stand-in for the Baidu map SDK (not served by any registry). OnGetGeoCoderResultListener: where
 * GeoCoder delivers its results, on the main thread.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

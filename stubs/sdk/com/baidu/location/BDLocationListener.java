/*
 * Stand-in for the Baidu location SDK (not served by any registry). BDLocationListener: where
 * LocationClient delivers fixes, on the main thread. The stand-in sends no POI callbacks.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}

/*
 * Stand-in for the Baidu map SDK (not served by any registry). MapStatusUpdate: a change of the
 * map's centre or zoom, made by MapStatusUpdateFactory and applied by BaiduMap.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	private final LatLng target;
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target,
				Float.isNaN(zoom) ? status.zoom : zoom);
	}
}

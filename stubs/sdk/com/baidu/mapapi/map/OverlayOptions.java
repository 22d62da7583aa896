/*
 * Stand-in for the Baidu map SDK (not served by any registry). OverlayOptions: what
 * BaiduMap.addOverlay takes; markers are the only kind here.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}

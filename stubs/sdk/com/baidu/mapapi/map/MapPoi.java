/*
 * Stand-in for the Baidu map SDK (not served by any registry). MapPoi: the type of a tapped map
 * POI in OnMapClickListener; the stand-in's map has no POIs.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}

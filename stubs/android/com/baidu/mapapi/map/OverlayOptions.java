/*
 * Stand-in for the Baidu map SDK's overlay description (com.baidu.mapapi.map.OverlayOptions), which can't
 * be had here: BaiduMap.addOverlay turns it into a Marker (markers are the only overlay the app adds).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker createMarker();
}

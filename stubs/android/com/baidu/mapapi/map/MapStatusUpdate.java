/*
 * Stand-in for the Baidu map SDK's map status change (com.baidu.mapapi.map.MapStatusUpdate), which can't be
 * had here: a new centre and/or a new zoom level, made by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng target;
	final boolean hasZoom;
	final float zoom;

	MapStatusUpdate(LatLng target, boolean hasZoom, float zoom) {
		this.target = target;
		this.hasZoom = hasZoom;
		this.zoom = zoom;
	}
}

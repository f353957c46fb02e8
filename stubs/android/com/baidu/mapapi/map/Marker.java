/*
 * Stand-in for the Baidu map SDK's marker (com.baidu.mapapi.map.Marker), which can't be had here:
 * a point on the stand-in map, made by BaiduMap.addOverlay.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final int mZIndex;
	private final boolean mDraggable;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable) {
		mPosition = position;
		mIcon = icon;
		mZIndex = zIndex;
		mDraggable = draggable;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}

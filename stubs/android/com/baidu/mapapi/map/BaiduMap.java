/*
 * Stand-in for the Baidu map SDK's map (com.baidu.mapapi.map.BaiduMap), which can't be had here:
 * keeps the centre, zoom, markers and marker-drag listener the app sets; nothing is drawn.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	private LatLng mCenter;
	private float mZoom = 12.0f;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerDragListener mOnMarkerDragListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update == null) {
			return;
		}
		if (update.target != null) {
			mCenter = update.target;
		}
		if (update.hasZoom) {
			mZoom = update.zoom;
		}
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.createMarker();
		mMarkers.add(marker);
		return marker;
	}

	public void clear() {
		mMarkers.clear();
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}
}

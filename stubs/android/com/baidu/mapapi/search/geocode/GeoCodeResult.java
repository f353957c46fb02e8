/*
 * Stand-in for the Baidu map SDK's geocoding result (com.baidu.mapapi.search.geocode.GeoCodeResult), which
 * can't be had here: the point found (null when error is not NO_ERROR).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {

	private final LatLng mLocation;

	GeoCodeResult(ERRORNO error, LatLng location) {
		this.error = error;
		mLocation = location;
	}

	public LatLng getLocation() {
		return mLocation;
	}
}

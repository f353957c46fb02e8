/*
 * Stand-in for the Baidu map SDK's geocoding listener
 * (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener), which can't be had here.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}

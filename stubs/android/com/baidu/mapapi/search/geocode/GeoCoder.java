/*
 * Stand-in for the Baidu map SDK's geocoder (com.baidu.mapapi.search.geocode.GeoCoder), which can't be had
 * here. There is no map service: geocode() answers on the main thread with the point given by the system
 * properties misavo.latitude (default 25.04) and misavo.longitude (default 102.71), error NO_ERROR; an empty
 * address gets a result with no location and error RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		String address = option == null ? null : option.mAddress;
		final GeoCodeResult result;
		if (address == null || address.trim().length() == 0) {
			result = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		} else {
			LatLng point = new LatLng(readDouble("misavo.latitude", 25.04),
					readDouble("misavo.longitude", 102.71));
			result = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point);
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	private static double readDouble(String name, double defaultValue) {
		String value = System.getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

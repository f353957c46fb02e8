/*
 * Stand-in for the Baidu map SDK's geocoding request (com.baidu.mapapi.search.geocode.GeoCodeOption), which
 * can't be had here: a fluent holder of the city and the address to look up.
 */
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String mCity;
	String mAddress;

	public GeoCodeOption() {
	}

	public GeoCodeOption city(String city) {
		mCity = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}

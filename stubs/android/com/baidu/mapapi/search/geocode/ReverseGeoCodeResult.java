/*
 * Stand-in for the Baidu map SDK's reverse-geocoding result
 * (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), which can't be had here. The app only names the
 * type in its listener; the stand-in GeoCoder never makes one.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}

/*
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView), which can't be had here:
 * a plain View that draws nothing and holds the BaiduMap the app sets up.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}
}

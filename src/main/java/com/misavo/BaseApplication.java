/*
 * Sets up process-wide services when the app starts and hands them out through a static accessor.
 * onCreate stores the instance, configures the shared ImageLoader used by the list adapters,
 * initializes the Baidu map SDK, records the screen size in Constants.Screen, and creates the
 * location client and listener before starting locationService. Network code reaches the single
 * Volley queue through getInstance().addToRequestQueue, which builds the queue lazily. Location
 * fixes leave the app as broadcasts carrying locationAction.
 */
package com.misavo;

import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.misavo.basketball.service.locationService;
import com.misavo.beans.Constants;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * 
 * @description 应用入口：请求队列、图片加载、定位
 * 
 */
public class BaseApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static BaseApplication instance;
	private RequestQueue mRequestQueue;
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	// 定位结果广播的action，locationService接收
	public String locationAction = "com.misavo.basketball.location";

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// LIFO loads the most recently requested image first, so rows just scrolled into view are
		// served before rows already off screen. Loader threads run two steps below normal
		// priority, and disk cache files are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);

		SDKInitializer.initialize(getApplicationContext());
		// Read once at startup; the stored values are not updated afterwards.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constants.Screen.width = dm.widthPixels;
		Constants.Screen.height = dm.heightPixels;
		Constants.Screen.density = dm.density;

		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// 定位服务自己注册监听并启动定位
		startService(new Intent(getApplicationContext(), locationService.class));
	}

	public RequestQueue getRequestQueue() {
		// Created on first use and then reused, so every request shares one queue.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		getRequestQueue().add(req);
	}

	/**
	 * 定位监听：把定位结果广播出去
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// This is an inner class, so it broadcasts with the application's context and the
			// locationAction field; receivers must read the five extras by exactly these keys.
			Intent intent = new Intent(locationAction);
			intent.putExtra("lontitude", location.getLongitude());
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("city", location.getCity());
			intent.putExtra("cityCode", location.getCityCode());
			intent.putExtra("address", location.getAddrStr());
			sendBroadcast(intent);
		}
	}
}

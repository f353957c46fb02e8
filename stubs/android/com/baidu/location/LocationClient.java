/*
 * Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient), which can't be had here.
 * There is no positioning device: start() reports one location, taken from system properties, to each
 * registered listener on the main thread:
 *   misavo.latitude (default 25.04), misavo.longitude (102.71), misavo.city (昆明市),
 *   misavo.cityCode (104), misavo.address (云南省昆明市五华区).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = currentLocation();
			List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(location);
			}
		}
	};

	/**
	 * The context is ignored here, while the SDK's client uses it to reach its positioning
	 * service.
	 */
	public LocationClient(Context context) {
	}

	/**
	 * The option is kept but never read, so a positive scan span does not make reports repeat
	 * here, unlike the SDK's client.
	 */
	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void start() {
		mStarted = true;
		mMainHandler.removeCallbacks(mReport);
		mMainHandler.post(mReport);
	}

	public void stop() {
		mStarted = false;
		mMainHandler.removeCallbacks(mReport);
	}

	private static BDLocation currentLocation() {
		double latitude = readDouble("misavo.latitude", 25.04);
		double longitude = readDouble("misavo.longitude", 102.71);
		return new BDLocation(latitude, longitude,
				System.getProperty("misavo.city", "昆明市"),
				System.getProperty("misavo.cityCode", "104"),
				System.getProperty("misavo.address", "云南省昆明市五华区"));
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

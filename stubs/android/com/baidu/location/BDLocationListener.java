/*
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener), which can't be
 * had here: receives the locations LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}

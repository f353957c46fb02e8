/*
 * Thin wrapper that sends a debug-level message to the Android log.
 */
package com.misavo.utils;

import android.util.Log;

public class CommonUtils {

	/** 调试日志 */
	public static void LD(String tag, String msg) {
		Log.d(tag, msg);
	}
}

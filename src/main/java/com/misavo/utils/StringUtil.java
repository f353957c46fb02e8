/*
 * Small string checks plus a lookup of the app's version name.
 */
package com.misavo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class StringUtil {

	/** null、空串以及文本 "null" 都算空 */
	public static boolean isEmpty(String str) {
		// "  " counts as empty after trim, but " null " does not, because the "null" test uses the
		// untrimmed text.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	public static boolean isEqual(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/** 当前应用的版本名（versionName） */
	public static String GetVersion2(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}

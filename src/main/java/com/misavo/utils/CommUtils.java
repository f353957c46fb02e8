/*
 * Shows a short Android toast with the given text in the given context.
 */
package com.misavo.utils;

import android.content.Context;
import android.widget.Toast;

public class CommUtils {

	public static void showToast(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}
}

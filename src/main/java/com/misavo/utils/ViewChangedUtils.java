/*
 * Gives any view pressed feedback by changing its alpha from a touch listener.
 */
package com.misavo.utils;

import android.view.MotionEvent;
import android.view.View;

public class ViewChangedUtils {

	/** 按下时变暗，松开恢复；不消费事件，点击照常响应 */
	public static void onViewStateChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.6f);
					break;
				case MotionEvent.ACTION_UP:
				// CANCEL also restores the alpha, for example when a parent list takes over the
				// gesture to scroll, so the view never stays dimmed.
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
}

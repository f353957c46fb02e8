/*
 * Turns size changes into keyboard events for a single listener. onSizeChanged compares the old
 * and new height while the width is unchanged and reports SHOW or HIDE.
 */
package com.misavo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的RelativeLayout
 * 窗口随软键盘调整大小时，宽度不变而高度变小为弹出，变大为收起
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	/**
	 * The codes are negative ints passed to onKeyboardStateChanged.
	 */
	public static final int KEYBOARD_STATE_SHOW = -3; // 软键盘弹出
	public static final int KEYBOARD_STATE_HIDE = -2; // 软键盘收起

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(
			IOnKeyboardStateChangedListener onKeyboardStateChangedListener) {
		// Only one listener is kept: a later call replaces it, and null stops reporting.
		this.onKeyboardStateChangedListener = onKeyboardStateChangedListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh为0是第一次布局；宽度变了是旋转屏幕，都不是软键盘
		if (onKeyboardStateChangedListener == null || oldh == 0 || w != oldw) {
			return;
		}
		// Example: a height change from 1800 to 1100 reports SHOW, 1100 back to 1800 reports HIDE,
		// and equal heights report nothing.
		if (h < oldh) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_SHOW);
		} else if (h > oldh) {
			onKeyboardStateChangedListener.onKeyboardStateChanged(KEYBOARD_STATE_HIDE);
		}
	}

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}
}

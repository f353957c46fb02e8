/*
 * Scroller that makes every scroll last mDuration milliseconds, 250 by default, whatever duration
 * the caller passes.
 */
package com.misavo.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，替换ViewPager的mScroller以控制翻页速度
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form is overridden as well, so scrolls started without a duration also
		// use mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		// 忽略调用方给的时长
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/**
	 * 设置翻页时长（毫秒）
	 */
	public void setmDuration(int time) {
		mDuration = time;
	}
}

/*
 * Stand-in for the pull-to-refresh library's scroll view (com.ralleno.refresh.library.PullToRefreshScrollView),
 * which can't be had here. Written for this app: an AbScrollView inside PullToRefreshBase; the child
 * declared in XML goes into the AbScrollView.
 */
package com.ralleno.refresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralleno.refresh.library.extras.AbScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<AbScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected AbScrollView createRefreshableView(Context context) {
		return new AbScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() <= 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		AbScrollView scrollView = getRefreshableView();
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		int viewport = scrollView.getHeight() - scrollView.getPaddingTop()
				- scrollView.getPaddingBottom();
		return scrollView.getScrollY() >= child.getHeight() - viewport;
	}
}

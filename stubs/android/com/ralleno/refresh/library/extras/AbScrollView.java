/*
 * Stand-in for the pull-to-refresh library's scroll view (com.ralleno.refresh.library.extras.AbScrollView),
 * which can't be had here: the refreshable view of PullToRefreshScrollView, a plain ScrollView.
 */
package com.ralleno.refresh.library.extras;

import android.content.Context;
import android.widget.ScrollView;

public class AbScrollView extends ScrollView {

	public AbScrollView(Context context) {
		super(context);
	}
}

/*
 * Stand-in for the pull-to-refresh library's loading-layout interface (com.ralleno.refresh.library),
 * which can't be had here. Written for this app: the callers only set the "last updated" label
 * through PullToRefreshBase.getLoadingLayoutProxy().
 */
package com.ralleno.refresh.library;

public interface ILoadingLayout {

	/**
	 * Sets the text shown under the refresh indicator's main line.
	 */
	void setLastUpdatedLabel(CharSequence label);
}

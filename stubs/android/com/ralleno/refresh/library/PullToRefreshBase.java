/*
 * Stand-in for the pull-to-refresh library's base view (com.ralleno.refresh.library.PullToRefreshBase),
 * which can't be had here. A small working pull-to-refresh written for this app:
 * a drag down while the refreshable view is at its start, or up while it is at its end, that goes
 * past a threshold (60dp) and is released calls the OnRefreshListener as the mode allows;
 * getCurrentMode() then tells which end was pulled; onRefreshComplete() ends the refresh and hides
 * the indicator. XML attributes (ptrMode ...) are ignored; the mode starts as PULL_FROM_START.
 */
package com.ralleno.refresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int PULL_THRESHOLD_DP = 60;

	private final T mRefreshableView;
	private final TextView mStartIndicator;
	private final TextView mEndIndicator;
	private final int mTouchSlop;
	private final int mPullThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private CharSequence mLastUpdatedLabel;

	// touch state
	private float mInitialY;
	private float mLastY;
	private boolean mBeingDragged;
	private Mode mPullingFrom = Mode.PULL_FROM_START;

	private final ILoadingLayout mLoadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
			updateIndicator();
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);

		mStartIndicator = createIndicator(context);
		mEndIndicator = createIndicator(context);
		mRefreshableView = createRefreshableView(context);

		addStartIndicator(mStartIndicator);
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mEndIndicator, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Makes the view that scrolls and gets refreshed.
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * Whether the refreshable view shows its very start, so a pull down may begin.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the refreshable view shows its very end, so a pull up may begin.
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Places the indicator shown while pulling from the start. By default it sits above the
	 * refreshable view.
	 */
	protected void addStartIndicator(View indicator) {
		super.addView(indicator, -1, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Children declared inside this view in XML go into the refreshable view.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	public final Mode getCurrentMode() {
		return mCurrentMode;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		if (!mRefreshing) {
			mCurrentMode = (mode == Mode.BOTH) ? Mode.PULL_FROM_START : mode;
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mBeingDragged = false;
		updateIndicator();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTouch(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// reached only when no child took the touch
			startTouch(event.getY());
			return (allowsStart() && isReadyForPullStart())
					|| (allowsEnd() && isReadyForPullEnd());
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				checkDragStart(event.getY());
			} else {
				mLastY = event.getY();
				updateIndicator();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// the release point is taken to be where the last move left the finger
			if (mBeingDragged) {
				mBeingDragged = false;
				if (pulledDistance() >= mPullThreshold) {
					startRefreshing(mPullingFrom);
				} else {
					updateIndicator();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				updateIndicator();
			}
			return true;
		default:
			return true;
		}
	}

	private void startTouch(float y) {
		mInitialY = y;
		mLastY = y;
		mBeingDragged = false;
	}

	private void checkDragStart(float y) {
		float diff = y - mInitialY;
		if (diff > mTouchSlop && allowsStart() && isReadyForPullStart()) {
			mPullingFrom = Mode.PULL_FROM_START;
			mBeingDragged = true;
		} else if (diff < -mTouchSlop && allowsEnd() && isReadyForPullEnd()) {
			mPullingFrom = Mode.PULL_FROM_END;
			mBeingDragged = true;
		}
		if (mBeingDragged) {
			mLastY = y;
			updateIndicator();
		}
	}

	private float pulledDistance() {
		if (mPullingFrom == Mode.PULL_FROM_END) {
			return mInitialY - mLastY;
		}
		return mLastY - mInitialY;
	}

	private boolean allowsStart() {
		return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
	}

	private boolean allowsEnd() {
		return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
	}

	private void startRefreshing(Mode from) {
		mRefreshing = true;
		mCurrentMode = from;
		updateIndicator();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	private TextView createIndicator(Context context) {
		TextView indicator = new TextView(context);
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		indicator.setPadding(padding, padding, padding, padding);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(Color.GRAY);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	/**
	 * Shows the indicator of the end being pulled or refreshed, with its text, and hides the other.
	 */
	private void updateIndicator() {
		TextView shown = null;
		boolean fromStart = true;
		if (mRefreshing || mBeingDragged) {
			Mode from = mRefreshing ? mCurrentMode : mPullingFrom;
			fromStart = from != Mode.PULL_FROM_END;
			shown = fromStart ? mStartIndicator : mEndIndicator;
		}
		mStartIndicator.setVisibility(shown == mStartIndicator ? View.VISIBLE : View.GONE);
		mEndIndicator.setVisibility(shown == mEndIndicator ? View.VISIBLE : View.GONE);
		if (shown == null) {
			return;
		}
		String text;
		if (mRefreshing) {
			text = fromStart ? "正在刷新..." : "正在加载...";
		} else if (pulledDistance() >= mPullThreshold) {
			text = fromStart ? "松开刷新" : "松开加载更多";
		} else {
			text = fromStart ? "下拉刷新" : "上拉加载更多";
		}
		if (mLastUpdatedLabel != null && mLastUpdatedLabel.length() > 0) {
			text = text + "\n最后更新：" + mLastUpdatedLabel;
		}
		shown.setText(text);
	}
}

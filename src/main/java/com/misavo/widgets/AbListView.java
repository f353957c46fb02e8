/*
 * ListView whose measurement replaces the height spec with a very large AT_MOST bound, so every
 * row is laid out.
 */
package com.misavo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部行的ListView，自身不滚动，用于ScrollView或列表行内部
 */
public class AbListView extends ListView {

	public AbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度给足，测量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Shifting right by 2 keeps the size within the 30 bits a MeasureSpec leaves after its 2
		// mode bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}

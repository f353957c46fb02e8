/*
 * Supplies rows for timeline comments, using a bare TextView per row built in code instead of
 * inflated. dataSrc sets only the row count and what getItem returns; every row shows the same
 * literal text.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.beans.TimelineCommentBean;

import java.util.ArrayList;

public class TimeLineCommentAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TimelineCommentBean> dataSrc;
	
	public TimeLineCommentAdapter(Context context, ArrayList<TimelineCommentBean> data) {
		this.mContext = context;
		this.dataSrc = data;
	}

	public int getCount() {
		return dataSrc.size();
	}

	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int index, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Padding is 10 pixels on each side; the width wraps the text while the height uses
			// FILL_PARENT within the list.
			convertView = new TextView(mContext);
			convertView.setPadding(10, 10, 10, 10);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.FILL_PARENT));
		}
		((TextView) convertView).setText("乔丹：打的不错！");
		return convertView;
	}
}

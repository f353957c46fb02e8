/*
 * Feeds a list of strings to a drop-down, one text row per entry; getItem returns the string and
 * getItemId returns the position.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.basketball.R;

import java.util.Arrays;
import java.util.List;

/**
 * 下拉选择框的文字列表
 * 列表按引用保存，调用方改动后notifyDataSetChanged即可
 */
public class SelectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> dataSrc;

	public SelectAdapter(Context context, List<String> data) {
		this.dataSrc = data;
		inflater = LayoutInflater.from(context);
	}

	public SelectAdapter(Context context, String[] data) {
		// Arrays.asList is backed by the array. Changing entries shows up after
		// notifyDataSetChanged, but adding or removing throws UnsupportedOperationException.
		this(context, Arrays.asList(data));
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

	/**
	 * 返回该行的文字
	 */
	@Override
	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused without a holder, so the text view is found again on each bind.
			convertView = inflater.inflate(R.layout.text_view_item, null);
		}
		TextView textTV = (TextView) convertView.findViewById(R.id.text_view_item);
		textTV.setText(dataSrc.get(position));
		return convertView;
	}
}

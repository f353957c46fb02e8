/*
 * Feeds a list of fields to a drop-down, one two-line row per field with the name above the
 * address. getItem returns the FieldBean and getItemId returns its id, so selection callbacks can
 * read the chosen field directly.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.FieldBean;

import java.util.ArrayList;

/**
 * 发起球赛时选择球场的下拉列表：球场名称和地址
 */
public class CMTVAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<FieldBean> dataSrc;

	public CMTVAdapter(Context context, ArrayList<FieldBean> data) {
		this.dataSrc = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// 球场列表请求返回之前调用方传的是null
		if (dataSrc == null) {
			// With a null list the widget sees zero rows and never asks getItem or getView for a
			// position.
			return 0;
		}
		return dataSrc.size();
	}

	/**
	 * 返回该行的FieldBean
	 */
	@Override
	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are reused without a holder, so the text view is looked up again on every bind.
			convertView = inflater.inflate(R.layout.text_view_item, null);
		}
		TextView textTV = (TextView) convertView.findViewById(R.id.text_view_item);
		FieldBean field = dataSrc.get(position);
		textTV.setText(field.getName() + "\n" + field.getAddress());
		return convertView;
	}
}

/*
 * Shows one personal-record row per PersonageGainsBean but binds no data. Each row is the inflated
 * layout as it stands, so only the list size matters.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misavo.basketball.R;
import com.misavo.beans.PersonageGainsBean;

import java.util.List;

/**
 * 个人战绩列表，每行是固定的战绩图
 */
public class PersonageGainsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PersonageGainsBean> dataSrc;

	public PersonageGainsAdapter(List<PersonageGainsBean> data, Context context) {
		this.dataSrc = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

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
		// A row is inflated only when none is offered for reuse; a reused row needs no rebinding
		// because every row is identical.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.get_member_personage_gains_info_adapter_item, null);
		}
		return convertView;
	}
}

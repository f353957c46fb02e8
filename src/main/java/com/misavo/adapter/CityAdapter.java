/*
 * Supplies a list with one plain TextView per CityBean, showing the city name, and reports each
 * row's id as the bean's own id rather than its position.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.beans.CityBean;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CityBean> dataSrc;// 數據源
	private CityBean mCity;

	public CityAdapter(Context context, ArrayList<CityBean> data) {
		this.mContext = context;
		dataSrc = data;
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

	@Override
	public CityBean getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// mCity is overwritten on every call, so it only holds the bean for the row currently
		// being built.
		mCity = dataSrc.get(position);
		View view = null;
		if (convertView == null) {
			view = new TextView(mContext);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setPadding(10, 5, 10, 5);
			
			((TextView) view).setTextSize(18);
			view.setLayoutParams(lp);
			// The tag holds the TextView itself, so a recycled row's tag is that same view and no
			// separate holder object is needed.
			view.setTag(view);
		} else {
			view = (View) convertView.getTag();
		}
		((TextView) view).setText(mCity.getName());

		return view;
	}

}

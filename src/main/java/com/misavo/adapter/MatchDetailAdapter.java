/*
 * Adapter over TvsBean items that inflates item_home_tv for each new row and pairs it with a
 * Holder kept in the row's tag. Recycled rows give back their existing Holder instead of creating
 * one. Item ids come from each bean's getId.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.TvsBean;

import java.util.ArrayList;

public class MatchDetailAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TvsBean> dataSrc;
	private LayoutInflater inflater;

	public MatchDetailAdapter(Context context, ArrayList<TvsBean> data) {
		this.mContext = context;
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
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {

		Holder holder;
		if (v == null) {
			// Inflating with a null parent means the inflater does not apply the layout params
			// from the row XML's root.
			v = inflater.inflate(R.layout.item_home_tv, null);
			holder = new Holder();
			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		return v;
	}

	/**
	 * Per-row view slots, stored in the row's tag when the row is first inflated.
	 */
	class Holder {
		public ImageView logoImage;// 队伍图标
		public TextView nameTv; // 队伍名称
		public TextView scoreTv;
		public TextView loseTv; // 负数
		public TextView countTv; // 积分
		public TextView winTv; // 胜数
		public TextView rankTv; // 排名
	}
}

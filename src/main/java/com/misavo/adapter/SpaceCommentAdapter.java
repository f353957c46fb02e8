/*
 * Lists comments from SpaceCommentBean items; each row shows user name, time and content text. A
 * row's child views are looked up once when it is inflated and cached in a Holder kept in its tag.
 * The data list is held by reference.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.SpaceCommentBean;

import java.util.ArrayList;

public class SpaceCommentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<SpaceCommentBean> dataSrc;
	
	public SpaceCommentAdapter(Context context, ArrayList<SpaceCommentBean> data) {
		this.mContext = context;
		this.dataSrc = data;
		inflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return dataSrc.size();
	}

	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	public long getItemId(int position) {
		// The row id is the bean's spaceId, so comments that share one spaceId also share an id.
		return dataSrc.get(position).getSpaceId();
	}
	
	
	class Holder{
		public TextView nameText;
		public TextView timeText;
		public TextView contentText;
	}
	
	public View getView(int index, View convertView, ViewGroup parent) {
		SpaceCommentBean bean = dataSrc.get(index);
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_space_comment,null);
			holder.nameText = (TextView) convertView.findViewById(R.id.space_comment_user_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.space_comment_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.space_comment_content);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		
		holder.nameText.setText(bean.getUserName());
		holder.timeText.setText(bean.getTime());
		// The content text comes from getCommon.
		holder.contentText.setText(bean.getCommon());
		
		return convertView;
	}
}

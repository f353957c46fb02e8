/*
 * Adapts a list of ReplysBean into the rows of a post's reply list, each row inflated from
 * time_line_comments_item. Each row shows one of two layouts held in one LinearLayout: a plain
 * comment ("sender: text") or a directed reply ("sender reply-to receiver: text").
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.ReplysBean;
import com.misavo.utils.StringUtil;
import com.misavo.utils.ViewHolder;

import java.util.List;

/**
 * 动态评论列表适配器
 * 
 */
public class TimeLineCommentsAdapter extends BaseAdapter {

	/**
	 * Holds the bean for the row being bound; getView overwrites it on every call.
	 */
	private ReplysBean replysBean;
	private Context mContext;
	private LayoutInflater inflater;
	private List<ReplysBean> mData;

	public TimeLineCommentsAdapter(Context mContext, List<ReplysBean> mData) {
		this.mContext = mContext;
		this.mData = mData;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are reused when convertView is given, so both layouts' visibility must be set on
		// every call, not only on inflate.
		replysBean = mData.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.time_line_comments_item,
					parent, false);
		}
		LinearLayout allLL = ViewHolder.get(convertView,
				R.id.time_line_commons_ll);
		// The to-id is turned into text before the check. When StringUtil.isEmpty reports it
		// empty, child 0, the single-name layout, is shown; otherwise child 1 shows sender and
		// receiver.
		if(StringUtil.isEmpty(replysBean.getToId()+"")){
			allLL.getChildAt(0).setVisibility(View.VISIBLE);
			allLL.getChildAt(1).setVisibility(View.GONE);
			TextView user_title_1 = ViewHolder.get(convertView, R.id.time_line_commons_user_title_1);
			TextView user_content_1 = ViewHolder.get(convertView, R.id.time_line_commons_user_content_1);
			user_title_1.setText(replysBean.getFromName());
			user_content_1.setText(replysBean.getReply());
		}else{
			allLL.getChildAt(0).setVisibility(View.GONE);
			allLL.getChildAt(1).setVisibility(View.VISIBLE);
			TextView user_title_2_1 = ViewHolder.get(convertView, R.id.time_line_commons_user_title_2_1);
			TextView user_title_2_2 = ViewHolder.get(convertView, R.id.time_line_commons_user_title_2_2);
			TextView user_content_2  = ViewHolder.get(convertView, R.id.time_line_commons_user_content_2);
			user_title_2_1.setText(replysBean.getFromName());
			// The colon goes after the receiver's name, so the row reads "sender receiver: text".
			user_title_2_2.setText(replysBean.getToName()+":");
			user_content_2.setText(replysBean.getReply());
		}

		return convertView;
	}

}

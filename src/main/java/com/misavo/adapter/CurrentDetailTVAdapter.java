/*
 * Builds rows from a list of CurrentDetailTVBean, caching each inflated row's child views in a
 * Holder kept as its tag. getView reads the bean for the position but writes nothing into the
 * row's views; it changes only layout. Row 5 gets extra top padding, and the passage label shows
 * on the last row alone.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.CurrentDetailTVBean;

import java.util.List;

/**
 * 当前比赛详情的adapter
 */
public class CurrentDetailTVAdapter extends BaseAdapter {

	private List<CurrentDetailTVBean> mListData;
	private CurrentDetailTVBean mCurrentDetailTVBean;
	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Unlike the other adapters, this constructor takes the list before the context.
	 */
	public CurrentDetailTVAdapter(List<CurrentDetailTVBean> list, Context context) {

		this.mListData = list;
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mCurrentDetailTVBean = mListData.get(position);

		Holder mHolder;
		if (convertView == null) {

			convertView = inflater
					.inflate(R.layout.current_detail_tv_item, null);
			mHolder = new Holder();

			mHolder.headA = (ImageView) convertView
					.findViewById(R.id.current_match_detail_head_img_a);
			mHolder.nameA = (TextView) convertView
					.findViewById(R.id.current_match_detail_name_tv_a);
			mHolder.numsA = (TextView) convertView
					.findViewById(R.id.current_match_detail_nums_tv_a);
			mHolder.scoreA = (TextView) convertView
					.findViewById(R.id.current_match_detail_score_tv_a);
			mHolder.timeA = (TextView) convertView
					.findViewById(R.id.current_match_detail_time_tv_a);

			mHolder.headB = (ImageView) convertView
					.findViewById(R.id.current_match_detail_head_img_b);
			mHolder.nameB = (TextView) convertView
					.findViewById(R.id.current_match_detail_name_tv_b);
			mHolder.numsB = (TextView) convertView
					.findViewById(R.id.current_match_detail_nums_tv_b);
			mHolder.scoreB = (TextView) convertView
					.findViewById(R.id.current_match_detail_score_tv_b);
			mHolder.timeB = (TextView) convertView
					.findViewById(R.id.current_match_detail_time_tv_b);

			mHolder.passage = (TextView) convertView
					.findViewById(R.id.current_match_detail_passage_tv);
			mHolder.item_ll = (LinearLayout)convertView.findViewById(R.id.current_match_detail_ll);

			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// The passage visibility and the padding are both reset first, because a recycled row may
		// still carry the values set for another position.
		mHolder.passage.setVisibility(View.VISIBLE);
		//初始化item增高
		mHolder.item_ll.setPadding(0, 0, 0, 0);
		//position为5的item增高
		if (position == 5) {
			mHolder.item_ll.setPadding(0, 150, 0, 0);
		}
		//不是最后一个item隐藏节数
		if (position != (mListData.size() - 1)) {
			mHolder.passage.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Holder {

		private ImageView headA;
		private TextView nameA;
		private TextView numsA;
		private TextView scoreA;
		private TextView timeA;

		private ImageView headB;
		private TextView nameB;
		private TextView numsB;
		private TextView scoreB;
		private TextView timeB;

		private TextView passage;// 第几节
		private LinearLayout item_ll;//整个item的布局
	}

}

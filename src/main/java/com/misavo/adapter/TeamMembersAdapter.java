/*
 * Read-only list of team members using the same row layout as MyTeamMembersAdapter: nickname,
 * type, height, weight and number, with views cached in a Holder. The numsTv constructor argument
 * is accepted but not stored. No tap handling or image loading happens here, so the avatar view
 * keeps whatever the layout shows.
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
import com.misavo.beans.TeamMembersBean;

import java.util.List;

public class TeamMembersAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TeamMembersBean> mListData;
	/**
	 * Scratch field overwritten at the start of every getView.
	 */
	private TeamMembersBean mTeamMembers;
	private Context mContext;

	public TeamMembersAdapter(Context mContext,
			List<TeamMembersBean> mListData, TextView numsTv) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		this.mListData = mListData;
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
		// The position is the row id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		mTeamMembers = mListData.get(position);
		final Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(R.layout.my_team_apdapter_item, null);
			mHolder.headImg = (ImageView) convertView
					.findViewById(R.id.team_member_item_img);
			mHolder.nickName = (TextView) convertView
					.findViewById(R.id.team_member_item_nick_name_tv);
			mHolder.type = (TextView) convertView
					.findViewById(R.id.team_member_item_type_tv);
			mHolder.height = (TextView) convertView
					.findViewById(R.id.team_member_item_height_tv);
			mHolder.weight = (TextView) convertView
					.findViewById(R.id.team_member_item_weight_tv);
			mHolder.numbers = (TextView) convertView
					.findViewById(R.id.team_member_item_numbers_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		mHolder.nickName.setText(mTeamMembers.getNickName());
		mHolder.type.setText(mTeamMembers.getType());
		mHolder.height.setText(mTeamMembers.getHeight());
		mHolder.weight.setText(mTeamMembers.getWeight());
		// The number is shown as given, so an empty value leaves the cell blank.
		mHolder.numbers.setText(mTeamMembers.getNumber());
		return convertView;
	}

	private class Holder {
		ImageView headImg;
		TextView nickName;
		TextView type;
		TextView height;
		TextView weight;
		TextView numbers;
	}

}

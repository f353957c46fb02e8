/*
 * Lists a team's matches from TeamMatchDetailBean items. Each row shows both team names, both
 * scores, the venue address and the time. Views are looked up once per inflated row and cached in
 * a Holder in the tag. The content text and the two logo views are found but not filled here, so
 * they show whatever the layout defines.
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
import com.misavo.beans.TeamMatchDetailBean;

import java.util.List;

public class TeamDetailMatchCountsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TeamMatchDetailBean> mListData;
	/**
	 * Scratch field reset at the top of every getView; it holds only the row currently being
	 * bound.
	 */
	private TeamMatchDetailBean mTeamMatchDetailBean;
	private Context mContext;

	public TeamDetailMatchCountsAdapter(List<TeamMatchDetailBean> mListData,
			Context mContext) {
		super();
		this.mListData = mListData;
		this.mContext = mContext;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mTeamMatchDetailBean = mListData.get(position);

		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(
					R.layout.tem_detail_matches_count_adapter_item, null);
			mHolder.myName = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_myname_tv);
			mHolder.myScore = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_myscore_tv);
			mHolder.myLogo = (ImageView) convertView
					.findViewById(R.id.team_detail_matche_counts_mylogo_img);
			mHolder.content = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_content_tv);
			mHolder.otherName = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_othername_tv);
			mHolder.otherScore = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_otherscore_tv);
			mHolder.otherlogo = (ImageView) convertView
					.findViewById(R.id.team_detail_matche_counts_otherlogo_img);
			mHolder.otherName = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_othername_tv);
			mHolder.address = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_address_tv);
			mHolder.time = (TextView) convertView
					.findViewById(R.id.team_detail_matche_counts_time_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Every bind rewrites these six fields, so a recycled row never keeps the previous match's
		// text.
		mHolder.myName.setText(mTeamMatchDetailBean.getMyTeamName());
		mHolder.myScore.setText(mTeamMatchDetailBean.getMyScore());
		mHolder.otherName.setText(mTeamMatchDetailBean.getOtherTeamName());
		mHolder.otherScore.setText(mTeamMatchDetailBean.getOtherScore());
		mHolder.address.setText(mTeamMatchDetailBean.getAddress());
		mHolder.time.setText(mTeamMatchDetailBean.getTime());

		return convertView;
	}

	private class Holder {
		TextView myName;
		TextView myScore;
		TextView content;
		TextView otherName;
		TextView otherScore;
		TextView address;
		TextView time;
		ImageView myLogo;
		ImageView otherlogo;
	}

}

/*
 * Fills a grid with the teams signed up for a match, each cell showing a logo and a name. A cell
 * is inflated once, its two views are cached in a Holder tag, and it is rebound on reuse. The logo
 * is fetched from BASE_URL plus the team's relative icon path, cached in memory and on disk.
 * ic_empty is shown while loading, for an empty path and on failure.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.MatchDetailTeamsBean;

import java.util.ArrayList;

/**
 * 杯赛详情里已报名球队的宫格：队标和队名
 */
public class MatchDetailTeamsGridAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MatchDetailTeamsBean> dataSrc;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MatchDetailTeamsGridAdapter(Context context,
			ArrayList<MatchDetailTeamsBean> data) {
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
		// The id is the position, so it changes whenever the list is reordered.
		return position;
	}

	class Holder {
		ImageView logoImg;
		TextView nameTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.match_detail_during_grid_item, null);
			holder = new Holder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.match_detail_during_grid_logo_img);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.match_detail_during_grid_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MatchDetailTeamsBean team = dataSrc.get(position);
		// Both the name and the logo are set on every bind, so a reused cell never keeps the
		// previous team's values.
		holder.nameTV.setText(team.getName());
		imageLoader.displayImage(Constants.Urls.BASE_URL + team.getIcon(),
				holder.logoImg, options);
		return convertView;
	}
}

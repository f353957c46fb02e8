/*
 * Shows a team's past games, one row per HistoryMatchesBean, with both teams' logos, names and
 * scores plus the venue, type and time. getView follows the holder pattern: views are found once
 * per inflated row and kept in a Holder tag. Every field is overwritten on each bind, so recycled
 * rows carry nothing over. Each of the two logos is requested separately from BASE_URL plus that
 * team's icon path. These images use the loader's default bitmap config.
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
import com.misavo.beans.HistoryMatchesBean;

import java.util.List;

/**
 * 球队的历史比赛：双方队标、队名、比分，球场、类型、时间
 */
public class HistoryMatchesAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<HistoryMatchesBean> dataSrc;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	/**
	 * The list is kept by reference, so callers that change it must call notifyDataSetChanged.
	 */
	public HistoryMatchesAdapter(List<HistoryMatchesBean> data, Context context) {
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

	/**
	 * Cached views of one row; the holder lives in the row's tag for as long as the view is
	 * recycled.
	 */
	class Holder {
		ImageView oneImg;
		TextView oneNameTV;
		TextView oneScoreTV;
		ImageView twoImg;
		TextView twoNameTV;
		TextView twoScoreTV;
		TextView addressTV;
		TextView typeTV;
		TextView timeTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_team_matches_history_item, null);
			holder = new Holder();
			holder.oneNameTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_one_name_tv);
			holder.oneImg = (ImageView) convertView
					.findViewById(R.id.matches_hostory_one_img);
			holder.oneScoreTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_one_bifen_tv);
			holder.twoScoreTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_two_bifen_tv);
			holder.twoImg = (ImageView) convertView
					.findViewById(R.id.matches_hostory_two_img);
			holder.twoNameTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_two_name_tv);
			holder.addressTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_address_tv);
			holder.typeTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_type_tv);
			holder.timeTV = (TextView) convertView
					.findViewById(R.id.matches_hostory_datatime_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		HistoryMatchesBean match = dataSrc.get(position);
		holder.oneNameTV.setText(match.getTeamOneName());
		holder.twoNameTV.setText(match.getTeamTwoName());
		// Prefixing "" turns the score into a string. If the getter returns an int, passing it
		// bare would make setText treat it as a string resource id.
		holder.oneScoreTV.setText("" + match.getScoreOne());
		holder.twoScoreTV.setText("" + match.getScoreTwo());
		holder.addressTV.setText(match.getSpaceName());
		holder.typeTV.setText(match.getType());
		holder.timeTV.setText(match.getTime());
		// Display requests are keyed to the ImageView, so a reused row's earlier logo request is
		// replaced rather than landing on the wrong match.
		imageLoader.displayImage(Constants.Urls.BASE_URL + match.getTeamOneIcon(),
				holder.oneImg, options);
		imageLoader.displayImage(Constants.Urls.BASE_URL + match.getTeamTwoIcon(),
				holder.twoImg, options);
		return convertView;
	}
}

/*
 * Feeds a drop-down list of opponent teams with one row per Date2MatchBean. Each row shows that
 * bean's team-one logo and team-one name. The adapter keeps the caller's list by reference, so
 * rows reflect its contents whenever the list view asks. A row view is inflated once, its two
 * children are cached in a Holder set as the view's tag, and recycled rows only rebind the text
 * and image.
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
import com.misavo.beans.Date2MatchBean;

import java.util.ArrayList;

/**
 * 发起球赛时选择对手球队的下拉列表：队标和队名
 */
public class SelectTeamAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Date2MatchBean> dataSrc;

	/**
	 * Shared singleton loader. The options show ic_empty while loading, for an empty path and on
	 * failure, and cache decoded images both in memory and on disk.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public SelectTeamAdapter(Context context, ArrayList<Date2MatchBean> data) {
		this.dataSrc = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

	/**
	 * 返回该行的Date2MatchBean
	 */
	@Override
	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index is used as the id, so ids follow positions rather than particular teams.
		return position;
	}

	class Holder {
		ImageView logoImg;
		TextView nameTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means the list has no row to recycle, so one is inflated and its
		// children are looked up once; otherwise the Holder stored in the tag is reused without
		// calling findViewById again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_team_item, null);
			holder = new Holder();
			holder.logoImg = (ImageView) convertView
					.findViewById(R.id.select_team_logo_img);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.select_team_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Date2MatchBean team = dataSrc.get(position);
		holder.nameTV.setText(team.getTeamOneName());
		// The bean holds a server-relative icon path, so BASE_URL is prefixed to build the full
		// image address.
		imageLoader.displayImage(Constants.Urls.BASE_URL + team.getTeamOneIcon(),
				holder.logoImg, options);
		return convertView;
	}
}

/*
 * Backs a list of scheduled games between two teams, one row per DateMatchBean. getView inflates
 * or reuses an item_date_match row and fills in the date, time, venue, type and both team names.
 * It loads both team logos through the shared ImageLoader and sets up three taps: either team
 * block stores the chosen team in preferences and opens ActivityMyTeam, and the venue opens
 * ActivityDetailField. The item list is held by reference, so changes the caller makes to it
 * appear once the adapter is notified.
 */
package com.misavo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.ActivityDetailField;
import com.misavo.basketball.R;
import com.misavo.basketball.UserInfoCenter.ActivityMyTeam;
import com.misavo.beans.Constants;
import com.misavo.beans.DateMatchBean;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.ViewHolder;
import com.misavo.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DateMatchAdapter extends BaseAdapter {

	/**
	 * Every getView call overwrites this, so it only holds the row being bound. The click handlers
	 * read dataSrc.get(index) instead, because by the time of a tap this field points at whichever
	 * row was bound last.
	 */
	private DateMatchBean mDateMatchBean;
	private Context mContext;
	private ArrayList<DateMatchBean> dataSrc;
	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both logo loads use these options: ic_empty shows while loading, for an empty URI and on
	 * failure. RGB_565 drops the alpha channel to use half the memory of ARGB_8888 per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public DateMatchAdapter(Context context, ArrayList<DateMatchBean> data) {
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
		// Row ids come from the bean, so the list's item ids follow the data rather than the
		// position.
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {

		mDateMatchBean = dataSrc.get(index);

		// A recycled row is reused when one is given, and ViewHolder.get below does the view
		// lookups on either path.
		if (v == null) {
			v = inflater.inflate(R.layout.item_date_match, null);
		}
		
		TextView year = ViewHolder.get(v, R.id.date_year);
		TextView date = ViewHolder.get(v, R.id.date_date);
		TextView time = ViewHolder.get(v, R.id.date_time);
		TextView space = ViewHolder.get(v, R.id.date_area);
		TextView teamOneName = ViewHolder.get(v, R.id.date_team1_name);
		TextView type = ViewHolder.get(v, R.id.date_type);
		TextView teamTwoName = ViewHolder.get(v, R.id.tv_team2_name);
		CircleImageView teamOneLogo = ViewHolder.get(v, R.id.date_team1_logo);
		CircleImageView teamTwoLogo = ViewHolder.get(v, R.id.date_team2_logo);
		LinearLayout teamLeft = ViewHolder.get(v, R.id.date_team_left);
		LinearLayout teamRight = ViewHolder.get(v, R.id.date_team_right);
		
		// The time text is split on spaces into date and clock parts, and the date part is split
		// on '-' if it has one, otherwise on '/'. For "YYYY-MM-DD hh:mm" this gives year "YYYY"
		// (the first four characters), date "MM/DD" and time "hh:mm". The three date fields are
		// set only when a clock part follows the space.
		String[] arrDataTime = mDateMatchBean.getTime().split(" ");
		String[] dataArr ;
		if (arrDataTime[0].contains("-")) {
			dataArr = arrDataTime[0].split("-");
		}else {
			dataArr = arrDataTime[0].split("/");
		}
		if (arrDataTime.length > 1) {
			time.setText(arrDataTime[1]);
			year.setText(arrDataTime[0].substring(0, 4));
			date.setText(dataArr[1]+"/"+dataArr[2]);
		}
		space.setText(mDateMatchBean.getSpaceName());
		teamOneName.setText(mDateMatchBean.getTeamOneName());
		type.setText(mDateMatchBean.getType());
		teamTwoName.setText(mDateMatchBean.getTeamTwoName());
		// Logo paths are relative and get BASE_URL in front. Each load gets a new listener, but
		// all listeners share one static list of displayed URIs.
		imageLoader.displayImage(Constants.Urls.BASE_URL + mDateMatchBean.getTeamOneIcon(),
				teamOneLogo, options, new AnimateFirstDisplayListener());
		imageLoader.displayImage(Constants.Urls.BASE_URL + mDateMatchBean.getTeamTwoIcon(),
				teamTwoLogo, options, new AnimateFirstDisplayListener());


		// Preferences carry the hand-off to ActivityMyTeam. The flag is false only when the tapped
		// team's id equals the stored own-team id, which reads as -1 when none is stored. The team
		// id is then written, and both writes happen before startActivity so the new screen can
		// read them. Because index is final and captured, each listener keeps its own row.
		teamLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataSrc.get(index).getTeamOneId() == PreferenceUtils.getPrefInt(mContext, Constants.Info.MyTeamId_key, -1)) {
					PreferenceUtils.setPrefBoolean(mContext, Constants.Info.IsOtherTeamsKey, false);
				}else {
					PreferenceUtils.setPrefBoolean(mContext, Constants.Info.IsOtherTeamsKey, true);
				}
				PreferenceUtils.setPrefInt(mContext,Constants.Info.TeamId_key, dataSrc.get(index).getTeamOneId());
				mContext.startActivity(new Intent(mContext, ActivityMyTeam.class));
			}
		});
		// Same hand-off as the left block, using the second team's id.
		teamRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dataSrc.get(index).getTeamTwoId() == PreferenceUtils.getPrefInt(mContext, Constants.Info.MyTeamId_key, -1)) {
					PreferenceUtils.setPrefBoolean(mContext, Constants.Info.IsOtherTeamsKey, false);
				}else {
					PreferenceUtils.setPrefBoolean(mContext, Constants.Info.IsOtherTeamsKey, true);
				}
				PreferenceUtils.setPrefInt(mContext,Constants.Info.TeamId_key, dataSrc.get(index).getTeamTwoId());
				mContext.startActivity(new Intent(mContext, ActivityMyTeam.class));
			}
		});
		// The venue id goes to ActivityDetailField as the "id" extra rather than through
		// preferences.
		space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ActivityDetailField.class);
				intent.putExtra("id",dataSrc.get(index).getSpaceId() );
				mContext.startActivity(intent);
			}
		});
		
		return v;
	}

	/**
	 * Fades a logo in only the first time its URI finishes loading with a bitmap. The static
	 * synchronized list keeps every such URI for the life of the class and is shared by all
	 * instances, so a later load of the same URI, for example after scrolling back, shows without
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms, and the URI is recorded so the next load of it skips
					// the animation.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

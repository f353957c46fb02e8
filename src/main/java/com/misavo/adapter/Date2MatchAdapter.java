/*
 * Lists match offers, one Date2MatchBean per row, showing the date split into year, day and time
 * fields, the venue, the match type, the first team's name and its logo. getView parses the bean's
 * time string to fill the three date labels. It loads the logo through the ImageLoader singleton,
 * fading each URI in once. It also attaches a click handler that opens ActivityChallengeMatch with
 * the bean, but only when a team id is stored in preferences.
 */
package com.misavo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.misavo.basketball.ActivityChallengeMatch;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.Date2MatchBean;
import com.misavo.utils.CommUtils;
import com.misavo.utils.PreferenceUtils;
import com.misavo.utils.ViewHolder;
import com.misavo.widgets.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Date2MatchAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<Date2MatchBean> dataSrc;
	/**
	 * Set to the current position's bean on each getView call; the click handler does not use it
	 * and reads from dataSrc instead.
	 */
	private Date2MatchBean mDate2MatchBean;

	/**
	 * RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888, which suits
	 * opaque logos.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)// 加载时显示的图像
			.showImageForEmptyUri(R.drawable.ic_empty)// url为空时显示的图片
			.showImageOnFail(R.drawable.ic_empty)// 加载失败时显示的图片
			.cacheInMemory(true)// 是否缓存到内存
			.cacheOnDisc(true)// 是否缓存到SD卡?
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置bitmap的压缩格式和内存消耗
			.build();

	/**
	 * dataSrc is kept by reference; after changing it, call notifyDataSetChanged so the list picks
	 * up the new size and items.
	 */
	public Date2MatchAdapter(Context context, ArrayList<Date2MatchBean> dataSrc) {
		this.mContext = context;
		this.dataSrc = dataSrc;
		this.inflater = LayoutInflater.from(context);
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		mDate2MatchBean = dataSrc.get(position);
		// No holder is tagged here; each child view below is fetched through ViewHolder.get by its
		// id on every call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_date2_match, null);
		TextView year = ViewHolder.get(convertView, R.id.date_year);
		TextView date = ViewHolder.get(convertView, R.id.date_date);
		TextView time = ViewHolder.get(convertView, R.id.date_time);
		TextView spaceName = ViewHolder.get(convertView,
				R.id.date_address);
		TextView type = ViewHolder.get(convertView, R.id.date_type);
		TextView teamName = ViewHolder.get(convertView,
				R.id.date_team_name);

		TextView status = ViewHolder.get(convertView,
				R.id.date_team_statues);
		TextView distance = ViewHolder.get(convertView,R.id.date_team_disteance);

		CircleImageView teamLogo = ViewHolder.get(
				convertView, R.id.date_team_logo);
		LinearLayout challenge = ViewHolder.get(convertView,
				R.id.date_team_challenge_ll);

		// time is "date time", date separated by "-" or "/"
		String[] arrDataTime = mDate2MatchBean.getTime().split(" ");
		String[] dataArr;
		// Only the date part decides the separator: a dash-separated date is split on "-", and
		// anything else is split on "/".
		if (arrDataTime[0].contains("-")) {
			dataArr = arrDataTime[0].split("-");
		} else
			dataArr = arrDataTime[0].split("/");
		// For a value shaped "yyyy-MM-dd HH:mm", time shows HH:mm, year shows the first four
		// characters and date shows MM/dd. With no space in the value, none of the three labels is
		// set in this call. When a space is present, the date part must have at least four
		// characters and three separated fields, or substring or dataArr[2] throws.
		if (arrDataTime.length > 1) {
			time.setText(arrDataTime[1]);
			year.setText(arrDataTime[0].substring(0, 4));
			date.setText(dataArr[1] + "/" + dataArr[2]);
		}

		spaceName.setText(mDate2MatchBean.getSpaceName());
		type.setText(mDate2MatchBean.getType());
		teamName.setText(mDate2MatchBean.getTeamOneName());

		// The logo URL is BASE_URL plus the first team's icon path; RGB_565 and the cache settings
		// from options apply.
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mDate2MatchBean.getTeamOneIcon(), teamLogo, options,
				new AnimateFirstDisplayListener());
		// GONE removes the distance label from the layout entirely, so it takes no space in the
		// row.
		distance.setVisibility(View.GONE);
		// A new listener is attached on every bind, replacing the one left by the row's previous
		// position. It captures the final position, not the bean.
		challenge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the fallback when no team id is stored. Any value above zero counts as
				// having a team; otherwise the toast says no team has been created.
				if (PreferenceUtils.getPrefInt(mContext,
						Constants.Info.TeamId_key, -1) > 0) {
					Intent i = new Intent(mContext, ActivityChallengeMatch.class);
					Bundle bundle = new Bundle();
					// Date2MatchBean is Serializable. The bean is read at click
					// time, so it reflects dataSrc at that moment.
					bundle.putSerializable("mDate2MatchBean",
							dataSrc.get(position));
					i.putExtras(bundle);
					mContext.startActivity(i);
				} else
					CommUtils.showToast(mContext, "您未建立球队！");
			}
		});
		return convertView;
	}

	/**
	 * The static displayedImages list is shared by every listener this adapter creates, across all
	 * rows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
		}

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in over 500 ms only on its first successful load; once it is in the
				// list, later loads skip the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

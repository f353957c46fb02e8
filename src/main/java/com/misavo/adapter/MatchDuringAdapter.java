/*
 * Binds a list of AllLiveBean records to rows of the item_home_tv layout. getView reuses recycled
 * rows through a Holder stored as the row's tag and fills its text views from the bean at the
 * requested position. It also asks the shared ImageLoader singleton to fetch both team logos from
 * Constants.Urls.BASE_URL plus each icon path. A static list of URIs makes each logo fade in only
 * on its first successful load. The adapter keeps the caller's list by reference, so changes to
 * that list show up once the view is refreshed.
 */
package com.misavo.adapter;

import com.misavo.beans.Constants;
import android.content.Context;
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
import com.misavo.basketball.R;
import com.misavo.beans.AllLiveBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MatchDuringAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied; getCount, getItem and getView read it directly, so it must
	 * not be null.
	 */
	private ArrayList<AllLiveBean> dataSrc;
	private Context mContext;
	/**
	 * Bean of the row being bound right now; it is overwritten on every getView call and only has
	 * meaning inside that call.
	 */
	private AllLiveBean mAllLiveBean;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MatchDuringAdapter(Context context, ArrayList<AllLiveBean> data) {
		super();
		mContext = context;
		this.dataSrc = data;
		this.inflater = LayoutInflater.from(mContext);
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
		// Uses the bean's own id rather than the position, so an id follows its record if the list
		// is reordered.
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		mAllLiveBean = dataSrc.get(position);
		// A null convertView means no recycled row is available, so one is inflated and its child
		// views are looked up once. They are kept in a Holder tag so later reuse skips
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_tv, null);
			holder = new Holder();
			holder.all_live_name = (TextView) convertView
					.findViewById(R.id.all_live_name);
			holder.all_live_date = (TextView) convertView
					.findViewById(R.id.all_live_date);
			holder.all_live_time = (TextView) convertView
					.findViewById(R.id.all_live_time);
			holder.all_live_address = (TextView) convertView
					.findViewById(R.id.all_live_address);
			holder.all_live_team1_name = (TextView) convertView
					.findViewById(R.id.all_live_team1_name);
			holder.all_live_team2_name = (TextView) convertView
					.findViewById(R.id.all_live_team2_name);
			holder.all_live_team1_score = (TextView) convertView
					.findViewById(R.id.all_live_team1_score);
			holder.all_live_team2_score = (TextView) convertView
					.findViewById(R.id.all_live_team2_score);
			holder.all_live_state = (TextView) convertView
					.findViewById(R.id.all_live_state);

			holder.all_live_team1_logo = (ImageView) convertView
					.findViewById(R.id.all_live_team1_logo);
			holder.all_live_team2_logo = (ImageView) convertView
					.findViewById(R.id.all_live_team2_logo);

			// 赛况竖线背景
			holder.statusIngLL = (LinearLayout) convertView
					.findViewById(R.id.all_live_status_bg_ll);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Both logos are requested on every bind, recycled rows included, so each ImageView is
		// pointed at this row's URL. A new listener is made each time, but all of them share the
		// static URI list.
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mAllLiveBean.getTeamOneIcon(), holder.all_live_team1_logo,
				new AnimateFirstDisplayListener());
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mAllLiveBean.getTeamTwoIcon(), holder.all_live_team2_logo,
				new AnimateFirstDisplayListener());

		holder.all_live_name.setText(mAllLiveBean.getName());
		// The time string must contain a space. The token before it goes to the date view and the
		// next token to the time view, so "yyyy-MM-dd HH:mm" gives "yyyy-MM-dd" and "HH:mm". With
		// no space, index 1 throws ArrayIndexOutOfBoundsException.
		holder.all_live_date.setText(mAllLiveBean.getTime()
				.split(" ")[0]);
		holder.all_live_time.setText(mAllLiveBean.getTime()
				.split(" ")[1]);
		holder.all_live_address.setText(mAllLiveBean.getAddress()
				+ mAllLiveBean.getSpaceName());
		holder.all_live_team1_name.setText(mAllLiveBean.getTeamOneName());
		holder.all_live_team2_name.setText(mAllLiveBean.getTeamTwoName());
		// Appending an empty string hands setText a CharSequence; an int passed directly would be
		// read as a string resource id.
		holder.all_live_team1_score.setText(mAllLiveBean.getScoreOne() + "");
		holder.all_live_team2_score.setText(mAllLiveBean.getScoreTwo() + "");
		//赛事状态未开始，进行中，已结束
		holder.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_going);
		// The going background is applied first and then replaced for not started (0) and finished
		// (2). A recycled row therefore never keeps the previous bean's background, and state 1
		// keeps the going one.
		if (mAllLiveBean.getState()==0) {
			holder.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_end);
			holder.all_live_state.setText("比赛未开始");
		} else if (mAllLiveBean.getState()==1) {
			holder.all_live_state.setText("比赛进行中");
		} else if (mAllLiveBean.getState()==2) {
			holder.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_end);
			holder.all_live_state.setText("比赛已结束");
		}
		return convertView;
	}

	/**
	 * Caches one row's child views; it is attached with setTag when the row is inflated and read
	 * back when the row is recycled.
	 */
	class Holder {

		public TextView all_live_date;
		public TextView all_live_name;
		public TextView all_live_time;
		public ImageView all_live_team1_logo;
		public TextView all_live_team1_name;
		public TextView all_live_team1_score;
		public ImageView all_live_team2_logo;
		public TextView all_live_team2_name;
		public TextView all_live_team2_score;
		public TextView all_live_state;
		public TextView all_live_address;
		private LinearLayout statusIngLL;

	}

	/**
	 * Fades a logo in over 500 ms the first time its URI finishes loading. displayedImages is
	 * static, so it is shared by every listener of this class, lives for the process and grows by
	 * one entry per distinct URI.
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
			// A null bitmap gets no animation. After a linear contains check, the URI is recorded
			// so later binds of the same logo show it without fading.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}

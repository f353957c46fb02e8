/*
 * Feeds a list view with one row per live game from the caller's ArrayList, which the adapter
 * keeps by reference, so count and contents follow that list. getView inflates a row once, caches
 * its child views in a Holder stored as the row's tag, and on every call rebinds the row to the
 * bean at that index. The row gets two team logos loaded asynchronously through the shared
 * ImageLoader, names, split date and time, venue, scores, and a state label with a matching
 * background.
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.R;
import com.misavo.beans.AllLiveBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TvAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<AllLiveBean> dataSrc;
	/**
	 * Holds the bean of the row most recently bound by getView; it is overwritten on each call and
	 * only read within that call.
	 */
	private AllLiveBean mAllLiveBean;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One option set for both logos: ic_empty shows while loading, for an empty URI and on
	 * failure. Bitmaps are cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel),
	 * and downsampled by a whole-number factor.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	public TvAdapter(Context context, ArrayList<AllLiveBean> data) {
		this.mContext = context;
		this.dataSrc = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.dataSrc.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataSrc.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the bean's own id, not from the position.
		return this.dataSrc.get(position).getId();
	}

	@Override
	public View getView(int index, View v, ViewGroup parent) {
		Holder hold;
		mAllLiveBean = dataSrc.get(index);
		// A null view means no recycled row is available, so the layout is inflated and its
		// children are looked up once; recycled rows reuse the Holder from their tag.
		if (v == null) {
			// No parent is passed, so the new row is not attached here; the list view attaches the
			// returned view itself.
			v = this.inflater.inflate(R.layout.item_home_tv, null);
			hold = new Holder();
			hold.all_live_name = (TextView) v.findViewById(R.id.all_live_name);
			hold.all_live_date = (TextView) v.findViewById(R.id.all_live_date);
			hold.all_live_time = (TextView) v.findViewById(R.id.all_live_time);
			hold.all_live_address = (TextView) v
					.findViewById(R.id.all_live_address);
			hold.all_live_team1_name = (TextView) v
					.findViewById(R.id.all_live_team1_name);
			hold.all_live_team2_name = (TextView) v
					.findViewById(R.id.all_live_team2_name);
			hold.all_live_team1_score = (TextView) v
					.findViewById(R.id.all_live_team1_score);
			hold.all_live_team2_score = (TextView) v
					.findViewById(R.id.all_live_team2_score);
			hold.all_live_state = (TextView) v.findViewById(R.id.all_live_state);
			hold.all_live_team1_logo = (ImageView) v
					.findViewById(R.id.all_live_team1_logo);
			hold.all_live_team2_logo = (ImageView) v
					.findViewById(R.id.all_live_team2_logo);

			hold.statusIngLL = (LinearLayout) v
					.findViewById(R.id.all_live_status_bg_ll);
			v.setTag(hold);
		} else {
			hold = (Holder) v.getTag();
		}

		// Each logo URL is the base URL followed by the bean's icon path; a new listener per call
		// still shares one static list of already shown URIs.
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mAllLiveBean.getTeamOneIcon(), hold.all_live_team1_logo,
				options, new AnimateFirstDisplayListener());
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mAllLiveBean.getTeamTwoIcon(), hold.all_live_team2_logo,
				options, new AnimateFirstDisplayListener());
		hold.all_live_name.setText(mAllLiveBean.getName());
		// The time value must contain a space: the text before the first space becomes the date
		// and the text after it the time. With no space, index 1 throws
		// ArrayIndexOutOfBoundsException. With two or more spaces, anything after the second is
		// dropped.
		hold.all_live_date.setText(mAllLiveBean.getTime().split(" ")[0]);
		hold.all_live_time.setText(mAllLiveBean.getTime().split(" ")[1]);
		hold.all_live_address.setText(mAllLiveBean.getAddress());
		hold.all_live_team1_name.setText(mAllLiveBean.getTeamOneName());
		hold.all_live_team2_name.setText(mAllLiveBean.getTeamTwoName());
		// Appending an empty string turns the score into a String. A score of 78 shows as "78"
		// rather than being handed to an int overload of setText.
		hold.all_live_team1_score.setText(mAllLiveBean.getScoreOne() + "");
		hold.all_live_team2_score.setText(mAllLiveBean.getScoreTwo() + "");
		// The in-progress background is set first so a recycled row starts from it; states 0 and 2
		// then replace it, and state 1 keeps it.
		hold.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_going);

		if (mAllLiveBean.getState() == 0) {// 未开始
			hold.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_end);
			hold.all_live_state.setText("比赛未开始");
		} else if (mAllLiveBean.getState() == 1) {// 进行中
			hold.all_live_state.setText("比赛进行中");
		} else if (mAllLiveBean.getState() == 2) {// 已结束
			hold.statusIngLL.setBackgroundResource(R.drawable.bg_home_tv_end);
			hold.all_live_state.setText("比赛已结束");
		}

		return v;
	}

	/**
	 * Fades an image in for 500 ms only the first time its URI finishes loading with a bitmap;
	 * later loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener of this class shares it and loader callbacks
		 * on different threads can read and add safely; entries are only ever added.
		 */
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
			// A null bitmap skips both the animation and the record, so that URI can still fade in
			// on a later successful load.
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

	/**
	 * Cached child views of one row, stored as the row's tag so findViewById runs only when a row
	 * is first inflated.
	 */
	class Holder {
		private LinearLayout statusIngLL;// 比赛状态背景
		public TextView all_live_name;// 比赛名称
		public TextView all_live_date;// 比赛日期
		public TextView all_live_time;// 比赛时间
		public TextView all_live_address;// 比赛场地
		public TextView all_live_team1_name; // 队一名称
		public TextView all_live_team2_name;// 队二名称
		public TextView all_live_team1_score;// 队一比分
		public TextView all_live_team2_score;// 队二比分
		public TextView all_live_state;// 比赛状态
		public ImageView all_live_team1_logo; // 队一图标
		public ImageView all_live_team2_logo;// 队二图标
	}
}

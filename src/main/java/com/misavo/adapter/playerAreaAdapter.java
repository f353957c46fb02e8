/*
 * Feeds a list view with one row per player from the caller's list, which is kept by reference.
 * getView inflates a row only when no recycled view is given, keeps its children in a Holder tag,
 * and rebinds every field on each call. Each row gets an avatar loaded through the shared
 * ImageLoader, name, position and signature, plus a background chosen by sex.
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
import com.misavo.beans.PlayerAreaBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class playerAreaAdapter extends BaseAdapter {
	/**
	 * Bean of the row being bound, overwritten at the start of each getView call.
	 */
	private PlayerAreaBean mPlayerAreaBean;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Same placeholder, caching and RGB_565 settings as the game list, but without a scale type,
	 * so the library's default scaling applies.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private Context mContext;
	private LayoutInflater inflater;
	private List<PlayerAreaBean> mListData;

	public playerAreaAdapter(Context mContext, List<PlayerAreaBean> mListData) {
		super();
		this.mContext = mContext;
		this.mListData = mListData;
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

		// The position itself serves as the id, so ids describe places in the list, not particular
		// players.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder mHolder;
		// The bean is read before the row is prepared, so an index outside the list throws here.
		mPlayerAreaBean = mListData.get(position);
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(
					R.layout.fragment_frends_adapter_item, null);
			mHolder.headImg = (ImageView) convertView
					.findViewById(R.id.fragment_frends_head_img);
			mHolder.nameTV = (TextView) convertView
					.findViewById(R.id.fragment_frends_name_tv);
			mHolder.typeTV = (TextView) convertView
					.findViewById(R.id.fragment_frends_type_tv);
			mHolder.contentTV = (TextView) convertView
					.findViewById(R.id.fragment_frends_content_tv);
			mHolder.timeTV = (TextView) convertView
					.findViewById(R.id.fragment_frends_time_tv);
			mHolder.distanceTV = (TextView) convertView
					.findViewById(R.id.fragment_frends_distance_tv);
			mHolder.sexBg = (LinearLayout) convertView
					.findViewById(R.id.fragment_frends_sex_bg_ll);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// getSex must not be null. Only the exact string "女" picks team_member_nv; any other
		// value, including an empty string, gets team_member_nan.
		if (mPlayerAreaBean.getSex().equals("女")) {
			mHolder.sexBg.setBackgroundResource(R.drawable.team_member_nv);
		} else {
			mHolder.sexBg.setBackgroundResource(R.drawable.team_member_nan);
		}
		// The avatar URL is the base URL followed by the bean's icon path. Placeholders come from
		// options, and the listener decides whether to fade in.
		imageLoader.displayImage(Constants.Urls.BASE_URL
				+ mPlayerAreaBean.getIcon(),
				mHolder.headImg, options, new AnimateFirstDisplayListener());

		mHolder.nameTV.setText(mPlayerAreaBean.getName());
		mHolder.typeTV.setText(mPlayerAreaBean.getPosition());
		mHolder.contentTV.setText(mPlayerAreaBean.getSignature());
		// Time and distance are cleared on every bind so a recycled row never shows text left from
		// an earlier player.
		mHolder.timeTV.setText("");
		mHolder.distanceTV.setText("");

		return convertView;
	}

	/**
	 * Own copy of the fade-in listener. Its static list is separate from the game list's, so a URI
	 * already faded there still fades once here.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Shared by all listeners of this class and synchronized for callbacks from loader
		 * threads; URIs are added and never removed.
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
			// Only a non-null bitmap triggers the 500 ms fade, and only on that URI's first
			// successful load.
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
	 * Child views of one inflated row, looked up once and reused while the row is recycled.
	 */
	private class Holder {
		ImageView headImg;
		TextView nameTV;
		TextView typeTV;
		TextView contentTV;
		TextView timeTV;
		TextView distanceTV;
		LinearLayout sexBg;

	}
}

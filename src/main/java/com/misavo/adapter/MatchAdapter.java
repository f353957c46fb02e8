/*
 * Shows cups as full-width banner images, one per CupListBean. Each row is an ImageView built in
 * code, 100 dp converted to pixels tall, with the image stretched to fit, loaded from BASE_URL
 * plus the bean's icon path. Images go through the shared ImageLoader and fade in only on the
 * first successful load of each URL.
 */
package com.misavo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.CupListBean;
import com.misavo.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MatchAdapter extends BaseAdapter {

	/**
	 * Holds only the row being bound, since each getView call overwrites it.
	 */
	private CupListBean mCupListBean;
	private Context mContext;
	private ArrayList<CupListBean> dataSrc;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MatchAdapter(Context context, ArrayList<CupListBean> data) {
		this.mContext = context;
		this.dataSrc = data;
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
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {

		mCupListBean = dataSrc.get(index);
		View item;

		if (v == null) {
			item = new ImageView(mContext);
			// Uses the list's own params type because the row is a direct list child; the width is
			// the stored screen width.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(Constants.Screen.width, DisplayUtil.dip2px(mContext, 100));
			((ImageView) item).setScaleType(ImageView.ScaleType.FIT_XY);
			// FIT_XY stretches the icon over the whole cell regardless of aspect ratio, and the
			// padding is in raw pixels.
			item.setPadding(10, 5, 10, 5);
			item.setLayoutParams(params);
			// The view is its own tag, so the else branch gets back the same recycled ImageView.
			item.setTag(item);
		} else {
			item = (View) v.getTag();
		}
		imageLoader.displayImage(Constants.Urls.BASE_URL + mCupListBean.getIcon(),
				  (ImageView)item, options, new AnimateFirstDisplayListener());

		return item;
	}

	/**
	 * Fades a banner in only on its URI's first successful load, tracked in a static list private
	 * to this class.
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
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}

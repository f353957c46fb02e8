/*
 * Backs a grid of local picture file paths, with each cell a square ImageView built in code inside
 * a LinearLayout. When the list holds a "noPath" entry, the cells shift by one so each shows the
 * path after it. The last cell then becomes an add button that opens ScanMainActivity while the
 * list has fewer than 10 entries. Without that entry, each cell shows its own path. Tapping a
 * picture opens SpaceImageDetailActivity with the path, position and the cell's on-screen bounds,
 * and both kinds of tap set the static Constants.ScanSelectImg.viewLargeImg flag first.
 */
package com.misavo.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.R;
import com.misavo.basketball.SpaceImageDetailActivity;
import com.misavo.beans.Constants;
import com.misavo.utils.DisplayUtil;
import com.misavo.widgets.imagescan.ScanMainActivity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class DynamicGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> dataSrc;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public DynamicGridAdapter(Context context, List<String> data) {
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
		// Positions serve as ids because the items are plain path strings.
		return position;
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {
		ImageView imgView;
		if (v == null) {
			imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.CENTER);
			LinearLayout ll = new LinearLayout(mContext);
			ll.addView(imgView);
			// Each side of the square cell is one third of the screen width minus dip2px(mContext,
			// 100). With a screen width of 1080 and a dip2px result of 300, each side is 260
			// pixels. The margins are raw pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((Constants.Screen.width-DisplayUtil.dip2px(mContext, 100)) / 3, (Constants.Screen.width-DisplayUtil.dip2px(mContext, 100)) / 3);
			params.setMargins(0, 5, 5, 5);
			imgView.setLayoutParams(params);
			v = ll;
		} else {
			LinearLayout ll = (LinearLayout)v;
			imgView = (ImageView)ll.getChildAt(0);
			// A recycled cell may still carry the listener of its old position, and the add branch
			// sets none when the list has 10 or more entries, so the old listener is cleared
			// first.
			imgView.setOnClickListener(null);
		}

		if (dataSrc.contains("noPath")) {
			if (dataSrc.size() > 1 && dataSrc.get(index).equals("noPath")) {
				imageLoader.displayImage("file://" + dataSrc.get(index + 1),
						imgView, options, new AnimateFirstDisplayListener());
				// Passing index makes the detail screen receive dataSrc.get(index + 1), the same
				// path this cell shows.
				viewLargeImgOnClick(index, imgView);
			} else if (index < dataSrc.size() - 1
					&& !dataSrc.get(index).equals("noPath")) {
				imageLoader.displayImage("file://" + dataSrc.get(index + 1),
						imgView, options, new AnimateFirstDisplayListener());
				viewLargeImgOnClick(index, imgView);
			} else if (dataSrc.size() < 10) {
				// last cell opens the picker to add another picture
				imageLoader.displayImage("drawable://" + R.drawable.add_img,
						imgView, options, new AnimateFirstDisplayListener());
				imgView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ScanMainActivity.class);
						Constants.ScanSelectImg.viewLargeImg = false;
						mContext.startActivity(intent);
					}
				});
			}
		} else {
			imageLoader.displayImage("file://" + dataSrc.get(index), imgView,
					options, new AnimateFirstDisplayListener());
			// Passing index - 1 makes the path extra dataSrc.get(index), which matches this cell,
			// while the position extra becomes index - 1.
			viewLargeImgOnClick(index - 1, imgView);
		}
		return v;
	}

	/**
	 * The argument is the position just before the shown path. dataSrc is read when the cell is
	 * tapped, not when it is bound, so the path reflects the list at tap time.
	 */
	private void viewLargeImgOnClick(final int index, ImageView imgView) {
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Constants.ScanSelectImg.viewLargeImg = true;
				Intent intent = new Intent(mContext,
						SpaceImageDetailActivity.class);
				intent.putExtra("images", dataSrc.get(index + 1));
				intent.putExtra("position", index);
				intent.putExtra("type", 3);
				// getLocationOnScreen fills in x then y; together with width and height, these
				// give the next screen the tapped cell's bounds.
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				intent.putExtra("locationX", location[0]);
				intent.putExtra("locationY", location[1]);

				intent.putExtra("width", v.getWidth());
				intent.putExtra("height", v.getHeight());
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * The same fade-once listener as elsewhere, but this class has its own static URI list,
	 * separate from the other adapters' lists.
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

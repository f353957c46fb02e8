/*
 * Fills a grid with the images of one timeline post, given as server-relative paths. Each cell is
 * a bare ImageView with no layout file. Its size is a square a quarter of the screen width, set
 * once when the cell is created and kept when the cell is recycled. Every call to getView reloads
 * the image for the requested position into the cell.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;

import java.util.ArrayList;

/**
 * 球友圈一条动态的图片（服务器上的相对路径）
 */
public class TimeLineGridAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> imgs;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisc(true).build();

	public TimeLineGridAdapter(Context context, ArrayList<String> imgs) {
		this.mContext = context;
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cell is the ImageView itself, so a recycled convertView can be cast directly and
		// needs no holder.
		ImageView imgView = (ImageView) convertView;
		if (imgView == null) {
			imgView = new ImageView(mContext);
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Integer division sets the side length, so a 1080-pixel-wide screen gives 270-pixel
			// squares and a width of 1081 also gives 270. AbsListView.LayoutParams is used because
			// the cell's parent is a grid.
			int side = Constants.Screen.width / 4;
			imgView.setLayoutParams(new AbsListView.LayoutParams(side, side));
		}
		// Runs for both new and recycled cells, so a reused cell is rebound to the image at its
		// new position.
		imageLoader.displayImage(Constants.Urls.BASE_URL + imgs.get(position), imgView, options);
		return imgView;
	}
}

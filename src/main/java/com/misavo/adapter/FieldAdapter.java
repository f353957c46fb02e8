/*
 * Backs a list of courts, one item_field row per FieldBean, showing the first picture, the name,
 * the address, a nearby-player count and the distance. getView uses the holder pattern: views are
 * looked up once when a row is inflated and kept in the row's tag, so recycled rows skip
 * findViewById. Pictures load asynchronously through the shared ImageLoader and fade in only on
 * the first successful load of each URL.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.misavo.basketball.R;
import com.misavo.beans.FieldBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FieldAdapter extends BaseAdapter {

	/**
	 * Only used within one getView call, and overwritten on every bind.
	 */
	private FieldBean mFieldBean;
	private Context mContext;
	private ArrayList<FieldBean> dataSrc;
	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty).showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public FieldAdapter(Context context, ArrayList<FieldBean> data) {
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
		// Ids come from the bean's getId rather than from the position.
		return dataSrc.get(position).getId();
	}

	@Override
	public View getView(final int index, View v, ViewGroup parent) {
	
		mFieldBean = dataSrc.get(index);

		Holder holder;
		// A recycled row carries the Holder set here, which the else branch casts back; a reused
		// view with any other tag would fail that cast.
		if (v == null) {

			v = inflater.inflate(R.layout.item_field, null);

			holder = new Holder();
			holder.logoImage = (ImageView) v.findViewById(R.id.field_img);
			holder.field_name = (TextView) v.findViewById(R.id.field_name);
			holder.date_address = (TextView) v.findViewById(R.id.date_address);
			holder.date_count = (TextView) v.findViewById(R.id.date_count);
			holder.date_distance = (TextView) v
					.findViewById(R.id.date_distance);

			v.setTag(holder);
		} else {
			holder = (Holder) v.getTag();
		}

		// picture URLs are separated by '|'; the first one is shown
		String[] pics = (mFieldBean.getPicUrl() + "").split("\\|");
		imageLoader.displayImage(Constants.Urls.BASE_URL + pics[0],
				holder.logoImage, options, new AnimateFirstDisplayListener());
		holder.field_name.setText(mFieldBean.getName());
		holder.date_address.setText(mFieldBean.getAddress());
		// The count is wrapped in fixed label text and set as a string.
		holder.date_count.setText("附近球友" + mFieldBean.getCount() + "位");

		// The pattern gives at least one integer digit and exactly two decimals, so 3.14159
		// becomes "3.14" and 0.5 becomes "0.50". Rounding uses DecimalFormat's default, half-even.
		DecimalFormat df = new DecimalFormat("######0.00");
		holder.date_distance.setText(df.format(mFieldBean.getDistance()) + " km");
		return v;
	}

	/**
	 * Fades a picture in on the first successful load of each URI, tracked in a static list shared
	 * by every instance of this class.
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

	/**
	 * Holds one row's views, filled once at inflate and reused on every later bind of that row.
	 */
	class Holder {
		public ImageView logoImage;
		public TextView field_name; // 球场名称
		public TextView date_address;
		public TextView date_count;
		public TextView date_distance;
	}
}

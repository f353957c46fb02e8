/*
 * Grid adapter over a list of local file paths. getView binds each cell's image through
 * ImageLoader and its checkbox from mSelectItems; each click toggles that position, caps the
 * selection at MAX_SELECT and refreshes the done label. The selection list is the state shared
 * between clicks and later reads through getSelectItems.
 */
package com.misavo.widgets.imagescan;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.basketball.R;
import com.misavo.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的本地图片，每张带一个勾选框
 * 点击图片切换选中，选中的位置按选择顺序保存，“完成”按钮显示已选张数
 */
public class ChildAdapter extends BaseAdapter {

	// 一条动态最多9张图片
	private static final int MAX_SELECT = 9;

	private Context mContext;
	private LayoutInflater inflater;
	private List<String> dataSrc;
	private TextView doneTV;
	// 选中图片在dataSrc中的位置
	private List<Integer> mSelectItems = new ArrayList<Integer>();

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Memory caching with RGB_565 keeps decoded thumbnails at two bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty)
			.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public ChildAdapter(Context context, List<String> list, GridView gridView,
			TextView doneTV, int position) {
		this.mContext = context;
		this.dataSrc = list;
		this.doneTV = doneTV;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grid_child_item, null);
			holder = new Holder();
			holder.image = (ImageView) convertView.findViewById(R.id.child_image);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The holder is reused for other positions, so the check state and the click listener are
		// set again on every bind.
		holder.checkBox.setChecked(mSelectItems.contains(position));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectItems.contains(position)) {
					// Integer.valueOf makes remove drop the value itself; remove(int) would drop
					// by index instead.
					mSelectItems.remove(Integer.valueOf(position));
					holder.checkBox.setChecked(false);
				} else if (mSelectItems.size() < MAX_SELECT) {
					mSelectItems.add(position);
					holder.checkBox.setChecked(true);
				} else {
					CommUtils.showToast(mContext, "最多选择" + MAX_SELECT + "张图片");
				}
				// Example: select 3 and 7, then tap 3 again; the list becomes [7] and the label
				// shows 完成(1).
				if (mSelectItems.size() > 0) {
					doneTV.setText("完成(" + mSelectItems.size() + ")");
				} else {
					doneTV.setText("完成");
				}
			}
		});

		imageLoader.displayImage("file://" + dataSrc.get(position),
				holder.image, options);
		return convertView;
	}

	/**
	 * 选中图片的位置（对应构造时传入的列表），按选择的先后顺序
	 */
	public List<Integer> getSelectItems() {
		// Returns the live list rather than a copy, so later taps change what the caller holds.
		return mSelectItems;
	}

	private class Holder {
		ImageView image;
		CheckBox checkBox;
	}
}

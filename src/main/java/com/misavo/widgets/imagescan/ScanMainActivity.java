/*
 * Shows the phone's images grouped by folder. A background thread reads every image path from the
 * media store and groups the paths by parent folder in mGroupMap. A SCAN_OK message then brings
 * control back to the main thread, where the folder keys are copied into groupKeys and a
 * GroupAdapter shows one tile per folder. The adapter and the grid's click listener both map
 * positions through groupKeys, so a tapped tile opens ShowImageActivity with that same folder's
 * paths.
 */
package com.misavo.widgets.imagescan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.basketball.R;
import com.misavo.utils.AppManager;
import com.misavo.widgets.progress.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择图片第一级：按文件夹分组显示手机中的图片
 *
 */
public class ScanMainActivity extends Activity {
	/**
	 * Message code the scan thread sends when grouping is done; handleMessage acts on no other
	 * value.
	 */
	private static final int SCAN_OK = 911;

	private GridView mGroupGridView;
	private GroupAdapter adapter;
	private Dialog loadingDialog;

	/** 文件夹路径 -> 该文件夹下的图片路径 */
	private LinkedHashMap<String, ArrayList<String>> mGroupMap = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Stays empty until SCAN_OK, and the grid has no adapter before then, so no tile can be tapped
	 * while the scan runs.
	 */
	private List<String> groupKeys = new ArrayList<String>();

	/**
	 * Made while the activity is being constructed on the main thread, so handleMessage runs on
	 * that thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// The key list keeps the map's insertion order and gives access by position; every
				// scan result gets a new adapter.
				groupKeys = new ArrayList<String>(mGroupMap.keySet());
				adapter = new GroupAdapter(ScanMainActivity.this);
				mGroupGridView.setAdapter(adapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan_main);
		AppManager.getInstance().addActivity(this);

		loadingDialog = LoadingDialog.createLoadingDialog(this, "加载中...");

		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> childList = mGroupMap.get(groupKeys.get(position));

				Intent mIntent = new Intent(ScanMainActivity.this, ShowImageActivity.class);
				mIntent.putStringArrayListExtra("data", childList);
				// This extra is the folder's grid position, not an index into the path list.
				mIntent.putExtra("position", position);
				startActivity(mIntent);
			}
		});

		getImages();
	}

	/**
	 * 在子线程中扫描手机中的图片，按所在文件夹分组
	 */
	private void getImages() {
		loadingDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only the file path column is asked for; the DESC order on DATE_MODIFIED puts
				// each folder's paths, and the folders themselves, newest first.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ScanMainActivity.this.getContentResolver();

				// 按修改时间倒序，最新的图片在前
				Cursor mCursor = mContentResolver.query(mImageUri,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				// With a null cursor the map stays empty, yet SCAN_OK is still sent, so the dialog
				// closes on an empty grid.
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						String parentPath = new File(path).getParent();

						// Example: rows /a/x.jpg, /b/y.jpg, /a/z.jpg give {/a: [x, z], /b: [y]};
						// /a comes first because LinkedHashMap keeps the order in which keys were
						// first put in.
						if (!mGroupMap.containsKey(parentPath)) {
							ArrayList<String> childList = new ArrayList<String>();
							childList.add(path);
							mGroupMap.put(parentPath, childList);
						} else {
							mGroupMap.get(parentPath).add(path);
						}
					}
					mCursor.close();
				}

				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * 文件夹网格：第一张图片、文件夹名、图片数
	 */
	private class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_empty)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		public GroupAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return groupKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return groupKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled tile keeps its views in its tag, so findViewById runs only when a tile is
			// first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.grid_group_item, null);
				viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.group_image);
				viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
				viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String groupPath = groupKeys.get(position);
			ArrayList<String> childList = mGroupMap.get(groupPath);

			viewHolder.mTextViewTitle.setText(new File(groupPath).getName());
			viewHolder.mTextViewCounts.setText(Integer.toString(childList.size()));
			ImageLoader.getInstance().displayImage("file://" + childList.get(0), viewHolder.mImageView, options);

			return convertView;
		}

		private class ViewHolder {
			public ImageView mImageView;
			public TextView mTextViewTitle;
			public TextView mTextViewCounts;
		}
	}

}

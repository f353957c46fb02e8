/*
 * Fills rows that each compare two sides, A on the left half and B on the right, from a list of
 * CurrentDataTVBean. getView inflates a row once and caches its child views in a Holder stored as
 * the row's tag. On every call it makes both halves visible again, then hides any half whose id is
 * not positive. Each visible half loads its head image through the shared ImageLoader from
 * Constants.Urls.BASE_URL plus the icon path, and a new AnimateFirstDisplayListener fades the
 * image in only the first time its URI finishes loading in the process.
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
import com.misavo.beans.CurrentDataTVBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 当前比赛的TV的比赛数据adapetr
 */
public class CurrentDataTVAdapter extends BaseAdapter {

	private List<CurrentDataTVBean> mlistData;
	private CurrentDataTVBean mCurrentDataTVBean;
	private Context mContext;

	private LayoutInflater inflater;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * One empty placeholder covers loading, a missing URI and a failed load, and images are cached
	 * both in memory and on disc, so rows that scroll back reuse them.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public CurrentDataTVAdapter(Context context, List<CurrentDataTVBean> list) {
		this.mContext = context;
		this.mlistData = list;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they name slots in the list rather than particular beans.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		mCurrentDataTVBean = mlistData.get(position);

		Holder mHolder;
		if (convertView == null) {
			mHolder = new Holder();
			convertView = inflater.inflate(
					R.layout.current_tv_tv_match_data_adapter_item, null);
			mHolder.headImgA = (ImageView) convertView
					.findViewById(R.id.current_tv_data_head_a_img);
			mHolder.nameA = (TextView) convertView
					.findViewById(R.id.current_tv_data_name_a_tv);
			mHolder.typeA = (TextView) convertView
					.findViewById(R.id.current_tv_data_type_a_tv);
			mHolder.scoreA = (TextView) convertView
					.findViewById(R.id.current_tv_data_score_a_tv);
			mHolder.backBoardA = (TextView) convertView
					.findViewById(R.id.current_tv_backboard__a_tv);
			mHolder.attackA = (TextView) convertView
					.findViewById(R.id.current_tv_attack__a_tv);
			mHolder.left = (LinearLayout) convertView
					.findViewById(R.id.current_tv_left_ll);

			mHolder.headImgB = (ImageView) convertView
					.findViewById(R.id.current_tv_data_head_b_img);
			mHolder.nameB = (TextView) convertView
					.findViewById(R.id.current_tv_data_name_b_tv);
			mHolder.typeB = (TextView) convertView
					.findViewById(R.id.current_tv_data_type_b_tv);
			mHolder.scoreB = (TextView) convertView
					.findViewById(R.id.current_tv_data_score_b_tv);
			mHolder.backBoardB = (TextView) convertView
					.findViewById(R.id.current_tv_backboard__b_tv);
			mHolder.attackB = (TextView) convertView
					.findViewById(R.id.current_tv_attack__b_tv);
			mHolder.right = (LinearLayout)convertView.findViewById(R.id.current_tv_right_ll);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// A recycled row may still have a half hidden for an earlier position, so both halves are
		// made visible before this bean decides again.
		mHolder.right.setVisibility(View.VISIBLE);
		mHolder.left.setVisibility(View.VISIBLE);
		// TODO 此处有待完善，currentDataTVAdapter
		if (mCurrentDataTVBean.getIdA() > 0) {
			imageLoader.displayImage(
				Constants.Urls.BASE_URL
						+ mCurrentDataTVBean.getIconA(),
				mHolder.headImgA, options, new AnimateFirstDisplayListener());
			// Concatenating makes the value a String, so setText displays it as text rather than
			// through the int overload that looks up a resource.
			mHolder.nameA.setText("" + mCurrentDataTVBean.getNumA());
			// Score, rebounds and assists get fixed labels: a score of 12 shows as "12分" and 5
			// rebounds as "板5".
			mHolder.scoreA.setText(mCurrentDataTVBean.getActionScoreA() + "分");
			mHolder.backBoardA.setText("板"
					+ mCurrentDataTVBean.getActionBackboardA());
			mHolder.attackA.setText("助"
					+ mCurrentDataTVBean.getActionAssistA());
		}else{
			mHolder.left.setVisibility(View.INVISIBLE);
		}
		
		// Side B follows the same rules as side A, and the right half is hidden when its id is not
		// positive.
		if(mCurrentDataTVBean.getIdB()>0){
			imageLoader.displayImage(
					Constants.Urls.BASE_URL
							+ mCurrentDataTVBean.getIconB(),
					mHolder.headImgB, options, new AnimateFirstDisplayListener());
			mHolder.nameB.setText("" + mCurrentDataTVBean.getNumB());
			mHolder.scoreB.setText(mCurrentDataTVBean.getActionScoreB() + "分");
			mHolder.backBoardB.setText("板"
					+ mCurrentDataTVBean.getActionBackboardB());
			mHolder.attackB.setText("助"
					+ mCurrentDataTVBean.getActionAssistB());
		}else{
			mHolder.right.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private class Holder {

		private ImageView headImgA;
		private TextView nameA;
		private TextView typeA;
		private TextView scoreA;
		private TextView backBoardA;
		private TextView attackA;
		private LinearLayout left;

		private ImageView headImgB;
		private TextView nameB;
		private TextView typeB;
		private TextView scoreB;
		private TextView backBoardB;
		private TextView attackB;
		private LinearLayout right;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * This list is static because a new listener is created for every displayImage call. It is
		 * synchronized so the loader's callbacks can share it, and it keeps every URI added for
		 * the life of the process.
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
			// A null bitmap leaves the view untouched. Otherwise the 500 ms fade runs only when
			// the URI is not yet in the list, and recording the URI means later loads show without
			// the animation.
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

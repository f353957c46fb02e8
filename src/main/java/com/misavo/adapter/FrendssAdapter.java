/*
 * Binds the user's friends to list rows with the view-holder pattern. A new row looks up its seven
 * views once and stores them in a Holder tag, and reused rows take the holder back from that tag.
 * Each bind sets every field, so a recycled row shows nothing from its previous friend. Avatars
 * load asynchronously from BASE_URL plus the relative icon path through the shared ImageLoader.
 */
package com.misavo.adapter;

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
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.FrendsBean;

import java.util.List;

/**
 * 我的好友列表：头像、名字、位置（性别底色）、签名
 * 与附近球员用同一个行布局
 */
public class FrendssAdapter extends BaseAdapter {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * RGB_565 drops alpha and uses two bytes per pixel, which halves avatar memory. The stub,
	 * empty-URI and failure images are all ic_empty.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	private LayoutInflater inflater;
	private List<FrendsBean> mListData;

	public FrendssAdapter(Context mContext, List<FrendsBean> mListData) {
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
		// The position doubles as the id, because these rows have no stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder mHolder;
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

		FrendsBean frend = mListData.get(position);
		// The literal comes first, so a null sex selects the male background instead of throwing.
		if ("女".equals(frend.getSex())) {
			mHolder.sexBg.setBackgroundResource(R.drawable.team_member_nv);
		} else {
			mHolder.sexBg.setBackgroundResource(R.drawable.team_member_nan);
		}
		imageLoader.displayImage(Constants.Urls.BASE_URL + frend.getIcon(),
				mHolder.headImg, options);

		mHolder.nameTV.setText(frend.getName());
		mHolder.typeTV.setText(frend.getPosition());
		mHolder.contentTV.setText(frend.getSignature());
		// The layout is shared with nearby players. Friends have no time or distance, and clearing
		// both keeps a reused row from showing stale values.
		mHolder.timeTV.setText("");
		mHolder.distanceTV.setText("");

		return convertView;
	}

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

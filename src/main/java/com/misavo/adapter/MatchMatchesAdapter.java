/*
 * Binds MatchMatchesBean records to rows of the fragment_match_matches_adapter_item layout. Each
 * row shows venue, type, both team names, round logos, and a time string split into year,
 * month/day and clock time. getView reuses rows through a Holder stored as the tag and parses the
 * bean's time on every bind. Logos load through the ImageLoader singleton with the options below.
 * A static URI list makes each logo fade in only on its first successful load.
 */
package com.misavo.adapter;

import com.misavo.beans.Constants;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.misavo.beans.MatchMatchesBean;
import com.misavo.widgets.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MatchMatchesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference; the adapter reads the caller's list directly.
	 */
	private List<MatchMatchesBean> mListData;
	private Context mContext;
	/**
	 * Bean of the row being bound; it is overwritten on every getView call.
	 */
	private MatchMatchesBean mMatchMatchesBean;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows ic_empty while loading, for an empty URI and on failure, and caches results in memory
	 * and on disk; passed to both logo loads.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public MatchMatchesAdapter(Context mContext, List<MatchMatchesBean> mListData) {
		super();
		this.mContext = mContext;
		this.mListData=mListData;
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
		// Ids are positions, so they change when items are reordered or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Holder mHolder;
		mMatchMatchesBean=mListData.get(position);
		// Without a recycled row, one is inflated and its views are cached in a Holder tag for
		// later reuse.
		if(convertView==null){
			mHolder=new Holder();
			convertView=inflater.inflate(R.layout.fragment_match_matches_adapter_item, null);
			mHolder.address=(TextView)convertView.findViewById(R.id.match_maches_address);
			mHolder.type=(TextView)convertView.findViewById(R.id.match_maches_flght);
			mHolder.teamName1=(TextView)convertView.findViewById(R.id.match_matches_team_name);
			mHolder.teamLogo1=(CircleImageView)convertView.findViewById(R.id.match_matches_team_logo);
			mHolder.teamName2=(TextView)convertView.findViewById(R.id.match_matches_team_name_2);
			mHolder.teamLogo2=(CircleImageView)convertView.findViewById(R.id.match_matches_team_logo_2);
			mHolder.date=(TextView)convertView.findViewById(R.id.match_maches_date);
			mHolder.time=(TextView)convertView.findViewById(R.id.match_maches_time);
			mHolder.year=(TextView)convertView.findViewById(R.id.match_maches_year);
			convertView.setTag(mHolder);
		}else{
			mHolder=(Holder)convertView.getTag();
		}
		// The part before the first space is split on '-' if it contains one, otherwise on '/'. So
		// "yyyy/MM/dd HH:mm" gives year "yyyy", date "MM/dd" and time "HH:mm". Missing parts throw
		// ArrayIndexOutOfBoundsException.
		String[] arrDataTime=mMatchMatchesBean.getTime().split(" ");
		String[] dataArr;
		Log.i("time", mMatchMatchesBean.getTime()+"  ***");
		if(arrDataTime[0].contains("-")){
			dataArr=arrDataTime[0].split("-");
		}else{
			dataArr=arrDataTime[0].split("/");
		}
		mHolder.time.setText(arrDataTime[1]);
		// The first four characters are taken as the year, so the date must begin with a
		// four-digit year; shorter text throws StringIndexOutOfBoundsException.
		mHolder.year.setText(arrDataTime[0].substring(0, 4));
		mHolder.date.setText(dataArr[1]+"/"+dataArr[2]);
		mHolder.address.setText(mMatchMatchesBean.getSpaceName());
		mHolder.type.setText(mMatchMatchesBean.getType());
		mHolder.teamName1.setText(mMatchMatchesBean.getTeamOneName());
		mHolder.teamName2.setText(mMatchMatchesBean.getTeamTwoName());
		// Passing options here shows the placeholder until each logo loads or fails.
		imageLoader.displayImage(Constants.Urls.BASE_URL+mMatchMatchesBean.getTeamOneIcon(), mHolder.teamLogo1, options, new AnimateFirstDisplayListener());
		imageLoader.displayImage(Constants.Urls.BASE_URL+mMatchMatchesBean.getTeamTwoIcon(), mHolder.teamLogo2, options, new AnimateFirstDisplayListener());

		return convertView;
	}
	/**
	 * Caches one row's child views between recycles.
	 */
	private class Holder{
		TextView address,date,type,time,teamName1,teamName2,year;
		CircleImageView teamLogo1,teamLogo2;
	}


	/**
	 * Fades a logo in over 500 ms the first time its URI loads. The static list is shared by every
	 * listener of this class and grows by one entry per distinct URI.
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
			// Null bitmaps are skipped; a URI that is already recorded is displayed without
			// animation.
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

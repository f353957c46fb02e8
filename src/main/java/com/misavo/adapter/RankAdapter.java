/*
 * Fills a ranking list of teams, one row per TeamBean in dataSrc order. The rank shown is the
 * position plus one, so the list must already be sorted when it is passed in. Each row shows name,
 * points, games played, wins, losses and a logo fetched through ImageLoader; a logo fades in only
 * the first time its URL is shown. The list is held by reference, so changes to it appear after
 * notifyDataSetChanged.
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
import com.misavo.beans.TeamBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RankAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<TeamBean> dataSrc;

	public RankAdapter(Context context, ArrayList<TeamBean> data) {
		this.mContext = context;
		this.dataSrc = data;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return dataSrc.size();
	}

	public Object getItem(int position) {
		return dataSrc.get(position);
	}

	public long getItemId(int position) {
		// Uses the team's own id rather than the position as the row id.
		return dataSrc.get(position).getId();
	}

	class Holder {
		public TextView rankTv;
		public TextView nameTv;
		public TextView scoreTv;
		public TextView countTv;
		public TextView winTv;
		public TextView loseTv;
		public ImageView logoImage;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_rank, null);
			holder = new Holder();

			holder.rankTv = (TextView) convertView.findViewById(R.id.rank_order);
			holder.nameTv = (TextView) convertView.findViewById(R.id.rank_name);
			holder.scoreTv = (TextView) convertView
					.findViewById(R.id.rank_score);
			holder.countTv = (TextView) convertView
					.findViewById(R.id.rank_count);
			holder.winTv = (TextView) convertView.findViewById(R.id.rank_win);
			holder.loseTv = (TextView) convertView.findViewById(R.id.rank_lose);
			holder.logoImage = (ImageView) convertView
					.findViewById(R.id.rank_logo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final TeamBean team = dataSrc.get(index);
		// Rank comes from position alone: the third row shows "3" whatever the team's points.
		holder.rankTv.setText("" + (index + 1));
		holder.nameTv.setText(team.getName());
		holder.scoreTv.setText("积分： " + team.getIntegral());
		// Games played is wins plus losses; for example, 7 wins and 3 losses gives "战绩   10场".
		holder.countTv.setText("战绩   " + (team.getWin() + team.getLose()) + "场");
		holder.winTv.setText(team.getWin()+"");
		holder.loseTv.setText(team.getLose()+"");

		 // The URL is requested on every bind with no empty check, so a recycled row's logo is
		 // always replaced by this team's request.
		 imageLoader.displayImage(Constants.Urls.BASE_URL + team.getIcon(),
		 holder.logoImage, options, new AnimateFirstDisplayListener());
		return convertView;
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * ic_empty covers loading, an empty URI and failure; images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * 监听器，渐入显示图像
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Separate from the list of the same name in MyTeamMembersAdapter; it lives for the whole
		 * process and only grows.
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
			// A null bitmap is not recorded, so the next successful load of that URI still
			// animates.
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

/*
 * Backs the shop's product list, binding each ProductBean to a row with picture, name and price.
 * The list is held by reference, as the class comment says. Rows are built once from item_shop and
 * keep their three child views in a Holder tag, so recycled rows skip the lookups and only rebind
 * data. Pictures load asynchronously through the shared image loader, which uses a placeholder and
 * caches in memory and on disk.
 */
package com.misavo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.beans.ProductBean;

import java.util.ArrayList;

/**
 * 商城商品列表：图片、名称、价格
 * 列表按引用保存，调用方追加后notifyDataSetChanged即可
 */
public class ShopAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ProductBean> dataSrc;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_empty)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
			.cacheOnDisc(true).build();

	public ShopAdapter(Context context, ArrayList<ProductBean> data) {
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
		// The position is returned as the id, so an id names a slot in the list and not a
		// particular product.
		return position;
	}

	class Holder {
		ImageView productImg;
		TextView nameTV;
		TextView priceTV;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Builds and tags a row only when none is offered for reuse; a recycled row already
		// carries its Holder from this branch.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_shop, null);
			holder = new Holder();
			holder.productImg = (ImageView) convertView
					.findViewById(R.id.product_img);
			holder.nameTV = (TextView) convertView
					.findViewById(R.id.product_name);
			holder.priceTV = (TextView) convertView
					.findViewById(R.id.product_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ProductBean product = dataSrc.get(position);
		holder.nameTV.setText(product.getName());
		// The price is prefixed with the yuan sign using the string form of getPrice, so a price
		// of 25 shows as "￥25".
		holder.priceTV.setText("￥" + product.getPrice());
		// Product pictures are stored as server-relative paths and are resolved against BASE_URL.
		imageLoader.displayImage(Constants.Urls.BASE_URL + product.getPicUrl(),
				holder.productImg, options);
		return convertView;
	}
}

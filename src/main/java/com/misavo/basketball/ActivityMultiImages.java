/*
 * Shows full-size pager images with a row of dots marking the current page. The intent supplies a
 * list of server-relative image paths and a starting index. One dot is added per image, and the
 * dot at the starting index is selected before the pager is shown. The pager builds one ImageView
 * per page on demand. The page listener re-marks the dots whenever the page changes, relying on
 * dot i being the child at index i of dotLayout.
 */
package com.misavo.basketball;

import com.misavo.beans.Constants;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 球场图片大图浏览
 *
 */
public class ActivityMultiImages extends Activity {
	private ViewPager imgPager;
	private LinearLayout dotLayout;
	private ArrayList<String> imgList;
	private int position;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.ic_empty)
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_empty)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_multi_imgs);

		imgList = getIntent().getStringArrayListExtra("images");
		// Defaults to the first image when no position is passed. The same index selects the first
		// dot here and the first page below.
		position = getIntent().getIntExtra("position", 0);

		imgPager = (ViewPager) findViewById(R.id.multi_imgs_pager);
		dotLayout = (LinearLayout) findViewById(R.id.multi_imgs_dot);

		// 每张图片一个圆点，当前图片的圆点选中
		for (int i = 0; i < imgList.size(); i++) {
			ImageView v = new ImageView(ActivityMultiImages.this);
			v.setPadding(5, 0, 5, 0);
			if (i == position) {
				v.setImageResource(R.drawable.comm_dot_sel);
			} else {
				v.setImageResource(R.drawable.comm_dot);
			}
			dotLayout.addView(v);
		}

		imgPager.setAdapter(new MyPagerAdapter());
		imgPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Called after the adapter and listener are set. Because the dots are already marked for
		// this index, the display stays right even if no selection event fires.
		imgPager.setCurrentItem(position);
	}

	/**
	 * 切换图片时更新圆点
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int position) {
			// Walks every dot and sets one selected image and the rest plain, so the previous
			// selection needs no separate tracking.
			for (int i = 0; i < imgList.size(); i++) {
				ImageView v = (ImageView) dotLayout.getChildAt(i);
				if (i == position) {
					v.setImageResource(R.drawable.comm_dot_sel);
				} else {
					v.setImageResource(R.drawable.comm_dot);
				}
			}
		}

	}

	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the ImageView returned by instantiateItem, so it can be removed
			// from the container directly.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imgView = new ImageView(ActivityMultiImages.this);
			imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			imgView.setScaleType(ScaleType.FIT_CENTER);
			// The view is added to the container before its image is requested, and the same view
			// is returned as the page key.
			container.addView(imgView);
			imageLoader.displayImage(Constants.Urls.BASE_URL + imgList.get(position), imgView, options);
			return imgView;
		}

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison is valid because the key returned by instantiateItem is the page
			// view itself.
			return view == object;
		}
	}
}

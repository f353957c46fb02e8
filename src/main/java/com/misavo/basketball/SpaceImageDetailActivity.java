package com.misavo.basketball;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 查看已选本地图片的大图
 *
 */
public class SpaceImageDetailActivity extends Activity {
	private ImageView imgView;
	private String imgPath;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.ic_empty)
	.showImageOnFail(R.drawable.ic_empty)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 一张本地图片的路径
		imgPath = getIntent().getStringExtra("images");

		imgView = new ImageView(this);
		imgView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imgView.setScaleType(ScaleType.FIT_CENTER);
		imgView.setBackgroundColor(0xFF000000);
		// The ImageView is the whole content view and fills the window; FIT_CENTER keeps the
		// image's aspect ratio within it.
		setContentView(imgView);

		imageLoader.displayImage("file://" + imgPath, imgView, options);
	}

}

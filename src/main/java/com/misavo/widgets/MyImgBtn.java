/*
 * Compound view that inflates its own layout into itself and exposes setters that forward to the
 * inner image and text.
 */
package com.misavo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavo.basketball.R;

/**
 * 底部导航按钮：上面图标，下面文字
 * 子控件不可点击，点击事件交给按钮本身（MainActivity 按 getId() 区分）
 */
public class MyImgBtn extends LinearLayout {

	private ImageView mImg;
	private TextView mText;

	public MyImgBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot set to true makes the layout's views children of this LinearLayout, so
		// findViewById below can find img and text.
		LayoutInflater.from(context).inflate(R.layout.myimgbtn_layout, this, true);
		mImg = (ImageView) findViewById(R.id.img);
		mText = (TextView) findViewById(R.id.text);
	}

	/**
	 * 设置图标
	 */
	public void setImageResource(int resId) {
		mImg.setImageResource(resId);
	}

	/**
	 * 设置文字
	 */
	public void setText(String text) {
		mText.setText(text);
	}

	/**
	 * 设置文字颜色
	 */
	public void setTextColor(int color) {
		mText.setTextColor(color);
	}
}

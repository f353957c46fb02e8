/*
 * A screen-wide popup with two action buttons and a cancel button that reports which one was
 * tapped to a callback the caller supplies. The Context constructor inflates select_mode_bar, sets
 * size, background and animation, then initViews finds the three buttons and passes each to
 * ViewChangedUtils.onViewStateChanged, and initEvents makes this popup their click listener.
 * initEvents must follow initViews, since it uses the button fields that initViews sets. onClick
 * maps the view id to one callback method and then dismisses the popup, whether or not a callback
 * is set.
 */
package com.misavo.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.misavo.basketball.R;
import com.misavo.beans.Constants;
import com.misavo.utils.ViewChangedUtils;

public class SelectModeBar extends PopupWindow implements View.OnClickListener{
	private Button mSelectActionBtn1 = null;
	private Button mSelectActionBtn2 = null;
	
	private Button mCancelBtn = null;
	private View mContentView= null;
	
	private onSelectModeBtnCallBack onSelectModeBtnCallBack;
	
	/**
	 * Only the Context constructor inflates the layout and wires the buttons. This and the other
	 * constructors just pass their arguments to PopupWindow and leave the button fields null.
	 */
	public SelectModeBar() {
		super();
	}

	public SelectModeBar(Context context) {
		super(context);
		mContentView = LayoutInflater.from(context).inflate(R.layout.select_mode_bar, null);
		setContentView(mContentView);
		setWidth(Constants.Screen.width);
		// Uses the select_photo_mode_height2 dimension, the same height as the two-button photo
		// bar.
		setHeight((int)context.getResources().getDimension(R.dimen.select_photo_mode_height2));
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.light_black)));
		setAnimationStyle(R.style.popup_Animation);
		
		initViews();
		initEvents();
	}
	
	

	public SelectModeBar(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}



	public SelectModeBar(View contentView, int width, int height) {
		super(contentView, width, height);
	}



	public SelectModeBar(View contentView) {
		super(contentView);
	}



	public SelectModeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public SelectModeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public SelectModeBar(int width, int height) {
		super(width, height);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_action_1_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onFromActionBtn1Click();
			}
			break;
		case R.id.select_action_2_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onFromActionBtn2Click();
			}
			break;
		case R.id.select_mode_cancel_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onSelectCancelBtnClick();
			}
			break;
		default:
			break;
		}
		// Runs after the switch, so the popup closes on every tap, and only after any callback has
		// returned.
		dismiss();
	}
	
	/**
	 * Replaces any earlier callback; with null, taps only dismiss the popup.
	 */
	public void setOnSelectModeBtnClickListener(onSelectModeBtnCallBack onSelectModeBtnCallBack) {
		this.onSelectModeBtnCallBack = onSelectModeBtnCallBack;
	}
	
	private void initViews() {
		mSelectActionBtn1 = (Button) mContentView.findViewById(R.id.select_action_1_btn);
		mSelectActionBtn2 = (Button) mContentView.findViewById(R.id.select_action_2_btn);
		mCancelBtn = (Button) mContentView.findViewById(R.id.select_mode_cancel_btn);
		ViewChangedUtils.onViewStateChanged(mSelectActionBtn1);
		ViewChangedUtils.onViewStateChanged(mSelectActionBtn2);
		ViewChangedUtils.onViewStateChanged(mCancelBtn);
	}
	
	private void initEvents() {
		mSelectActionBtn1.setOnClickListener(this);
		mSelectActionBtn2.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Callers implement all three methods. One tap on a button calls exactly one of them, before
	 * the popup dismisses.
	 */
	public interface onSelectModeBtnCallBack {
		void onFromActionBtn1Click();
		void onFromActionBtn2Click();
		void onSelectCancelBtnClick();
	}
}

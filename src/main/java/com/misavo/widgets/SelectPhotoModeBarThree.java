/*
 * A screen-wide popup with album, camera, delete and cancel buttons that reports which one was
 * tapped to a callback. The Context constructor inflates select_photo_mode_bar3 and sets size,
 * background and animation. initViews then finds the four buttons and passes each to
 * ViewChangedUtils.onViewStateChanged, and initEvents makes this popup their click listener.
 * initEvents must come after initViews, because it reads the button fields that initViews fills.
 * Each tap calls at most one callback method, chosen by view id, and the popup then dismisses
 * itself.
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

public class SelectPhotoModeBarThree extends PopupWindow implements View.OnClickListener {
	private Button mSelectFromAlbumBtn = null;
	private Button mSelectFromCameraBtn = null;
	private Button mDeleteBtn = null;
	
	private Button mCancelBtn = null;
	private View mContentView= null;
	
	private onSelectModeBtnCallBack onSelectModeBtnCallBack;
	
	/**
	 * Only the Context constructor builds the layout and button fields. This and the other
	 * constructors just forward to PopupWindow, so the buttons stay null and no clicks are wired.
	 */
	public SelectPhotoModeBarThree() {
		super();
	}

	public SelectPhotoModeBarThree(Context context) {
		super(context);
		mContentView = LayoutInflater.from(context).inflate(R.layout.select_photo_mode_bar3, null);
		setContentView(mContentView);
		setWidth(Constants.Screen.width);
		// Uses the height3 dimension, distinct from the height2 used by the two-button bars.
		setHeight((int)context.getResources().getDimension(R.dimen.select_photo_mode_height3));
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.light_black)));
		setAnimationStyle(R.style.popup_Animation);
		
		initViews();
		initEvents();
	}
	
	

	public SelectPhotoModeBarThree(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}



	public SelectPhotoModeBarThree(View contentView, int width, int height) {
		super(contentView, width, height);
	}



	public SelectPhotoModeBarThree(View contentView) {
		super(contentView);
	}



	public SelectPhotoModeBarThree(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public SelectPhotoModeBarThree(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public SelectPhotoModeBarThree(int width, int height) {
		super(width, height);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_photo_mode_from_album_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onFromAlbumBtnClick();
			}
			break;
		case R.id.select_photo_mode_from_camera_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onFromCameraBtnClick();
			}
			break;
		// The cancel id here is select_photo_mode_cancel_btn3, not the
		// select_photo_mode_cancel_btn of the two-button bar. It must match the id in the bar3
		// layout, or the cancel tap falls to default and only dismisses.
		case R.id.select_photo_mode_cancel_btn3:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onSelectCancelBtnClick();
			}
			break;
		case R.id.select_photo_mode_delete_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onSelectDeleteBtnClick();
			}
			break;
		default:
			break;
		}
		// Placed after the switch so that every tap, matched or not, closes the popup after the
		// callback has run.
		dismiss();
	}
	
	/**
	 * Replaces any earlier callback; with null, taps only dismiss.
	 */
	public void setOnSelectModeBtnClickListener(onSelectModeBtnCallBack onSelectModeBtnCallBack) {
		this.onSelectModeBtnCallBack = onSelectModeBtnCallBack;
	}
	
	private void initViews() {
		mSelectFromAlbumBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_from_album_btn);
		mSelectFromCameraBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_from_camera_btn);
		mCancelBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_cancel_btn3);
		mDeleteBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_delete_btn);
		ViewChangedUtils.onViewStateChanged(mSelectFromAlbumBtn);
		ViewChangedUtils.onViewStateChanged(mSelectFromCameraBtn);
		ViewChangedUtils.onViewStateChanged(mCancelBtn);
		ViewChangedUtils.onViewStateChanged(mDeleteBtn);
	}
	
	private void initEvents() {
		mSelectFromAlbumBtn.setOnClickListener(this);
		mSelectFromCameraBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);
	}
	
	/**
	 * Four methods, one per button. This nested type is distinct from the two-button bar's
	 * interface of the same name, so one implementation of that interface cannot be passed here.
	 */
	public interface onSelectModeBtnCallBack {
		void onFromAlbumBtnClick();
		void onFromCameraBtnClick();
		void onSelectCancelBtnClick();
		void onSelectDeleteBtnClick();
	}
}

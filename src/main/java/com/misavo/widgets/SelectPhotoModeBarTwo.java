/*
 * A screen-wide popup with album, camera and cancel buttons that reports which one was tapped to a
 * callback. The Context constructor inflates select_photo_mode_bar2 and sets size, background and
 * animation. initViews then finds the three buttons and passes each to
 * ViewChangedUtils.onViewStateChanged, and initEvents registers this popup as their click
 * listener, an order that must hold because initEvents reads the fields initViews sets. onClick
 * picks at most one callback method by view id and then dismisses the popup.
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

public class SelectPhotoModeBarTwo extends PopupWindow implements View.OnClickListener {
	private Button mSelectFromAlbumBtn = null;
	private Button mSelectFromCameraBtn = null;
	
	private Button mCancelBtn = null;
	private View mContentView= null;
	
	private onSelectModeBtnCallBack onSelectModeBtnCallBack;
	
	/**
	 * Only the Context constructor inflates and wires the buttons; every other constructor just
	 * forwards to PopupWindow and leaves the button fields null.
	 */
	public SelectPhotoModeBarTwo() {
		super();
	}

	public SelectPhotoModeBarTwo(Context context) {
		super(context);
		mContentView = LayoutInflater.from(context).inflate(R.layout.select_photo_mode_bar2, null);
		setContentView(mContentView);
		setWidth(Constants.Screen.width);
		// Same height dimension as SelectModeBar, which also has three buttons.
		setHeight((int)context.getResources().getDimension(R.dimen.select_photo_mode_height2));
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.light_black)));
		setAnimationStyle(R.style.popup_Animation);
		
		initViews();
		initEvents();
	}
	
	

	public SelectPhotoModeBarTwo(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
	}



	public SelectPhotoModeBarTwo(View contentView, int width, int height) {
		super(contentView, width, height);
	}



	public SelectPhotoModeBarTwo(View contentView) {
		super(contentView);
	}



	public SelectPhotoModeBarTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}



	public SelectPhotoModeBarTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}



	public SelectPhotoModeBarTwo(int width, int height) {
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
		// This layout uses select_photo_mode_cancel_btn, not the cancel_btn3 id of the four-button
		// bar; a mismatch would send the tap to default, which only dismisses.
		case R.id.select_photo_mode_cancel_btn:
			if (onSelectModeBtnCallBack != null) {
				onSelectModeBtnCallBack.onSelectCancelBtnClick();
			}
			break;
		default:
			break;
		}
		// Every tap ends here, so the popup closes even with no callback set or an unmatched id.
		dismiss();
	}
	
	/**
	 * Replaces any earlier callback; with null, the buttons still dismiss the popup but report
	 * nothing.
	 */
	public void setOnSelectModeBtnClickListener(onSelectModeBtnCallBack onSelectModeBtnCallBack) {
		this.onSelectModeBtnCallBack = onSelectModeBtnCallBack;
	}
	
	private void initViews() {
		mSelectFromAlbumBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_from_album_btn);
		mSelectFromCameraBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_from_camera_btn);
		mCancelBtn = (Button) mContentView.findViewById(R.id.select_photo_mode_cancel_btn);
		ViewChangedUtils.onViewStateChanged(mSelectFromAlbumBtn);
		ViewChangedUtils.onViewStateChanged(mSelectFromCameraBtn);
		ViewChangedUtils.onViewStateChanged(mCancelBtn);
	}
	
	private void initEvents() {
		mSelectFromAlbumBtn.setOnClickListener(this);
		mSelectFromCameraBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * Three methods, one per button, each called at most once per tap and before dismissal.
	 */
	public interface onSelectModeBtnCallBack {
		void onFromAlbumBtnClick();
		void onFromCameraBtnClick();
		void onSelectCancelBtnClick();
	}
}

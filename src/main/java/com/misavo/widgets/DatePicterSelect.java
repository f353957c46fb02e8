/*
 * A screen-wide popup that lets the user pick a date and hands the chosen date on as text. The
 * Context constructor inflates the layout, sets size, background and animation, takes a Calendar
 * for now, fills the DatePicker and label from it and wires the select button. Each date change in
 * the picker rewrites the label as year年month月day日. Pressing the button passes the label's current
 * text to the registered callback, so the callback gets formatted text rather than date fields,
 * and onClick leaves the popup open.
 */
package com.misavo.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.misavo.basketball.R;
import com.misavo.beans.Constants;

import java.util.Calendar;

public class DatePicterSelect extends PopupWindow implements View.OnClickListener{

	private View mContentView= null;
	
	private DatePicker mDatePicker;
	private TextView displayTime;
	private Button selectBTN;
	/**
	 * Set once in the Context constructor and never updated, so it keeps the date from when the
	 * popup was built.
	 */
	private Calendar mCalendar;
	
	private onSelecBtnCallBack onSelectBtnCallBack;
	
	private DateChangedListener mDateChangedListener;  
	
	public DatePicterSelect(Context context) {
		super(context);
		mContentView = LayoutInflater.from(context).inflate(R.layout.date_picker_select, null);
		setContentView(mContentView);
		setWidth(Constants.Screen.width);
		setHeight((int)context.getResources().getDimension(R.dimen.select_date_picker_height));
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.light_black)));
		setAnimationStyle(R.style.popup_Animation);
		
		// 初始化当前日期  
        mCalendar = Calendar.getInstance();  
		// initViews reads mCalendar and initEvents uses the button that initViews finds, so this
		// order must stay.
		initViews();
		initEvents();
	}

	/**
	 * Only the Context constructor builds the views; after these two the picker, label and button
	 * fields stay null, and setInitCurrentDate and onClick need them.
	 */
	public DatePicterSelect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DatePicterSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initViews() {
		mDateChangedListener = new DateChangedListener(); 
		mDatePicker = (DatePicker) mContentView.findViewById(R.id.date_picker_date_time);
		// Calendar.MONTH is zero-based, as DatePicker.init expects, so it goes in without
		// adjustment.
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);  
		displayTime = (TextView) mContentView.findViewById(R.id.date_picker_display_time_tv);
		// The +1 turns the zero-based month into the shown one, so MONTH 0 is written as 1月.
		displayTime.setText(mCalendar.get(Calendar.YEAR)+"年"+(mCalendar.get(Calendar.MONTH)+1)+"月"+mCalendar.get(Calendar.DAY_OF_MONTH)+"日");
		
		selectBTN = (Button)mContentView.findViewById(R.id.date_picker_select_time_btn);
	}
	
	private void initEvents() {
		selectBTN.setOnClickListener(this);
	}
	
	public void setOnSelectBtnOnClickListener(onSelecBtnCallBack callBack) {
		onSelectBtnCallBack = callBack;
	}
	
	/**
	 * Puts picker and label back to the date held in mCalendar, dropping whatever the user
	 * scrolled to. The listener is reused or created so later changes keep updating the label.
	 */
	public void setInitCurrentDate() {
		if (mDateChangedListener == null) {
			mDateChangedListener = new DateChangedListener(); 
		}
		displayTime.setText(mCalendar.get(Calendar.YEAR)+"年"+(mCalendar.get(Calendar.MONTH)+1)+"月"+mCalendar.get(Calendar.DAY_OF_MONTH)+"日");
		mDatePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), mDateChangedListener);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.date_picker_select_time_btn:
			if (onSelectBtnCallBack != null) {
				// Sends the label text rather than the picker's fields, so the callback receives
				// whatever initViews, setInitCurrentDate or onDateChanged last wrote.
				onSelectBtnCallBack.selectDateTime(displayTime.getText().toString());
			}
			break;

		default:
			break;
		}
	}
	
	private class DateChangedListener implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear arrives zero-based from the picker, so 11 is shown as 12月.
			displayTime.setText(year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
		}
	}
	
	/**
	 * Implemented by the caller to receive the chosen date as the formatted label text.
	 */
	public interface onSelecBtnCallBack {
		void selectDateTime(String content);
	}

}

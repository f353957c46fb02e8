/*
 * A CheckBox without its box that shows its state as centred white text on a coloured background,
 * switching text and colour together.
 */
package com.misavo.widgets.switchbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;

/**
 * 性别开关：选中为“男”，未选中为“女”，显示当前状态的文字
 */
public class SwitchSexButton extends CheckBox {

	private static final int COLOR_MAN = 0xFF42A5F5;
	private static final int COLOR_WOMAN = 0xFFF06292;

	public SwitchSexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		// The constructor applies the state the attributes gave; after that only setChecked
		// updates the label, and a tap's toggle goes through setChecked too.
		showState(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		showState(checked);
	}

	private void showState(boolean checked) {
		if (checked) {
			setText("男");
			setBackgroundColor(COLOR_MAN);
		} else {
			setText("女");
			setBackgroundColor(COLOR_WOMAN);
		}
	}
}

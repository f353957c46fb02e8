/*
 * Stand-in for the NumberPicker backport library (net.simonvt.numberpicker.NumberPicker), which can't be
 * had here: hands on to the framework's android.widget.NumberPicker, which already has every member the
 * app calls (setMinValue, setMaxValue, getValue).
 */
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

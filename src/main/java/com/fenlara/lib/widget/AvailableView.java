/*
 * A label that turns an availability code into a word and a background colour; it shows unknown
 * until setAvailabilityStatus is called.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlara.lib.R;

/**
 * Availability of an item: 0 unknown, 1 available, 2 not available, as a word on a coloured label.
 */
public class AvailableView extends TextView {

	public AvailableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, e.g. 8 px at density 2.
		int padding = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setTextColor(0xFFFFFFFF);
		setTextSize(12);
		setAvailabilityStatus(0);
	}

	public void setAvailabilityStatus(int status) {
		switch (status) {
		case 1:
			setText(R.string.available);
			setBackgroundColor(0xFF2E7D32);
			break;
		case 2:
			setText(R.string.not_available);
			setBackgroundColor(0xFFC62828);
			break;
		// Any code other than 1 or 2, including negative ones, shows as unknown.
		default:
			setText(R.string.availability_unknown);
			setBackgroundColor(0xFF757575);
			break;
		}
	}
}

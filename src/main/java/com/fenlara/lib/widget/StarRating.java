/*
 * Shows a value as a row of five square child views, which the constructor builds once. setValue
 * then recolours each child and sets a spoken description, so the children exist before the
 * constructor's own setValue(0) call.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A rating of 1 to 5 drawn as five small squares, the first value of them filled.
 */
public class StarRating extends LinearLayout {
	private static final int MAX = 5;
	private static final int FILLED = 0xFFFFB300;
	private static final int EMPTY = 0xFFD6D6D6;

	public StarRating(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Ten density-independent pixels in device pixels; at density 2 each square is 20 px with
		// a 4 px left margin.
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < MAX; i++) {
			View star = new View(context);
			LayoutParams params = new LayoutParams(size, size);
			params.leftMargin = size / 5;
			addView(star, params);
		}
		setValue(0);
	}

	public void setValue(int value) {
		for (int i = 0; i < MAX; i++)
			getChildAt(i).setBackgroundColor(i < value ? FILLED : EMPTY);
		// Only the description is clamped: a value of 7 fills all five squares and reads 5/5, and
		// -1 fills none and reads 0/5.
		setContentDescription(Math.max(0, Math.min(value, MAX)) + "/" + MAX);
	}
}

/*
 * A bold grey header row whose text is the title of the item it is given.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenlara.lib.data.BaseItem;

/**
 * Header row of the category picker: the title of a category (type 0).
 */
public class CategoryPickerDivider extends TextView {

	public CategoryPickerDivider(Context context) {
		super(context);
		// 8 dp at the sides and 4 dp above and below, e.g. 24 and 12 px at density 3.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding / 2, padding, padding / 2);
		setBackgroundColor(0xFFE0E0E0);
		setTextColor(0xFF424242);
		setTypeface(Typeface.DEFAULT_BOLD);
	}

	public void setItem(BaseItem item) {
		setText(item.title);
	}
}

/*
 * A picker row that inflates its layout into itself and hands the Checkable calls to its check
 * box. This way the list's checked state shows in the box.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

/**
 * Checkable row of the category picker: icon (R.id.icon), title and a check box that the list
 * sets in its multiple choice mode.
 */
public class CategoryPickerItem extends LinearLayout implements Checkable {
	private CheckBox check;

	public CategoryPickerItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		// The inflated layout must hold views with the ids check and title, which this class looks
		// up.
		LayoutInflater.from(context).inflate(R.layout.category_picker_item, this, true);
		check = (CheckBox) findViewById(R.id.check);
	}

	public void setItem(BaseItem item) {
		((TextView) findViewById(R.id.title)).setText(item.title);
	}

	/**
	 * The checked state lives only in the check box; the row keeps no flag of its own.
	 */
	@Override
	public boolean isChecked() {
		return check.isChecked();
	}

	@Override
	public void setChecked(boolean checked) {
		check.setChecked(checked);
	}

	@Override
	public void toggle() {
		check.toggle();
	}
}

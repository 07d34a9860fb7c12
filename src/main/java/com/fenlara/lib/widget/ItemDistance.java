/*
 * Compound view showing the distance from the current location to an item in the locale's distance
 * units, with an optional text colour and fallback text read from XML attributes.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.LocationHelper;
import com.fenlara.lib.util.UnitLocale;

public class ItemDistance extends LinearLayout {
	private String defaultText = null;

	public ItemDistance(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.distance, this, true);
		
		// A colour of 0 keeps the layout's colour.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.distance, 0, 0);

		int color = array.getColor(R.styleable.distance_distanceTextColor, 0);
		if (color != 0)
			setTextColor(color);
		
		// Null when the attribute is absent, and then setItem leaves the text as it was.
		defaultText = array.getString(R.styleable.distance_distanceDefaultText);
		array.recycle();
	}
	
	public void setTextColor(int color) {
		((TextView) findViewById(R.id.text)).setTextColor(color);
	}
	
	public void setItem(BaseItem item) {
		Location itemLocation = item.getLocation();
		TextView text = (TextView) findViewById(R.id.text);
		// The default text is written first and replaced only when both the item's location and a
		// distance are available, so it remains when either is missing.
		if (defaultText != null) {
			text.setText(defaultText);
		}
		if (itemLocation != null) {
			Float distance = LocationHelper.getDistance(getContext(),itemLocation);
			if (distance != null) {
				text.setText(UnitLocale.getLocalizedDistance(distance));
			}
		}
	}
}

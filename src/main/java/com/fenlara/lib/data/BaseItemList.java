package com.fenlara.lib.data;

import android.content.Context;
import android.location.Location;

import com.fenlara.lib.util.LocationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list of entries as the screens show it.
 */
public class BaseItemList extends ArrayList<BaseItem> {
	private static final long serialVersionUID = 1L;

	public static final int SORT_POSITION = 0;
	public static final int SORT_TITLE = 1;
	public static final int SORT_DISTANCE = 2;

	/**
	 * Set when a list that should have come from a feed is still empty.
	 */
	public boolean error = false;

	public void add(BaseItemList list) {
		addAll(list);
	}

	public List<BaseItem> get() {
		return this;
	}

	/**
	 * Sorts by data order or title. A distance order needs a context, see sort(Context, int).
	 */
	public void sort(int order) {
		sort(null, order);
	}

	public void sort(Context context, int order) {
		Comparator<BaseItem> comparator = new Comparator<BaseItem>() {
			@Override
			public int compare(BaseItem a, BaseItem b) {
				return a.position - b.position;
			}
		};
		if (order == SORT_TITLE) {
			comparator = new Comparator<BaseItem>() {
				@Override
				public int compare(BaseItem a, BaseItem b) {
					return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
				}
			};
		}
		final Location here = order == SORT_DISTANCE && context != null ? LocationHelper.getLocation(context) : null;
		if (here != null) {
			comparator = new Comparator<BaseItem>() {
				@Override
				public int compare(BaseItem a, BaseItem b) {
					return Float.compare(distance(a), distance(b));
				}

				private float distance(BaseItem item) {
					Location location = item.getLocation();
					return location == null ? Float.MAX_VALUE : here.distanceTo(location);
				}
			};
		}
		Collections.sort(this, comparator);
	}
}

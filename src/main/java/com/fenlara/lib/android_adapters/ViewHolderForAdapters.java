package com.fenlara.lib.android_adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * View holder for adapter rows: the views found under a row are cached in a SparseArray kept in
 * the row's tag, so a recycled row does not search its hierarchy again.
 */
public class ViewHolderForAdapters {

	/**
	 * Returns the view with the given id under view (or view itself), or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> holder;
		if (view.getTag() instanceof SparseArray) {
			holder = (SparseArray<View>) view.getTag();
		} else {
			holder = new SparseArray<View>();
			view.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = view.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}

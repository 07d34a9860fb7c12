/*
 * Turns the inherited list screen into a grid by swapping its layout and building each entry as a
 * cell of title and square icon.
 */
package com.fenlara.lib.app;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * A list in the grid style: a cell of icon and title for each entry.
 */
public class HomeGridPager extends GenericListActivity {

	@Override
	protected int getLayout() {
		return R.layout.grid_list;
	}

	@Override
	protected View getRow(BaseItem item, View convertView) {
		// Reuses convertView when given, so recycled cells are not inflated again; title and icon
		// are set on every call so a reused cell shows its new entry.
		View cell = convertView != null ? convertView : LayoutInflater.from(this).inflate(R.layout.grid_item, null);
		((TextView) cell.findViewById(R.id.title)).setText(item.title);
		AssetHelper.getInstance(this).loadImage(item.iconSquare, (ImageView) cell.findViewById(R.id.icon));
		return cell;
	}
}

package com.fenlara.lib.app;

import com.fenlara.lib.R;

/**
 * The info tab of the "itemGallerySquare" item style: the same fields under a large square
 * picture, with the category's title.
 */
public class ItemInfoNewActivity extends ItemInfoActivity {

	@Override
	protected int getLayout() {
		return R.layout.item_info_new;
	}
}

package com.fenlara.lib.app;

import com.fenlara.lib.widget.GenericListActivity;

/**
 * The list of a category, as a tab or opened from another list.
 */
public class HomeActivity extends GenericListActivity {
}

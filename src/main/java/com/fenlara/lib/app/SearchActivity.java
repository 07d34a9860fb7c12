/*
 * Lists the entries matching the intent's search phrase, which also becomes the title; the search
 * runs synchronously inside load.
 */
package com.fenlara.lib.app;

import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * The entries that match the search phrase.
 */
public class SearchActivity extends GenericListActivity {

	@Override
	protected void load() {
		String phrase = getIntent().getStringExtra("com.fenlara.extra.search");
		topBar.setTitle(phrase);
		onDatabaseItemsRetrieved(DataAdapter.getInstance(this).searchForSearchActivity(phrase));
	}
}

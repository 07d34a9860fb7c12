/*
 * Checks search as MainActivity receives it through onNewIntent. An ACTION_SEARCH query opens a
 * SearchActivity list. The app's suggestion provider answers a content query. An ACTION_VIEW on an
 * item URI opens what the key names.
 */
package com.fenlara.lib;

import static com.fenlara.lib.ListsTest.current;
import static com.fenlara.lib.ListsTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.fenlara.lib.app.HomeActivity;
import com.fenlara.lib.app.SearchActivity;
import com.fenlara.lib.widget.GenericListActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The search dialog's query and its suggestions, as they come back to MainActivity.
 */
public class SearchTest extends AppTest {
	/**
	 * Base URI of the app's search provider, built from the application id.
	 */
	private static final String CONTENT = "content://" + BuildConfig.APPLICATION_ID + ".search/";

	private static GenericListActivity search(MainActivity main, String query) {
		// Calls onNewIntent directly, as when a search reaches the running activity.
		main.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		return (GenericListActivity) current(main);
	}

	@Test
	public void aQueryListsEveryMatchAndNoMatchAnEmptyList() {
		MainActivity main = startApp();
		assertTrue(search(main, "old") instanceof SearchActivity);
		assertEquals("[Old Trattoria, Old Dock]", titles(main).toString());
		GenericListActivity none = search(main, "zzz");
		// A query with no match still opens a list, empty, with its empty view shown.
		assertEquals(0, none.getList().size());
		assertEquals(View.VISIBLE, none.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void suggestionsNameTheMatchesAndAPickedOneOpensIt() {
		MainActivity main = startApp();
		// The last path segment is the typed text; each match comes back in the first text column.
		Cursor c = main.getContentResolver().query(Uri.parse(CONTENT + SearchManager.SUGGEST_URI_PATH_QUERY + "/museum"),
				null, null, null, null);
		List<String> suggestions = new ArrayList<>();
		for (; !c.isAfterLast(); c.moveToNext()) {
			suggestions.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		}
		assertEquals("[Art Museum, Museums, Science Museum]", suggestions.toString());

		// The key after "item/" picks what opens: here an item screen, next a home list of the two
		// museums.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CONTENT + "item/obj_artmuseum")));
		assertEquals("obj_artmuseum", ((ItemTabActivity) current(main)).getItem().key);
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CONTENT + "item/cat_museums")));
		assertTrue(current(main) instanceof HomeActivity);
		assertEquals("[Art Museum, Science Museum]", titles(main).toString());
	}
}

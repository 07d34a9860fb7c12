/*
 * Tests data-layer rules on DataAdapter and BaseItem without going through the screens. It covers
 * how a category key descends to the list that is shown, how type codes are read, and which fields
 * the search covers.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the lists and the search rest on.
 */
public class ListRulesTest extends AppTest {

	@Test
	public void descentSkipsSingleSubcategoriesButStopsAtRssAndUnknownKeys() {
		DataAdapter data = DataAdapter.getInstance(RuntimeEnvironment.getApplication());
		// cat_wrap holds only the Museums subcategory, so the lookup passes on to cat_museums and
		// returns that category with its two items.
		Pair<Category, BaseItemList> wrap = data.retrieveAndSortBaseItemsFromDB("cat_wrap", BaseItemList.SORT_POSITION);
		assertEquals("cat_museums", wrap.first.key);
		assertEquals("[Art Museum, Science Museum]", wrap.second.toString());

		Category rss = data.getCategory("cat_wrap");
		// Type 1 marks the category as an RSS list, which stops the descent, so the same call now
		// returns cat_wrap itself with its one child.
		rss.type = 1;
		data.updateItems(Collections.<BaseItem>singletonList(rss));
		Pair<Category, BaseItemList> feed = data.retrieveAndSortBaseItemsFromDB("cat_wrap", BaseItemList.SORT_POSITION);
		assertEquals("cat_wrap", feed.first.key);
		assertEquals("[Museums]", feed.second.toString());

		// An unknown key gives a null category and an empty list, not an exception.
		Pair<Category, BaseItemList> unknown = data.retrieveAndSortBaseItemsFromDB("cat_none", BaseItemList.SORT_POSITION);
		assertNull(unknown.first);
		assertTrue(unknown.second.isEmpty());
	}

	@Test
	public void typeReadings() {
		// 0 category, 1 RSS list, 2..5 lists of places, 6 link, 7..9 objects, 11 the picker's faves
		for (int type = 0; type <= 11; type++) {
			// Every type from 0 to 11 is checked: lists are types up to 5, place lists are 2 to 5,
			// and only 1 is RSS.
			assertEquals(type <= 5, BaseItem.isList(type));
			assertEquals(type >= 2 && type <= 5, BaseItem.isPoiList(type));
			assertEquals(type == 1, BaseItem.isRss(type));
		}
		BaseItem item = new BaseItem();
		item.type = 7;
		assertFalse(item.isPoi());
		// Type 7 counts as a place only once it has a longitude, and the list type 2 does not
		// count even with one.
		item.longitude = 9.19f;
		assertTrue(item.isPoi());
		item.type = 2;
		assertFalse(item.isPoi());
	}

	@Test
	public void searchLooksIntoTheItemsAddressAndText() {
		DataAdapter data = DataAdapter.getInstance(RuntimeEnvironment.getApplication());
		// Neither query is in the title, so the match has to come from the address for the first
		// and from the text for the second.
		assertEquals("[Cathedral Square]", data.searchForSearchActivity("milan").toString());
		assertEquals("[Cathedral Square]", data.searchForSearchActivity("front of the cathedral").toString());
	}
}

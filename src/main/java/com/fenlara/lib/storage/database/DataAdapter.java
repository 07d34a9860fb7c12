/*
 * Holds one process-wide DataAdapter built on a DbAdapter and forwards most calls to it unchanged.
 * The methods with logic of their own load category lists, fill an empty RSS category from its
 * feed, push item updates through one writable database, and descend through categories that hold
 * a single sub-list before sorting. getInstance creates the adapter on first use and returns that
 * same object until the two-argument overload replaces it.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.data.RSSAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * A Singleton class that proxies access to the underlying DbAdapter.
 */

public class DataAdapter {
	
	/**
	 * Null until the first getInstance call, and again whenever the two-argument overload clears
	 * it.
	 */
	private static DataAdapter mDataAdapter = null;
	
	private DbAdapter dbAdapter;
	
	/**
	 * Each construction creates a new DbAdapter for the given context.
	 */
	protected DataAdapter(Context context) {
		dbAdapter = new DbAdapter(context);
	}
	
	/**
	 * The reset value is not read, so every call drops the held instance and builds a new one.
	 * Callers still holding the old instance keep using its DbAdapter.
	 */
	public static DataAdapter getInstance(Context context, boolean reset) {
		mDataAdapter = null;
		return getInstance(context);
	}
	
	/**
	 * The context is used only when an instance is created, and later calls return the held one
	 * whatever context they pass.
	 */
	public static DataAdapter getInstance(Context context) {
		if (mDataAdapter == null) {
			mDataAdapter = new DataAdapter(context);
		}
		
		return mDataAdapter;
	}
	
	public Item getItem(String itemKey) {
		return dbAdapter.getItem(itemKey);
	}


    public Cursor getBaseItem(String id){
        return dbAdapter.getBaseItem( id );
    }
	
	public Cursor getAllImages() {
		return dbAdapter.getAllImages();
	}
	
	public Cursor getCatPickerList(String cat) {
		return dbAdapter.getCatPickerList(cat);
	}

    public ArrayList<Itinerary> getItinerariesOfCategory( String catKey ){
        return dbAdapter.getItinerariesOfCategory( catKey );
    }
	
	public ArrayList<Itinerary> getItinerariesByQuery(String query) {
		return dbAdapter.getItinerariesByQuery(query);
	}
	
	public Category getCategory(String key) {
		return dbAdapter.getCategory(key);
	}
	
	public List<String> getCategoryList(String key) {
		return dbAdapter.getCategoryList(key);
	}
	
	public List<String> getCategoryParentList(String key) {
		return dbAdapter.getCategoryParentList(key);
	}
	
	public BaseItemList getList(Category category) {
		return getList(category, 0);
	}

    /**
     * sortOrder is not read, so the list comes back unsorted for callers to sort. A null category
     * gives an empty list rather than null.
     */
    private BaseItemList getList(Category category, int sortOrder) {
        BaseItemList result;

		if ( null != category ) {
			result = dbAdapter.getUnsortedList( category.key );
			if ( result.size() == 0 && BaseItem.isRss( category.type ) ) {
				// an empty RSS category is loaded from its feed
				result = getRssList( category );
			}
		}
        else
            result = new BaseItemList();

        return result;
    }
	
	public BaseItemList getRssList(Category category) {
		// RSSAdapter decides whether to fetch and writes through the writable database, and the
		// category is then read again.
		RSSAdapter.refreshIfNeeded( category, dbAdapter.getWritableDatabase() );
		BaseItemList results = dbAdapter.getUnsortedList( category.key );

		// A list still empty after the refresh is returned with its error flag set.
		if ( results.size() == 0 )
			results.error = true;

		return results;
	}
	
	public BaseItemList search(String phrase) {
		return unsortedSearch(phrase);
	}
	
	// Search results are not sorted, so they keep the category order of the database.
	public BaseItemList searchForSearchActivity(String phrase) {
		return dbAdapter.unsortedGlobalSearchWithAllChecks(phrase);
	}
	
	/**
	 * Protected, so a subclass can change how search runs, since search only forwards here.
	 */
	protected BaseItemList unsortedSearch(String phrase) {
		return dbAdapter.unsortedSearch(phrase);
	}
	
	public void setFave(String key, boolean isFav) {
		dbAdapter.setFave(key, isFav);
	}
	
	public BaseItemList getFaves() {
		return dbAdapter.getFaves();
	}
	
	public BaseItemList getListByQuery(String query) {
		return dbAdapter.getListByQuery(query);
	}
	
	public List<Media> getMedia(String key, String type) {
		return dbAdapter.getMedia(key, type);
	}
	
	public Cursor getItemMatches(String query, String[] columns) {
		return dbAdapter.getItemMatches(query, columns);
	}
	
	public String getContentLanguage() {
		return dbAdapter.getContentLanguage();
	}
	
	public List<Message> getAllMessages() {
		return dbAdapter.getAllMessages();
	}
	
	public void insertMessage(Message message) {
		dbAdapter.insertMessage(message);
	}
	
	public void setAllMessagesRead() {
		dbAdapter.setAllMessagesRead();
	}
	
	public String getLastMessageDate() {
		return dbAdapter.getLastMessageDate();
	}

	public void updateItems(List<BaseItem> baseItems){
		// One writable database serves every update, and each item writes itself in turn, so if
		// one throws, the earlier updates stay written.
		SQLiteDatabase db = dbAdapter.getWritableDatabase();
		for(BaseItem baseItem:baseItems){
			baseItem.update(db);	
		}
	}
	
	// Gets the category and its base item list, descending through categories
	// that hold only a single subcategory, then sorts the list.
	@NonNull
	public Pair<Category, BaseItemList> retrieveAndSortBaseItemsFromDB(String searchArg, Integer sortBy) {
		Category currCategory = getCategory(searchArg);
		BaseItemList currList = getList(currCategory);
		// For example, if A lists only the sub-list B, and B lists only C, the loop ends at C with
		// C's list. An RSS category ends the descent, and so does a key with no category, whose
		// empty list leaves the pair with a null category.
		while (hasCategoryOneSubcategory(currCategory, currList)) {
			currCategory = getCategory(currList.get(0).key);
			currList = getList(currCategory);
		}

        // Sorting happens once, after the descent, with sortBy passed through as is.
        currList.sort(sortBy);
		return new Pair<>(currCategory, currList);
	}

	/**
	 * Determine if the base item list has only one item, which is a list, and the category
	 * is not an RSS category.
	 */
	public boolean hasCategoryOneSubcategory(Category currCategory, BaseItemList currList) {
		// The null test comes first, so isRss is never given a null category.
		return currCategory != null &&
				!BaseItem.isRss(currCategory.type) &&
				(currList.size() == 1 && currList.get(0).isList());
	}

	public BaseItemList unsortedSearchItemWithFromLocation(String phrase) {
		return dbAdapter.unsortedSearchItemWithFromLocation(phrase);

	}

	public BaseItemList unsortedSearchFromTitleAndSummary(String phrase) {
		return dbAdapter.unsortedSearchFromTitleAndSummary(phrase);

	}

}

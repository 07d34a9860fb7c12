/*
 * Loads a sorted item list from the database off the main thread and hands it to a callback. The
 * caller executes the task with a search string and an Integer sort order; doInBackground fetches
 * a category/list pair from the data adapter, and onPostExecute forwards only the list.
 */
package com.fenlara.lib.tasks;

import android.support.v4.util.Pair;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;

/**
 * Asynchronous Task for retrieving Items from DB
 */
public class DbItemsListTask extends ProgressAsyncTask {

    public interface DatabaseRetrieverCallbackI {
        public void onDatabaseItemsRetrieved(Object... params);
    }

    DataAdapter dataAdapter = DataAdapter.getInstance(M2aApp.getInstance());
    private Category category = null;


    private final DatabaseRetrieverCallbackI callback;


    public DbItemsListTask(DatabaseRetrieverCallbackI callback) {
        this.callback = callback;
    }

    @Override
    protected BaseItemList doInBackground(Object... params) {

        // Both params are cast by position, so executing with fewer or differently typed arguments
        // throws.
        String searchArg = (String) params[0];
        Integer sortOrder = (Integer) params[1];
        Pair<Category, BaseItemList> categoryBaseItemListPair = dataAdapter.retrieveAndSortBaseItemsFromDB(searchArg, sortOrder);
        return categoryBaseItemListPair.second;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The list arrives as the single element of the callback's varargs.
        callback.onDatabaseItemsRetrieved(result);
    }
}

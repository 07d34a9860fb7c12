/*
 * Serves the search dialog from DataAdapter. A path that starts with the suggestion segment
 * becomes a title search; any other path is read as an entry key. It is read-only: insert, delete
 * and update throw.
 */
package com.fenlara.lib.storage.database;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Answers the search dialog: suggestions for what is typed (…/search_suggest_query/<text>), and
 * the entry of a picked suggestion (…/item/<key>).
 */
public class SearchProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// There is nothing to open here; the data adapter is fetched on each query.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		DataAdapter data = DataAdapter.getInstance(getContext());
		String last = uri.getLastPathSegment();
		if (SearchManager.SUGGEST_URI_PATH_QUERY.equals(uri.getPathSegments().get(0))) {
			// With nothing typed, the last segment is the suggestion path itself, so it is mapped
			// to "", which matches every title.
			return data.getItemMatches(SearchManager.SUGGEST_URI_PATH_QUERY.equals(last) ? "" : last, projection);
		}
		// The last segment is taken as a lookuptable key, and the cursor is left for the caller to
		// close.
		return data.getBaseItem(last);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}

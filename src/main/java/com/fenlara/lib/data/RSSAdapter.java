/*
 * Fills an RSS category from its feed when it has no entries yet. refreshIfNeeded checks the
 * lookuptable for children and downloads the feed synchronously. It then parses the whole feed and
 * inserts each entry as a link Item under the category. Because the network call blocks the
 * calling thread, Android does not allow it on the main thread.
 */
package com.fenlara.lib.data;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.fenlara.lib.util.Log;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fills an RSS list with the entries of its feed, stored as link items of that category.
 */
public class RSSAdapter {
	private static final String TAG = "RSSAdapter";

	/**
	 * Fetches the category's feed when the category holds no entries yet. Failures are logged and
	 * leave the category empty.
	 */
	public static void refreshIfNeeded(Category category, SQLiteDatabase db) {
		// Any existing child is taken to mean the feed was read before, so no refetch happens; a
		// null category or one with no url is skipped.
		if (category == null || category.url == null || DatabaseUtils.queryNumEntries(db, "lookuptable",
				"parentkey = ?", new String[] { category.key }) > 0) {
			return;
		}
		try {
			OkHttpClient client = new OkHttpClient();
			client.setConnectTimeout(10000, TimeUnit.MILLISECONDS);
			client.setReadTimeout(10000, TimeUnit.MILLISECONDS);
			// execute blocks until the response arrives or a 10 second timeout is hit.
			Response response = client.newCall(new Request.Builder().url(category.url.trim()).build()).execute();
			if (!response.isSuccessful()) {
				Log.e(TAG, "Feed " + category.url + " answered " + response.code());
				return;
			}
			InputStream in = response.body().byteStream();
			List<Item> entries = parse(in, category);
			in.close();
			for (Item entry : entries) {
				entry.insert(db);
			}
		} catch (Exception e) {
			// Any failure is logged. A parse error happens before any insert, so nothing is
			// stored; a failing insert leaves the earlier entries in place.
			Log.e(TAG, "Error reading feed " + category.url + ": " + e.getMessage());
		}
	}

	private static List<Item> parse(InputStream in, Category category) throws Exception {
		List<Item> entries = new ArrayList<Item>();
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(in, null);
		Item entry = null;
		// Tags outside an item element are ignored because entry is null there, so the channel's
		// own title and link attach to nothing.
		for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equalsIgnoreCase("item")) {
					entry = new Item();
					entry.parent = category.key;
					entry.depth = category.depth + 1;
					// entries open as links in the web view
					entry.type = 6;
					// Positions count from 1 in feed order, and the key is built from them: the
					// third entry of category "cat" gets "cat_rss_3".
					entry.position = entries.size() + 1;
					entry.key = category.key + "_rss_" + entry.position;
					entries.add(entry);
				} else if (entry != null && name.equalsIgnoreCase("title")) {
					entry.title = xpp.nextText().trim();
				} else if (entry != null && name.equalsIgnoreCase("link")) {
					entry.url = xpp.nextText().trim();
				} else if (entry != null && name.equalsIgnoreCase("description")) {
					entry.summary = xpp.nextText().trim();
				}
			} else if (event == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("item")) {
				// Cleared at the closing item tag, so later tags are not attached to a finished
				// entry.
				entry = null;
			}
		}
		return entries;
	}
}

/*
 * Runs the content database's reads and writes over a DbHelper built and set up in the
 * constructor. Lookups by key join lookuptable with item or category. Lists go through list() into
 * a BaseItemList, searches through search(), and itineraries through itineraries(), which runs one
 * extra query per itinerary for its points. Messages keep their date as sortable text, so ordering
 * and max() work on the string. Cursors are closed inside each method, except those returned to
 * the caller.
 */
package com.fenlara.lib.storage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The queries of the content database, on DbHelper. Where-clauses handed in by callers use "l" for
 * lookuptable and "i" for itinerary.
 */
class DbAdapter {
	private static final String TAG = "DbAdapter";
	private static final String MESSAGE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Shared prefix of getItem; the LEFT JOIN keeps lookuptable entries that have no item row.
	 */
	private static final String ITEM_JOIN = "SELECT l.*, i.* FROM lookuptable l LEFT JOIN item i ON l.key = i.key ";

	private final Context context;
	private DbHelper helper;

	/**
	 * A setup failure is only logged; the adapter is still built, and later queries go through
	 * helper.
	 */
	DbAdapter(Context context) {
		this.context = context;
		try {
			helper = new DbHelper(context);
			helper.setup();
		} catch (IOException e) {
			Log.e(TAG, "Error opening the database: " + e.getMessage());
		}
	}

	SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}

	String getContentLanguage() {
		// The stored content language, or the app's default_lang resource when none is stored.
		return helper.getPref(DbHelper.PREF_CLANG, context.getResources().getString(R.string.default_lang));
	}

	Item getItem(String key) {
		Cursor c = helper.select(ITEM_JOIN + "WHERE l.key = ?", new String[] { key });
		Item item = null;
		if (c != null) {
			// An unknown key gives an empty cursor and a null result.
			if (c.getCount() > 0) {
				item = new Item(c);
				// the joined key column is null for entries without an item row
				item.key = key;
			}
			c.close();
		}
		return item;
	}

	Category getCategory(String key) {
		Cursor c = helper.select("SELECT l.*, c.* FROM lookuptable l LEFT JOIN category c ON l.key = c.key WHERE l.key = ?",
				new String[] { key });
		Category category = null;
		if (c != null) {
			if (c.getCount() > 0) {
				category = new Category(c);
				// As in getItem, the key comes from the argument, since the LEFT JOIN brings a
				// null c.key for entries without a category row.
				category.key = key;
			}
			c.close();
		}
		return category;
	}

	/**
	 * The cursor over the lookuptable row is left open for the caller to close.
	 */
	Cursor getBaseItem(String key) {
		return helper.select("SELECT * FROM lookuptable WHERE key = ?", new String[] { key });
	}

	Cursor getAllImages() {
		return helper.select("SELECT * FROM media WHERE type = ?", new String[] { "image" });
	}

	Cursor getCatPickerList(String where) {
		// The caller's where-clause is inserted as it stands, with no parameters.
		return helper.select("SELECT * FROM lookuptable l WHERE " + where + " ORDER BY l.position", null);
	}

	BaseItemList getUnsortedList(String key) {
		return list("SELECT * FROM lookuptable l WHERE l.parentkey = ? ORDER BY l.position", new String[] { key });
	}

	BaseItemList getListByQuery(String where) {
		return list("SELECT * FROM lookuptable l WHERE " + where + " ORDER BY l.position", null);
	}

	BaseItemList getFaves() {
		return list("SELECT * FROM lookuptable l WHERE l.isfave = 1 ORDER BY l.title", null);
	}

	void setFave(String key, boolean isFave) {
		ContentValues v = new ContentValues();
		// Stored as 1 or 0, matching the "l.isfave = 1" filter of getFaves.
		v.put("isfave", isFave ? 1 : 0);
		getWritableDatabase().update("lookuptable", v, "key = ?", new String[] { key });
	}

	/**
	 * Titles of the categories whose keys are given as a quoted-list body ("k1','k2").
	 */
	List<String> getCategoryList(String keys) {
		return column("title", keys);
	}

	/**
	 * Parent keys of the categories whose keys are given as a quoted-list body, in the same order
	 * as getCategoryList.
	 */
	List<String> getCategoryParentList(String keys) {
		return column("parentkey", keys);
	}

	private List<String> column(String column, String keys) {
		// Turns the quoted-list body into one parameter per key. For example, "k1','k2" splits
		// into ["k1","k2"] and gives the placeholders "?,?"; a single key gives one "?".
		String[] params = keys.split("','");
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < params.length; i++) {
			marks.append(",?");
		}
		// Rows come back in lookuptable position order, not in the order the keys were given. The
		// same ordering keeps the title list and the parent list aligned with each other.
		Cursor c = helper.select("SELECT " + column + " FROM lookuptable WHERE key IN (" + marks + ") ORDER BY position", params);
		List<String> result = new ArrayList<String>();
		if (c != null) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				result.add(c.getString(0));
			}
			c.close();
		}
		return result;
	}

	ArrayList<Itinerary> getItinerariesOfCategory(String catKey) {
		return itineraries("i.parentkey = ?", new String[] { catKey });
	}

	ArrayList<Itinerary> getItinerariesByQuery(String where) {
		return itineraries(where, null);
	}

	private ArrayList<Itinerary> itineraries(String where, String[] params) {
		ArrayList<Itinerary> result = new ArrayList<Itinerary>();
		// The column indexes below follow this select list: 0 _id, 1 parentkey, 2 color, 3 alpha,
		// 4 thickness.
		Cursor c = helper.select("SELECT i._id, i.parentkey, i.color, i.alpha, i.thickness FROM itinerary i WHERE " + where, params);
		if (c != null) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				Itinerary itinerary = new Itinerary();
				itinerary.parent = c.getString(1);
				itinerary.color = c.getString(2);
				itinerary.alpha = c.getInt(3);
				itinerary.thickness = c.getInt(4);
				ArrayList<Coord> points = new ArrayList<Coord>();
				// Points are matched by the itinerary's _id and read in rowid (insertion) order,
				// so the line keeps its stored order.
				Cursor p = helper.select("SELECT latitude, longitude FROM itinerary_points WHERE key = ? ORDER BY rowid",
						new String[] { c.getString(0) });
				if (p != null) {
					for (; !p.isAfterLast(); p.moveToNext()) {
						points.add(new Coord(p.getDouble(0), p.getDouble(1)));
					}
					p.close();
				}
				itinerary.setPointList(points);
				result.add(itinerary);
			}
			c.close();
		}
		return result;
	}

	List<Media> getMedia(String key, String type) {
		List<Media> result = new ArrayList<Media>();
		Cursor c = helper.select("SELECT * FROM media WHERE key = ? AND type = ? ORDER BY rowid", new String[] { key, type });
		if (c != null) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				result.add(new Media(c));
			}
			c.close();
		}
		return result;
	}

	/**
	 * Search suggestions: entries whose title holds the query, in the columns the search dialog
	 * reads, or in the given columns.
	 */
	Cursor getItemMatches(String query, String[] columns) {
		// The default aliases are the column names the search dialog reads for suggestions, with
		// rowid as the _id column that cursor adapters require.
		String projection = columns != null ? TextUtils.join(", ", columns)
				: "rowid AS _id, title AS suggest_text_1, summary AS suggest_text_2, key AS suggest_intent_data_id";
		return helper.select("SELECT " + projection + " FROM lookuptable WHERE title LIKE ? ORDER BY title",
				new String[] { "%" + query + "%" });
	}

	BaseItemList unsortedSearch(String phrase) {
		return search("l.title LIKE ?", phrase);
	}

	BaseItemList unsortedSearchFromTitleAndSummary(String phrase) {
		return search("(l.title LIKE ? OR l.summary LIKE ?)", phrase);
	}

	BaseItemList unsortedSearchItemWithFromLocation(String phrase) {
		// Leaves out entries at 0,0, which count here as having no location.
		return search("(l.title LIKE ? OR l.summary LIKE ?) AND (l.latitude != 0 OR l.longitude != 0)", phrase);
	}

	BaseItemList unsortedGlobalSearchWithAllChecks(String phrase) {
		return search("(l.title LIKE ? OR l.summary LIKE ? OR i.description LIKE ? OR i.street LIKE ? OR i.city LIKE ?)", phrase);
	}

	/**
	 * Every "?" of the where-clause takes the phrase as a substring pattern.
	 */
	private BaseItemList search(String where, String phrase) {
		// Counts the "?" marks. "(l.title LIKE ? OR l.summary LIKE ?)" splits into three pieces,
		// giving two parameters. The -1 limit keeps the empty piece after a trailing "?", so
		// "l.title LIKE ?" still counts one.
		String[] params = new String[where.split("\\?", -1).length - 1];
		Arrays.fill(params, "%" + phrase + "%");
		// Sorted by depth first, so shallower entries come before deeper ones, then by position.
		return list("SELECT l.* FROM lookuptable l LEFT JOIN item i ON l.key = i.key WHERE " + where + " ORDER BY l.depth, l.position", params);
	}

	private BaseItemList list(String query, String[] params) {
		BaseItemList result = new BaseItemList();
		Cursor c = helper.select(query, params);
		if (c != null) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				result.add(new BaseItem(c));
			}
			c.close();
		}
		return result;
	}

	List<Message> getAllMessages() {
		List<Message> result = new ArrayList<Message>();
		Cursor c = helper.select("SELECT type, title, published, read FROM messages ORDER BY published DESC", null);
		if (c != null) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				// Only a stored read value of 1 counts as read; an unparseable date becomes null.
				result.add(new Message(c.getString(0), c.getString(1), parseMessageDate(c.getString(2)), c.getInt(3) == 1));
			}
			c.close();
		}
		return result;
	}

	void insertMessage(Message message) {
		ContentValues v = new ContentValues();
		v.put("type", message.getType());
		v.put("title", message.getTitle());
		// Locale.US keeps the digits ASCII, and the fixed-width, year-first format makes text
		// order equal time order. ORDER BY published and max(published) rely on this. A missing
		// date is stored as the current time.
		v.put("published", new SimpleDateFormat(MESSAGE_DATE_FORMAT, Locale.US).format(
				message.getPublished() == null ? new Date() : message.getPublished()));
		v.put("read", message.isRead() ? 1 : 0);
		getWritableDatabase().insert("messages", null, v);
	}

	void setAllMessagesRead() {
		ContentValues v = new ContentValues();
		v.put("read", 1);
		// A null where-clause updates every message.
		getWritableDatabase().update("messages", v, null, null);
	}

	String getLastMessageDate() {
		// Gives the newest published text, or null when the table has no messages.
		Cursor c = helper.select("SELECT max(published) FROM messages", null);
		String result = null;
		if (c != null) {
			if (c.getCount() > 0) {
				result = c.getString(0);
			}
			c.close();
		}
		return result;
	}

	private static Date parseMessageDate(String date) {
		try {
			// Returns null for a null or malformed date instead of failing the whole message list.
			return date == null ? null : new SimpleDateFormat(MESSAGE_DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}
}

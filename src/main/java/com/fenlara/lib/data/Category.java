package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A list entry with its category table fields.
 */
public class Category extends BaseItem {
	private static final long serialVersionUID = 1L;

	/** The feed of an RSS list. */
	public String url;
	public String banner;
	public String description;
	public String availability;
	/** The KML address of the category's itinerary. */
	public String itinerary;

	public Category() {
	}

	public Category(Cursor c) {
		super(c);
		url = string(c, "url");
		banner = string(c, "banner");
		description = string(c, "description");
		availability = string(c, "availability");
		itinerary = string(c, "itinerary");
	}

	@Override
	public void insert(SQLiteDatabase db) {
		super.insert(db);
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("url", url);
		v.put("banner", banner);
		v.put("description", description);
		v.put("availability", availability);
		v.put("itinerary", itinerary);
		db.insertWithOnConflict("category", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

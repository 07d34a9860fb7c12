/*
 * Holds one lookuptable row, shared by categories and items, and maps it both ways. The Cursor
 * constructor reads each column by name, and getValues writes the same columns back. insert and
 * update then apply them to the database. Dates go through parseDate and formatDate in one fixed
 * pattern, so they round-trip. The type code decides list against object, and isPoi and
 * getLocation build on it.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An entry of the content: a category or an item, as stored in the lookuptable.
 */
public class BaseItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Dates are written in the data and stored in the database in this form.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	public String key;
	public String parent;
	public int depth;
	public String title;
	public int externalId;
	/**
	 * Compact type, see DbGenerator.compactType: 0 category, 1 RSS list, 2..5 POI lists, 6 link,
	 * 7 place, 8 and 9 other objects, 11 the picker's favourites entry.
	 */
	public int type;
	public String style;
	public String summary;
	public int position;
	public String iconSquare;
	public String iconMap;
	public String iconFull;
	public float latitude;
	public float longitude;
	public float altitude;
	public int nimages;
	public int naudios;
	public int nvideos;
	public Date startDate;
	public Date endDate;
	public int rating;
	public int augmentedReality;
	public int availabilityStatus;
	public boolean isfave;

	public BaseItem() {
	}

	/**
	 * Reads the current row of a cursor over the lookuptable columns. Missing columns keep their
	 * defaults.
	 */
	public BaseItem(Cursor c) {
		// A cursor not yet moved is put on its first row, so a fresh single-row query can be
		// passed straight in; otherwise the current row is read.
		if (c.isBeforeFirst()) {
			c.moveToFirst();
		}
		key = string(c, "key");
		parent = string(c, "parentkey");
		depth = integer(c, "depth");
		title = string(c, "title");
		externalId = integer(c, "externalId");
		type = integer(c, "type");
		style = string(c, "style");
		summary = string(c, "summary");
		position = integer(c, "position");
		iconSquare = string(c, "iconSquare");
		iconMap = string(c, "iconMap");
		iconFull = string(c, "iconFull");
		latitude = real(c, "latitude");
		longitude = real(c, "longitude");
		altitude = real(c, "altitude");
		nimages = integer(c, "nimages");
		naudios = integer(c, "naudios");
		nvideos = integer(c, "nvideos");
		startDate = parseDate(string(c, "startdate"));
		endDate = parseDate(string(c, "enddate"));
		rating = integer(c, "rating");
		augmentedReality = integer(c, "augmentedReality");
		availabilityStatus = integer(c, "availabilityStatus");
		// Stored as 1 or 0; any other value reads as false.
		isfave = integer(c, "isfave") == 1;
	}

	/**
	 * A column absent from the cursor reads as null instead of throwing, so narrower queries still
	 * build partial entries.
	 */
	protected static String string(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? null : c.getString(i);
	}

	protected static int integer(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// 0 for an absent column.
		return i < 0 ? 0 : c.getInt(i);
	}

	protected static float real(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		return i < 0 ? 0 : c.getFloat(i);
	}

	public static boolean isList(int type) {
		// Types 0 to 5 are lists: 0 category, 1 RSS, 2 to 5 POI lists.
		return type >= 0 && type <= 5;
	}

	public static boolean isPoiList(int type) {
		return type >= 2 && type <= 5;
	}

	public static boolean isRss(int type) {
		return type == 1;
	}

	public boolean isList() {
		return isList(type);
	}

	public boolean isPoi() {
		// An entry at exactly 0,0 counts as having no position.
		return !isList() && (latitude != 0 || longitude != 0);
	}

	/**
	 * The item's position, or null for lists and entries without one.
	 */
	public Location getLocation() {
		if (!isPoi()) {
			return null;
		}
		Location location = new Location("item");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}

	/**
	 * Null for a null or malformed date.
	 */
	public static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			// A new formatter per call, since SimpleDateFormat instances hold mutable parse state;
			// Locale.US keeps parsing independent of the device locale, and trim lets padded
			// values parse.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	protected static String formatDate(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * Column names must match those the Cursor constructor reads; isfave is written as 1 or 0, and
	 * dates as DATE_FORMAT text, or null when unset.
	 */
	protected ContentValues getValues() {
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("parentkey", parent);
		v.put("depth", depth);
		v.put("title", title);
		v.put("externalId", externalId);
		v.put("type", type);
		v.put("style", style);
		v.put("summary", summary);
		v.put("position", position);
		v.put("iconSquare", iconSquare);
		v.put("iconMap", iconMap);
		v.put("iconFull", iconFull);
		v.put("latitude", latitude);
		v.put("longitude", longitude);
		v.put("altitude", altitude);
		v.put("nimages", nimages);
		v.put("naudios", naudios);
		v.put("nvideos", nvideos);
		v.put("startdate", formatDate(startDate));
		v.put("enddate", formatDate(endDate));
		v.put("rating", rating);
		v.put("augmentedReality", augmentedReality);
		v.put("availabilityStatus", availabilityStatus);
		v.put("isfave", isfave ? 1 : 0);
		return v;
	}

	public void insert(SQLiteDatabase db) {
		// Writes only the lookuptable row; Category and Item add their own table's row after this.
		db.insert("lookuptable", null, getValues());
	}

	public void update(SQLiteDatabase db) {
		// Matches rows by key, so key must be set; only lookuptable columns change, not a subclass
		// table's.
		db.update("lookuptable", getValues(), "key = ?", new String[] { key });
	}

	/**
	 * The title, which the category picker matches against.
	 */
	@Override
	public String toString() {
		return title;
	}
}

/*
 * Extends the base entry with the item table's contact, address and link fields. Reading takes
 * both tables' columns from one cursor. Writing puts the expiration date in the lookuptable row
 * through getValues, and the rest in an item row that replaces a conflicting one. categoryTitle is
 * never read or written here.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

/**
 * An object entry (place, link, event…) with its item table fields.
 */
public class Item extends BaseItem {
	private static final long serialVersionUID = 1L;

	public String description;
	public String banner;
	public String email;
	public String telephone;
	public String price;
	public String hours;
	public String url;
	public String street;
	public String city;
	public String country;
	public String zip;
	public String more;
	public String bookingLink;
	public Date expirationDate;
	/** Set by the item screen from the item's category, not stored. */
	public String categoryTitle;

	public Item() {
	}

	public Item(Cursor c) {
		super(c);
		description = string(c, "description");
		banner = string(c, "banner");
		email = string(c, "email");
		telephone = string(c, "telephone");
		price = string(c, "price");
		hours = string(c, "hours");
		url = string(c, "url");
		street = string(c, "street");
		city = string(c, "city");
		country = string(c, "country");
		// The database column is zipcode while the field is zip.
		zip = string(c, "zipcode");
		more = string(c, "more");
		bookingLink = string(c, "bookingLink");
		// Missing or malformed expiration text becomes null.
		expirationDate = parseDate(string(c, "expiration"));
	}

	@Override
	protected ContentValues getValues() {
		ContentValues v = super.getValues();
		// Expiration lives in the lookuptable row, so update rewrites it too, while the item table
		// fields change only through insert.
		v.put("expiration", formatDate(expirationDate));
		return v;
	}

	@Override
	public void insert(SQLiteDatabase db) {
		super.insert(db);
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("description", description);
		v.put("banner", banner);
		v.put("email", email);
		v.put("telephone", telephone);
		v.put("price", price);
		v.put("hours", hours);
		v.put("url", url);
		v.put("street", street);
		v.put("city", city);
		v.put("country", country);
		v.put("zipcode", zip);
		v.put("more", more);
		v.put("bookingLink", bookingLink);
		// On a constraint conflict the existing item row is replaced, instead of the insert
		// failing.
		db.insertWithOnConflict("item", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}
}

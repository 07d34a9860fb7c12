package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

/**
 * An image, audio or video of an entry, keyed by the entry's key.
 */
public class Media implements Serializable {
	private static final long serialVersionUID = 1L;

	public String key;
	/** "image", "audio" or "video". */
	public String type;
	public String caption;
	public String extension;
	public String contentType;
	public String thumb;
	/** In seconds. */
	public int duration;
	public String url;

	public Media() {
	}

	public Media(Cursor c) {
		key = c.getString(c.getColumnIndex("key"));
		type = c.getString(c.getColumnIndex("type"));
		caption = c.getString(c.getColumnIndex("caption"));
		extension = c.getString(c.getColumnIndex("extension"));
		contentType = c.getString(c.getColumnIndex("contentType"));
		thumb = c.getString(c.getColumnIndex("thumb"));
		duration = c.getInt(c.getColumnIndex("duration"));
		url = c.getString(c.getColumnIndex("url"));
	}

	public void insert(SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("key", key);
		v.put("type", type);
		v.put("caption", caption);
		v.put("extension", extension);
		v.put("contentType", contentType);
		v.put("thumb", thumb);
		v.put("duration", duration);
		v.put("url", url);
		db.insert("media", null, v);
	}

	/**
	 * The duration as minutes and seconds, e.g. 125 gives "2:05"; empty when unknown.
	 */
	public String getReadableDuration() {
		if (duration <= 0) {
			return "";
		}
		return String.format("%d:%02d", duration / 60, duration % 60);
	}
}

package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A route of a category, drawn on the map as a polyline.
 */
public class Itinerary implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The category key. */
	public String parent;
	/** Hex colour: "rrggbb", or KML's "aabbggrr". */
	public String color;
	public int thickness;
	public int alpha;
	private ArrayList<Coord> pointList = new ArrayList<Coord>();

	public ArrayList<Coord> getPointList() {
		return pointList;
	}

	public void setPointList(ArrayList<Coord> pointList) {
		this.pointList = pointList;
	}

	/**
	 * The polyline of the points in the given alpha, colour and thickness. A colour that does not
	 * parse is drawn black.
	 */
	public PolylineOptions getLatLngPointList(int alpha, String color, int thickness) {
		int rgb = 0;
		try {
			String hex = color.trim();
			if (hex.length() == 8) {
				// KML order is aabbggrr
				hex = hex.substring(6, 8) + hex.substring(4, 6) + hex.substring(2, 4);
			}
			rgb = Integer.parseInt(hex, 16);
		} catch (RuntimeException e) {
			rgb = 0;
		}
		PolylineOptions options = new PolylineOptions()
				.color(Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb)))
				.width(thickness);
		for (Coord coord : pointList) {
			options.add(new LatLng(coord.latitude, coord.longitude));
		}
		return options;
	}

	public void insert(SQLiteDatabase db) {
		ContentValues v = new ContentValues();
		v.put("parentkey", parent);
		v.put("color", color);
		v.put("alpha", alpha);
		v.put("thickness", thickness);
		long id = db.insert("itinerary", null, v);
		for (Coord coord : pointList) {
			ContentValues p = new ContentValues();
			p.put("key", id);
			p.put("latitude", coord.latitude);
			p.put("longitude", coord.longitude);
			db.insert("itinerary_points", null, p);
		}
	}
}

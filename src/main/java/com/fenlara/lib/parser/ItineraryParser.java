/*
 * Reads a KML itinerary asset with a pull parser and builds one Itinerary per Placemark, with its
 * point list and any color of its own. It also collects Style elements and the normal pairs of
 * StyleMap elements. Once the whole document is read, it resolves each placemark's style through
 * those maps and inserts every itinerary into the given database. All parsing state lives in
 * locals of parseFromKML, so calls share nothing. A reading exception is logged and nothing is
 * inserted, while one raised while inserting leaves the earlier rows written.
 */
package com.fenlara.lib.parser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ItineraryParser {

	private static final String TAG = ItineraryParser.class.getSimpleName();

	/**
	 * Fallbacks for a new placemark, for a width that does not parse, for a color without an alpha
	 * pair, and for a placemark whose style does not resolve.
	 */
	protected static final String ITINERARY_DEFAULT_COLOR = "F20A19";
	protected static final int ITINERARY_DEFAULT_THICKNESS = 4;
	protected static final int ITINERARY_DEFAULT_ALPHA = 120;

	public static void parseFromKML(Context context, String filename, String catkey, SQLiteDatabase db) {
		InputStream data = AssetHelper.getItinerary(context, filename);
		KmlStyle style = null;
		Itinerary i = null;
		// stylesMap groups placemarks by their styleUrl text, and kmlStyles maps "#" plus a Style
		// id to that style. stylemapUrls maps a StyleMap id to the styleUrl of its normal pair,
		// and placemarksStyleUrl maps a placemark's styleUrl to the same text without '#'.
		HashMap<String, List<Itinerary>> stylesMap = new HashMap<String, List<Itinerary>>();
		HashMap<String, KmlStyle> kmlStyles = new HashMap<String, KmlStyle>();
		HashMap<String, String> stylemapUrls = new HashMap<String, String>();
		HashMap<String, String> placemarksStyleUrl = new HashMap<>();
		// isPlacemarkTag stays true from a Placemark start until its first styleUrl or its end, so
		// only that first styleUrl files the placemark. isKeyTag marks that the last key read was
		// normal.
		boolean isPlacemarkTag = false;
		boolean isKeyTag = false;
		String currentStyleUrl = null;


		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(data, null);
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String name=null;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "Start KML Document");
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Placemark")){
						i = new Itinerary();
						i.parent = catkey;
						i.color = ITINERARY_DEFAULT_COLOR;
						i.thickness = ITINERARY_DEFAULT_THICKNESS;
						i.alpha = ITINERARY_DEFAULT_ALPHA;
						isPlacemarkTag = true;
					} else if (name.equalsIgnoreCase("StyleMap")){
						// Kept until the next StyleMap, so the normal pair's styleUrl, read later,
						// is stored under this id.
						currentStyleUrl = parser.getAttributeValue("", "id");
					} else if(name.equalsIgnoreCase("styleUrl") && isPlacemarkTag) {
						String styleUrl = parser.nextText().trim();
						// styleUrl contains "#orangeLineAlpha" format -> replace "#"
						placemarksStyleUrl.put(styleUrl, styleUrl.replace("#", ""));
						// Cleared so a second styleUrl in the same placemark, or its end tag, does
						// not file it again.
						isPlacemarkTag = false;
						if (!stylesMap.containsKey(styleUrl)) {
							stylesMap.put(styleUrl, new LinkedList<Itinerary>());
						}
						List<Itinerary> l = stylesMap.get(styleUrl);
						l.add(i);
					} else if (name.equalsIgnoreCase("styleUrl") && isKeyTag) {
						// Paired with the latest StyleMap id. A highlight key never sets isKeyTag,
						// so its styleUrl matches no branch and is dropped.
						String styleurl = parser.nextText();
						stylemapUrls.put(currentStyleUrl, styleurl);
						isKeyTag = false;
					} else if (name.equalsIgnoreCase("key")) {
						// The text is compared exactly, without trimming.
						if(parser.nextText().equals("normal")) {
							// The next styleUrl belongs to the "normal" key and will be used
							isKeyTag = true;
						}
					} else if (name.equalsIgnoreCase("Style")){
						style = new KmlStyle();
						style.name = parser.getAttributeValue("", "id");
					} else if (name.equalsIgnoreCase("width") && style != null){
						// KML gives the width in pixels as a decimal number, such as 4 or 2.5
						int thickness = ITINERARY_DEFAULT_THICKNESS;
						try {
							// For example, 2.5 rounds to 3, and text that is not a number keeps 4.
							thickness = Math.round(Float.parseFloat(parser.nextText().trim()));
						} catch (NumberFormatException nfe) {}
						style.thickness = thickness;
					} else if (name.equalsIgnoreCase("color") && style != null){
						String color = parser.nextText();
						style.color = color.trim();
						// For 7f0000ff the pair 7f gives alpha 127, while a six-digit color keeps
						// 120. The whole string, alpha pair included, is stored as the color.
						style.alpha = getAlpha(color, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("color") && i != null){
						String color = parser.nextText();
						i.color = color.trim();
						i.alpha = getAlpha(color, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("coordinates") && i != null){
						ArrayList<Coord> list = new ArrayList<Coord>();
						String coordlist = parser.nextText();
						// Tuples are lon,lat[,alt] separated by whitespace, and runs of whitespace
						// yield empty pieces that are skipped. For 10.5,45.2,0 the Coord gets lat
						// 45.2 and lon 10.5, and the altitude is ignored. A tuple without a comma,
						// or with a non-number, throws and ends the whole parse in the outer
						// catch.
						String[] coords = coordlist.split("\\s");
						for (String coord: coords){
							if (coord.length() == 0)
								continue;
							String[] elems = coord.split(",");
							double lon = Double.parseDouble(elems[0]);
							double lat = Double.parseDouble(elems[1]);
							list.add(new Coord(lat, lon));
						}
						i.setPointList(list);
					}
					break;
				case XmlPullParser.END_TAG:
					name=parser.getName();
					if (name.equalsIgnoreCase("Placemark") && i!= null){
						// A placemark that had no styleUrl is kept under no style, so it takes the
						// defaults, and a later StyleMap's styleUrl is not taken for its own.
						if (isPlacemarkTag) {
							if (!stylesMap.containsKey(""))
								stylesMap.put("", new LinkedList<Itinerary>());
							stylesMap.get("").add(i);
							isPlacemarkTag = false;
						}
						// Cleared so color or coordinates elements outside any placemark are not
						// applied to the last one.
						i = null;
					} else if (name.equalsIgnoreCase("Style") && style != null) {
						kmlStyles.put("#"+style.name, style); // styleUrl contains #orangeLineAlpha format
						// Cleared so later width and color elements outside a Style do not change
						// it.
						style = null;
					}
					break;
				}
				eventType = parser.next();
			}

			Log.d(TAG, "Parsing complete. Will apply styles and insert to database");

			// Apply styles to itineraries and insert them
			for (Map.Entry<String, List<Itinerary>> entry : stylesMap.entrySet()) {
				List<Itinerary> l = entry.getValue();
				for (Itinerary itinerary : l) {
					// This lookup takes three steps. A placemark's #route becomes route, the
					// StyleMap with id route yields its normal styleUrl, say #routeNormal, and
					// that finds the Style stored as #routeNormal. A missing link at any step
					// gives null, and setStyles then applies the defaults.
					KmlStyle tempStyle = kmlStyles.get(stylemapUrls.get(placemarksStyleUrl.get(entry.getKey())));
					// A color element of the placemark's own wins over the style's.
					String ownColor = itinerary.color;
					int ownAlpha = itinerary.alpha;
					setStyles(itinerary, tempStyle);
					// A placemark color equal to F20A19 counts as having no color of its own.
					if (!ITINERARY_DEFAULT_COLOR.equals(ownColor)) {
						itinerary.color = ownColor;
						itinerary.alpha = ownAlpha;
					}
					itinerary.insert(db);
				}
			}
		} catch(Exception e){
			Log.e(TAG, "Error parsing kml: " + android.util.Log.getStackTraceString(e));
		} finally {
			try {
				if (data != null)
					data.close();
			} catch (IOException e) {
				Log.e(TAG, "Error closing kml: " + e.getMessage());
			}
		}
	}

	/**
	 * Copies all three values together. A Style lacking a width or color element passes on
	 * thickness 0, or a null color with alpha 0.
	 */
	private static void setStyles(Itinerary i, KmlStyle style) {
		if (style != null) {
			i.color = style.color;
			i.thickness = style.thickness;
			i.alpha = style.alpha;
		} else {
			i.color = ITINERARY_DEFAULT_COLOR;
			i.thickness = ITINERARY_DEFAULT_THICKNESS;
			i.alpha = ITINERARY_DEFAULT_ALPHA;
		}
	}

	/**
	 * For an eight-digit color, drops the alpha pair and parses the rest as hex, so 7f00ff00 gives
	 * 00ff00, which is 65280. A six-digit color is parsed whole, and other lengths give
	 * defaultValue.
	 */
	private int getColor(String color, int defaultValue){
		if (color.trim().length() == 6) {
			return getInt(color, defaultValue);
		} else if (color.trim().length() == 8){
			return getInt(color.trim().substring(2), defaultValue);
		}
		return defaultValue;
	}

	private static int getAlpha(String color, int defaultValue){
		if (color.trim().length() == 8){
			return getInt(color.trim().substring(0, 2), defaultValue);
		}
		return defaultValue;
	}

	/**
	 * Parses as a long and narrows to int, so ffffffff becomes -1, while a two-digit alpha pair
	 * stays within 0 to 255. Non-hex text keeps defaultValue.
	 */
	private static int getInt(String str, int defaultValue){
		int result = defaultValue;
		try {
			result = (int)Long.parseLong(str.trim(), 16);
		} catch (NumberFormatException nfe){}

		return result;
	}

	static class KmlStyle {

		String name;
		String color;
		int thickness;
		int alpha;
	}
}

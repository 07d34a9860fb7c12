/*
 * Feeds the AR screen. The Builder turns the entries of a list that have a position into a JSON
 * array of POIs: id, name, latitude and longitude. On each resume, the location that
 * LocationHelper gives is passed to the AR view, and when it gives none, the view is left as it
 * was.
 */
package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.location.Location;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.util.LocationHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.wikitudelib.EvvivoActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's AR screen: the POIs of the map, seen from the device location.
 */
public class EvvivoMainActivity extends EvvivoActivity {
	private static final String TAG = "EvvivoMain";

	@Override
	protected void onResume() {
		super.onResume();
		Location location = LocationHelper.getLocation(this);
		if (location != null) {
			arView.setUserLocation(location.getLatitude(), location.getLongitude(), location.getAltitude());
		}
	}

	public static class Builder extends EvvivoActivity.Builder {

		/**
		 * The POIs are the entries of the list that have a position.
		 */
		public Builder(Activity activity, String world, Class<? extends EvvivoActivity> activityClass, BaseItemList items) {
			super(activity, world, activityClass);
			JSONArray json = new JSONArray();
			try {
				for (BaseItem item : items) {
					// Lists, and entries at exactly 0,0, fail isPoi and are left out.
					if (item.isPoi()) {
						json.put(new JSONObject().put("id", item.key).put("name", item.title)
								.put("latitude", item.latitude).put("longitude", item.longitude));
					}
				}
			} catch (JSONException e) {
				// On a JSON error the POIs added before it are still kept in pois.
				Log.e(TAG, "Error writing the POIs: " + e.getMessage());
			}
			pois = json.toString();
		}
	}
}

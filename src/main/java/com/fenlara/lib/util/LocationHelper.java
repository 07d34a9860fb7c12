package com.fenlara.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device location: one request at the start, then the best last known fix.
 */
public class LocationHelper {
	private static final String TAG = "LocationHelper";
	private static Location lastLocation = null;

	/**
	 * Asks each enabled provider for one fix. Without the location permission only logs.
	 */
	@SuppressLint("MissingPermission")
	public static void requestLocationOnce(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				manager.requestSingleUpdate(provider, new LocationListener() {
					public void onLocationChanged(Location location) {
						lastLocation = location;
					}

					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					public void onProviderEnabled(String provider) {
					}

					public void onProviderDisabled(String provider) {
					}
				}, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No location permission: " + e.getMessage());
		}
	}

	/**
	 * The newest known fix of any provider or of the start's request, or null.
	 */
	@SuppressLint("MissingPermission")
	public static Location getLocation(Context context) {
		Location best = lastLocation;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			Log.w(TAG, "No location permission: " + e.getMessage());
		}
		return best;
	}

	/**
	 * Metres from the device to the location, or null when the device location is unknown.
	 */
	public static Float getDistance(Context context, Location location) {
		Location here = getLocation(context);
		return here == null ? null : here.distanceTo(location);
	}
}

package com.fenlara.lib.util;

import java.util.Locale;

/**
 * Distances in the units of the device's country: miles and feet in the United States, Liberia
 * and Myanmar, kilometres and metres elsewhere.
 */
public class UnitLocale {

	public static boolean isImperial() {
		String country = Locale.getDefault().getCountry();
		return "US".equals(country) || "LR".equals(country) || "MM".equals(country);
	}

	/**
	 * A distance in metres as text, e.g. 350 gives "350 m" and 1234 gives "1.2 km" (or "1148 ft"
	 * and "0.8 mi" in imperial units).
	 */
	public static String getLocalizedDistance(float meters) {
		if (isImperial()) {
			float feet = meters * 3.28084f;
			return feet < 1000 ? String.format(Locale.US, "%d ft", Math.round(feet))
					: String.format(Locale.US, "%.1f mi", meters / 1609.344f);
		}
		return meters < 1000 ? String.format(Locale.US, "%d m", Math.round(meters))
				: String.format(Locale.US, "%.1f km", meters / 1000f);
	}
}

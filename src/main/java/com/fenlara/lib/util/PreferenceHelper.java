package com.fenlara.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlara.lib.M2aApp;

/**
 * The Class PreferenceHelper.
 */
public class PreferenceHelper {
	/**
	 * Every helper here reads and writes this one private preferences file, so keys from all
	 * callers share a single namespace.
	 */
	public static final String SHARED_PREFERENCES_TITLE="Map2appSharedPref";
	private static final String SELECTED_ITEM = "selectedItem";

    /**
     * Save to shared preferences.
     * 
     * @param context
     *            the context
     * @param key
     *            the key
     * @param value
     *            the value
     */
    public static void saveToSharedPreferences(Context context, String key, String value) {
        SharedPreferences mPrefs = context.getSharedPreferences(PreferenceHelper.SHARED_PREFERENCES_TITLE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        prefsEditor.putString(key, value);
        // commit() writes synchronously, so the value is stored by the time this returns.
        prefsEditor.commit();
    }

    /**
     * Gets the value from saved preferences.
     * 
     * @param context
     *            the context
     * @param key
     *            the key
     * @return the value from saved preferences
     */
    public static String getValueFromSavedPreferences(Context context, String key) {
        SharedPreferences mPrefs = context.getSharedPreferences(PreferenceHelper.SHARED_PREFERENCES_TITLE, Context.MODE_PRIVATE);
        // A missing key yields an empty string, never null.
        return mPrefs.getString(key, "");
    }

    /**
     * Guardamos el el id del item correspondiente al tab mapa del item
     * pulsado en el mapa
     */
    public static void saveMapClickedItem(String selectedId) {
        // Without an application instance the id is not saved, and nothing reports it.
        if(M2aApp.getInstance() != null) {
            SharedPreferences mPrefs = M2aApp.getInstance().getSharedPreferences(
                    PreferenceHelper.SHARED_PREFERENCES_TITLE, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString(SELECTED_ITEM, selectedId);
            prefsEditor.commit();
        }
    }

    /**
     * Obtenemos el id guardado del item pulsado en el mapa
     */
    public static String getMapClickedItemKey() {
        // Empty both when nothing was saved and when no application instance exists.
        String res = "";
        if(M2aApp.getInstance() != null) {
            res = M2aApp.getInstance().getSharedPreferences(PreferenceHelper.SHARED_PREFERENCES_TITLE, Context.MODE_PRIVATE)
                    .getString(SELECTED_ITEM, "");
        }
        return res;
    }
}

/*
 * Saves and restores two map style settings as strings in the app's private SharedPreferences
 * file. Both methods do nothing when the application instance is null.
 */
package com.fenlara.lib.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.util.M2AConstants;

public class MapStylePreferences {

  public static String AUGMENTED_REALITY_PREF = "augmented_reality_pref";
  private static final String STYLEID_PREF = "styleid_pref";

  public static void storeMapGeneralStyle(MapStyleBean mapStyleBean) {
    String augmentedReality = mapStyleBean.getAugmentedReality();
    String styleId = mapStyleBean.getStyleId();

    if (M2aApp.getInstance() != null) {
      SharedPreferences settings = M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString(AUGMENTED_REALITY_PREF, augmentedReality);
      editor.putString(STYLEID_PREF, styleId);
      // apply() writes to disk asynchronously, but retrieveMapGeneralStyle sees the new values at
      // once. Passing a null value to putString removes that key.
      editor.apply();
    }
  }

  public static MapStyleBean retrieveMapGeneralStyle() {
    MapStyleBean mapStyleBean = null;
    if (M2aApp.getInstance() != null) {
      SharedPreferences sharedPreferences = M2aApp.getInstance().getSharedPreferences(M2AConstants.SHARED_PREF, Context.MODE_PRIVATE);
      String augmentedReality = sharedPreferences.getString(AUGMENTED_REALITY_PREF, null);
      String styleId = sharedPreferences.getString(STYLEID_PREF, null);

      // Returns null unless both values are stored and non-empty, so a style with only one value
      // saved counts as no style.
      if (!TextUtils.isEmpty(augmentedReality) && !TextUtils.isEmpty(styleId)) {
        mapStyleBean = new MapStyleBean();
        mapStyleBean.setAugmentedReality(augmentedReality);
        mapStyleBean.setStyleId(styleId);
      }
    }
    return mapStyleBean;
  }
}

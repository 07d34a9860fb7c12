/*
 * Reports whether the given network type is connected, falling back to the Wi-Fi network, and
 * answers false when neither is connected or the lookup throws.
 */
package com.fenlara.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	private static final String TAG = "NetworkHelper";

	public static boolean isNetworkOnline(int networkType,Context context) {
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getNetworkInfo(networkType);
			// A null NetworkInfo counts as not connected, so control falls through to the Wi-Fi
			// check.
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
					status= true;
				}else {
					status= false;
				}
			}
		}catch(Exception e){
			Log.e(TAG,"Error determining the network condition: " +e.getMessage());
			return false;
		}
		return status;
	}
}

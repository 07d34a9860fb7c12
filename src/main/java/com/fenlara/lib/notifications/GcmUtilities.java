package com.fenlara.lib.notifications;

import android.content.Context;

import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.PreferenceHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registration with the push service; messages then reach GcmBroadcastReceiver.
 */
public class GcmUtilities {
	private static final String TAG = "GcmUtilities";
	public static final String SENDER_ID = "000000000000";
	/** The preference that holds the registration token. */
	public static final String PREF_REGISTRATION_ID = "gcmRegistrationId";

	/**
	 * Asks the push service for a token on a thread of its own and stores it.
	 */
	public static void register(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					PreferenceHelper.saveToSharedPreferences(context, PREF_REGISTRATION_ID, token);
					Log.d(TAG, "Registered for push messages");
				} catch (IOException e) {
					Log.e(TAG, "Push registration failed: " + e.getMessage());
				}
			}
		}).start();
	}
}

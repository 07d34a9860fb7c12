package com.fenlara.lib;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and the Facebook SDK, and keeps the app-wide state.
 */
public class M2aApp extends Application {
	private static M2aApp instance = null;

	private String language;
	private boolean appRunning = false;

	public static M2aApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());

		// AppEventsLogger.activateApp needs the SDK set up with the app id first
		FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
		FacebookSdk.sdkInitialize(this);
	}

	/**
	 * The language the content was loaded in.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isAppRunning() {
		return appRunning;
	}

	public void setAppRunning(boolean appRunning) {
		this.appRunning = appRunning;
	}
}

/*
 * Launch screen that either shows a message passed in its intent or runs the app's start-up and
 * then opens MainActivity. On the normal path, onCreate checks permissions through
 * PermissionHelper, and once they are granted, launchApp runs initApp a single time, guarded by
 * the static appInitializing flag. initApp checks whether the build has expired and asks for a
 * location fix. It then starts a worker thread that loads the database and content language and
 * pre-inflates the map layout. The worker posts back to the main-thread handler to register for
 * push messages and call closeSplash, which holds the screen for at least SPLASH_MIN_DELAY ms. The
 * static handler and currentContext let the static update methods move the progress bar from any
 * thread.
 */
package com.fenlara.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.notifications.GcmUtilities;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.LocationHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.PermissionHelper;

import java.util.Date;

public class SplashScreen extends AppCompatActivity implements PermissionHelper.ActionAfterCheckingPermissionCallback {

	private static final long SPLASH_MIN_DELAY = 3000;
	private static final String TAG = "Splash";
	/**
	 * The most recently created splash instance; the static update methods draw progress on it.
	 */
	private static SplashScreen currentContext;
	// Status variables
	private long startTime = System.currentTimeMillis();
	/**
	 * Shared across instances: set in launchApp and cleared at the end of closeSplash, so a splash
	 * recreated while start-up is running does not start it again.
	 */
	public static Boolean appInitializing = false;
	/**
	 * Created in onCreate on the main thread, so everything posted to it, including progress
	 * updates from the worker, runs on the UI thread.
	 */
	private static Handler handler;

	private M2aApp m2aApp;
	public ProgressBar progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m2aApp = (M2aApp) getApplicationContext();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// When a message extra is present, no layout, progress bar or handler is set up; the
		// activity only hosts the dialog.
		if (bundle != null && bundle.containsKey("com.fenlara.extra.message")) {
			// Show the message passed in the intent in a dialog
			setTheme(R.style.Theme_Transparent);
			String message = bundle.getString("com.fenlara.extra.message");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setPositiveButton("Ok", messageDialogClickListener).show();
		} else {
			setContentView(R.layout.splash);

			progress = (ProgressBar) findViewById(R.id.progress);
			currentContext = this;
			handler = new Handler();
			if (!appInitializing) {
				manageAppStart();
			}
		}
	}

	private void manageAppStart() {
		PermissionHelper.checkAndStartOperations(this, PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE,
				PermissionHelper.MANIFEST_INITIAL_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Start-up continues only for the general request code with every permission granted;
		// otherwise nothing further happens and the splash stays up.
		if (requestCode == PermissionHelper.GENERAL_PERMISSION_REQUEST_CODE && PermissionHelper.verifyPermissions(grantResults)) {
			doActionPostPermissionCallback(requestCode);
		}
	}


	private void launchApp() {
		synchronized (appInitializing) {
			if (!appInitializing) {
				appInitializing = true;
				initApp();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
	}

	private void initApp() {
		// Resets the bar to an absolute range of 0 of 2000 before any work starts.
		updateProgress(2000, 0);
		int expireDays = getResources().getInteger(R.integer.app_expire);
		// A negative app_expire value turns the expiry check off.
		if (expireDays >= 0) {
			Resources res = getResources();
			long tstampConfig = ((long) res.getInteger(R.integer.tsamp_build));
			// The build stamp is in seconds and the expiry in days, both turned into milliseconds;
			// for example, a stamp of 1,000,000 s and 30 days give 1,000,000,000 + 2,592,000,000
			// ms.
			Date expireDate = new Date(tstampConfig * 1000 + expireDays * 60L * 60 * 24 * 1000);
			Log.d(TAG, "Expire date: " + expireDate.toString() + ", tStamp: " + tstampConfig);

			if (expireDate.before(new Date())) {
				Log.e("App expired");

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(res.getString(R.string.expired)).setTitle(res.getString(R.string.expired_title))
						.setPositiveButton("Ok", dialogClickListener).show();
				// On expiry, start-up stops here and the dialog's button closes the activity.
				return;
			}
		}

		LocationHelper.requestLocationOnce(this);

		Log.d(TAG, "Starting BG tasks...");
		
		Thread t = new Thread(new AppInitRunnable());
		t.start();
		
	}
	
	// Background initialisation: database access and layout preloading
	private class AppInitRunnable implements Runnable {

		@Override
		public void run() {
			DataAdapter db = DataAdapter.getInstance(SplashScreen.this, true);
			((M2aApp) getApplication()).setLanguage(db.getContentLanguage());

			update(100, 90);
	        
	        // Pre-inflate the map layout
	        try {
	        	// The inflated view is thrown away, and any failure is ignored so that start-up
	        	// still finishes.
	        	getLayoutInflater().inflate(R.layout.main_map, null);
	        } catch (Exception e) {}

	        // OK, done, start the app
			handler.post(new Runnable() {

				@Override
				public void run() {
					GcmUtilities.register(getApplicationContext());
					closeSplash();
				}
				
			});
		}
		
	}
	
	/**
	 * Relative step: with total 0, updateProgress adds 1 to the current value and keeps the
	 * current maximum.
	 */
	public static void update() {
		update(0, 1);
	}
	
	public static void update(final int total, final int step) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				currentContext.updateProgress(total, step);
			}
			
		});
	}
	
	private void updateProgress(int max, int value) {
		// A max of 0 means a relative update; for example, with max 100 and progress 90,
		// updateProgress(0, 1) leaves max 100 and sets progress to 91.
		if (max == 0) {
			max = progress.getMax();
			value += progress.getProgress();
		}
		progress.setMax(max);
		progress.setProgress(value);
	}
	
	private void closeSplash() {
		// clean up
		System.gc();
		
		long elapsed = System.currentTimeMillis() - startTime;
		// closeSplash runs on the main thread, so it comes back once the rest of the time has
		// passed instead of sleeping there, and the 98% is drawn meanwhile. Started after 1200 ms,
		// it comes back 1800 ms later.
		if (elapsed < SPLASH_MIN_DELAY) {
			updateProgress(100, 98);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeSplash();
				}
			}, SPLASH_MIN_DELAY - elapsed);
			return;
		}

		updateProgress(100, 100);

		// move to main
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// The shared flag is cleared only after MainActivity has been started and this screen
		// finished.
		finish();
		
		synchronized (appInitializing) {
			appInitializing = false;
		}
	}
	
	/********** Error dialog with exit button ***********/  
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			Log.d(TAG, "Exiting...");
    			finish();            
			}
	};

	DialogInterface.OnClickListener messageDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.d(TAG, "Showing the application...");
			// If the app is not running, a fresh splash without the message extra is started, so
			// it goes through normal start-up.
			if (!m2aApp.isAppRunning()) {
				Intent in = new Intent(getBaseContext(), SplashScreen.class);
				startActivity(in);
			}
			finish();
		}
	};


	@Override
	public void doActionPostPermissionCallback(Object... objects) {
		launchApp();
	}
}

/*
 * Holds one process-wide analytics tracker, built lazily from the first tracking id passed in, and
 * sends event and timing hits through it. Events are dropped until something has called
 * getTracker, while the timing method builds the tracker itself from a string resource.
 */
package com.fenlara.lib.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlara.lib.R;

public class TrackAnalytics {

    // The Tracker used to record screen views.
    private static Tracker mGaTracker = null;
    private static Context mContext = null;

    private TrackAnalytics() {
    }

    public static Tracker getTracker(String trackingId, Context context) {
        // Double-checked creation: only the first caller's tracking id is used, and later calls
        // return the same tracker whatever id they pass. The application context is kept, so the
        // static field holds no activity.
        if (mGaTracker == null) {
            synchronized (TrackAnalytics.class) {
                if(mGaTracker == null) {
                    mContext = context.getApplicationContext();
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
                    mGaTracker = analytics.newTracker(trackingId);
                    mGaTracker.enableAutoActivityTracking(true);
                }
            }
        }
        return mGaTracker;
    }

    public static void trackActionAnalytics(String categoryTitle, String title, String label, long value){
        // Before any getTracker call this sends nothing and gives no error.
        if(mGaTracker!=null) {
            mGaTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(categoryTitle)
                    .setAction(title)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        }
    }

    public static void timingDbGen(Long time, Context context){
        if(context!=null) {
            String trackId= context.getResources().getString(R.string.ga_trackingId);
            Tracker tracker = getTracker(trackId, context);
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("resources")
                    .setValue(time)
                    .setLabel("dbgeneration")
                    .build());
        }
    }
}

// Stand-in for the Google Analytics library's GoogleAnalytics, written for this project: one per
// process, it makes the trackers and sends a screen view to those with automatic activity
// tracking when an activity starts. Nothing leaves the device: trackers keep their hits.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final List<Tracker> trackers = new ArrayList<>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    /** Sends a screen view, named after the activity's class, to each auto-tracking tracker. */
    public synchronized void reportActivityStart(Activity activity) {
        for (Tracker tracker : trackers) {
            if (tracker.isAutoActivityTracking()) {
                tracker.send(new HitBuilders.ScreenViewBuilder()
                        .set("&cd", activity.getClass().getCanonicalName()).build());
            }
        }
    }

    /** Nothing to do: hits are kept by the trackers, not dispatched. */
    public void reportActivityStop(Activity activity) {
    }
}

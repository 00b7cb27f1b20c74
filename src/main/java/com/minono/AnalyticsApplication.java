package com.minono;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest. Every screen sends its screen views through the one
 * Tracker that it hands out.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Makes the Tracker on the first call and returns that same one afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            // A placeholder property id: the analytics stand-in only logs the hits.
            mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        }
        return mTracker;
    }
}

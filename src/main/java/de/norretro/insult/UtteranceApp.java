package de.norretro.insult;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application; it owns the one analytics tracker. AppUtils extends this class without being
 * attached to a context, so the tracker is kept in a static field and shared by both.
 */
public class UtteranceApp extends Application {
    // The analytics property; the real id is not part of this project.
    private static final String TRACKING_ID = "UA-00000000-0";
    private static Tracker sTracker;

    public synchronized Tracker getSynchronizedTracker() {
        if (sTracker == null) {
            sTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return sTracker;
    }
}

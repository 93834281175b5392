// Stand-in for the analytics service's entry point: the service is not rebuilt and nothing is
// sent anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Logger getLogger() {
        return new Logger();
    }

    public Tracker newTracker(String propertyId) {
        return new Tracker();
    }
}

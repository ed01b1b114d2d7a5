/*
 * Stand-in for Google Analytics for Firebase (served only as an empty shell that needs a configured
 * FirebaseApp): a plain one that records and sends nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Logs nothing: the app's events go nowhere. */
    public void logEvent(String name, Bundle params) {
    }
}

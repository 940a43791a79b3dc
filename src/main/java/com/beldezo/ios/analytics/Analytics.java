package com.beldezo.ios.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs a named event, without parameters, to Firebase Analytics.
 */
public class Analytics {

    public static void logEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}

/*
 * Keeps three app-wide values in the private app_flags preferences, always opened through the
 * application context, so any Context reaches the same file. Writes use apply: they reach disk in
 * the background, while reads in this process see them at once.
 */
package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppFlags {

    private static final String PREFS = "app_flags";
    private static final String PREMIUM = "premium";
    private static final String RATED = "rated";
    private static final String SCREEN_TIMEOUT = "screen_timeout";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean(PREMIUM, premium).apply();
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean(PREMIUM, false);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(RATED, rated).apply();
    }

    public static void saveScreenTimeout(Context context, int timeout) {
        prefs(context).edit().putInt(SCREEN_TIMEOUT, timeout).apply();
    }

    public static int getScreenTimeout(Context context) {
        // Returns 15000 until saveScreenTimeout has stored a value.
        return prefs(context).getInt(SCREEN_TIMEOUT, 15000);
    }
}

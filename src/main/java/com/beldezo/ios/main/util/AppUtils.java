/*
 * Stores a custom unlock label in the private app_utils preferences and reads it back, falling
 * back to the swipe_to_unlock string. isAccessibilityEnabled only forwards to AppFlags.isPremium.
 */
package com.beldezo.ios.main.util;

import android.content.Context;

import com.emoji.lock.screen.lomo.R;

public class AppUtils {

    private static final String PREFS = "app_utils";
    private static final String UNLOCK_TEXT = "unlock_text";

    public static void setUnlockText(Context context, String unlockText) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(UNLOCK_TEXT, unlockText).apply();
    }

    public static String getUnlockText(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(UNLOCK_TEXT, context.getString(R.string.swipe_to_unlock));
    }

    // The premium purchase flag, stored by AppFlags.setPremium.
    public static boolean isAccessibilityEnabled(Context context) {
        return AppFlags.isPremium(context);
    }
}

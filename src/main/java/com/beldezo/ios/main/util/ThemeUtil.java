package com.beldezo.ios.main.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ThemeUtil {

    /**
     * Sent in this process when the clock font changed; a lock screen that is up (CenterView)
     * reads it again.
     */
    public static final String ACTION_THEME_CHANGED = "com.beldezo.ios.action.THEME_CHANGED";

    public static void applyTheme(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_THEME_CHANGED));
    }
}

/*
 * Returns one int of View system UI flags OR-ed together: content laid out stably behind the bars,
 * status and navigation bars hidden, and sticky immersive mode so swiped-in bars hide again.
 */
package com.hexati.lockscreentemplate.util;

import android.view.View;

public class SystemUiUtils {

    /** Full screen, navigation hidden, sticky immersive (API 19+). */
    public static int getImmersiveFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}

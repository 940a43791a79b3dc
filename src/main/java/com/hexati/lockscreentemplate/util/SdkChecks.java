/*
 * Each check compares the running API level with a fixed minimum: 23 for fingerprints, 21 for
 * media sessions, 19 for the remote controller and immersive mode, 18 for notification listeners.
 */
package com.hexati.lockscreentemplate.util;

import android.os.Build;

/** API level checks. */
public class SdkChecks {

    public static boolean isFingerprintSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isMediaSessionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isRemoteControllerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isNotificationListenerSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isImmersiveModeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}

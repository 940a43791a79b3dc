/*
 * Keeps the remaining lock screen state (locked flag, first launch, app and notification key sets,
 * scroll mode, wallpaper URIs) in the file LockPreferences uses, reached through
 * LockPreferences.prefs. The PIN flag, security config, notification style and font are forwarded
 * to LockPreferences, so both classes see one stored value.
 */
package com.hexati.lockscreentemplate.util;

import android.content.Context;

import com.hexati.lockscreentemplate.domain.security.PinConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The rest of the lock screen settings, in LockPreferences' file. Values LockPreferences also
 * holds are read and written through it.
 */
public class LockSettings {

    // Whether the lock screen is up now (set when shown, cleared on unlock).
    private static final String KEY_LOCKED_NOW = "locked_now";
    /**
     * Reads true until setFirstLaunchDone(true) is called.
     */
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_PREMIUM_DIALOG_IN_NOTIFICATIONS = "premium_dialog_in_notifications";
    private static final String KEY_INSTALLED_PACKAGES = "installed_packages";
    private static final String KEY_NOTIFICATION_KEYS = "notification_keys";
    private static final String KEY_CLASSIC_SCROLL_MODE = "classic_scroll_mode";
    /**
     * Read by both getWallpaperUrl and getWallpaperUri; with nothing stored both return an empty
     * string.
     */
    private static final String KEY_WALLPAPER_URI = "wallpaper_uri";
    private static final String KEY_BLURRED_WALLPAPER_URI = "blurred_wallpaper_uri";

    public static boolean isLockedNow(Context context) {
        // Defaults to false when the key is unset.
        return LockPreferences.prefs(context).getBoolean(KEY_LOCKED_NOW, false);
    }

    public static void setLockedNow(Context context, boolean lockedNow) {
        LockPreferences.prefs(context).edit().putBoolean(KEY_LOCKED_NOW, lockedNow).apply();
    }

    public static void setPinEnabled(Context context, boolean enabled) {
        // Forwards, so LockPreferences.isPinEnabled reads what is written here.
        LockPreferences.setPinEnabled(context, enabled);
    }

    public static PinConfig getPinConfig(Context context) {
        return LockPreferences.getSecurityConfig(context);
    }

    public static void savePinConfig(Context context, PinConfig pinConfig) {
        // Goes through saveSecurityConfig, whose cast to PinConfig always succeeds for this
        // parameter type.
        LockPreferences.saveSecurityConfig(context, pinConfig);
    }

    public static int getNotificationStyleIndex(Context context, int defaultValue) {
        // defaultValue applies only while no style has been stored.
        return LockPreferences.getNotificationsStyle(context, defaultValue);
    }

    public static int getFontIndex(Context context, int defaultValue) {
        return LockPreferences.getClockFont(context, defaultValue);
    }

    public static boolean isFirstLaunch(Context context) {
        return LockPreferences.prefs(context).getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public static void setFirstLaunchDone(Context context, boolean done) {
        // Stored inverted: done=true writes false, so isFirstLaunch then returns false; done=false
        // writes true and makes the first launch pending again.
        LockPreferences.prefs(context).edit().putBoolean(KEY_FIRST_LAUNCH, !done).apply();
    }

    public static void setPremiumDialogInNotifications(Context context, boolean enabled) {
        LockPreferences.prefs(context).edit().putBoolean(KEY_PREMIUM_DIALOG_IN_NOTIFICATIONS, enabled).apply();
    }

    public static boolean isClassicScrollMode(Context context) {
        return LockPreferences.prefs(context).getBoolean(KEY_CLASSIC_SCROLL_MODE, false);
    }

    public static Set<String> getInstalledPackages(Context context) {
        // Returns a modifiable copy; an unset key gives an empty set, never null.
        return getStringSet(context, KEY_INSTALLED_PACKAGES);
    }

    public static void saveInstalledPackages(Context context, Set<String> packages) {
        // The given set replaces the stored one entirely; removing one package means saving the
        // whole remaining set.
        LockPreferences.prefs(context).edit().putStringSet(KEY_INSTALLED_PACKAGES, packages).apply();
    }

    public static Set<String> getNotificationKeys(Context context) {
        return getStringSet(context, KEY_NOTIFICATION_KEYS);
    }

    public static void setNotificationKeys(Context context, Set<String> keys) {
        LockPreferences.prefs(context).edit().putStringSet(KEY_NOTIFICATION_KEYS, keys).apply();
    }

    public static String getWallpaperUrl(Context context) {
        return LockPreferences.prefs(context).getString(KEY_WALLPAPER_URI, "");
    }

    public static String getWallpaperUri(Context context) {
        // Same key and value as getWallpaperUrl.
        return getWallpaperUrl(context);
    }

    public static void setWallpaperUri(Context context, String uri) {
        LockPreferences.prefs(context).edit().putString(KEY_WALLPAPER_URI, uri).apply();
    }

    public static String getBlurredWallpaperUrl(Context context) {
        return LockPreferences.prefs(context).getString(KEY_BLURRED_WALLPAPER_URI, "");
    }

    public static void setBlurredWallpaperUri(Context context, String uri) {
        LockPreferences.prefs(context).edit().putString(KEY_BLURRED_WALLPAPER_URI, uri).apply();
    }

    // A copy, since the set SharedPreferences returns must not be changed.
    private static Set<String> getStringSet(Context context, String key) {
        // The empty default means an unset key yields an empty HashSet rather than a null.
        return new HashSet<>(LockPreferences.prefs(context).getStringSet(key, Collections.<String>emptySet()));
    }
}

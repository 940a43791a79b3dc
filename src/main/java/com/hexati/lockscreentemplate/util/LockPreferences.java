/*
 * Reads and writes the lock screen's settings as typed values in one private SharedPreferences
 * file, which LockSettings opens through prefs. Each getter carries its own default for an unset
 * key, so a fresh install reads lock enabled, vibrations on and every other flag off. Every setter
 * uses apply, which updates the in-memory values at once and writes the file in the background, so
 * a read right after a set sees the new value. The security config is three keys written in one
 * edit and rebuilt into a PinConfig on read.
 */
package com.hexati.lockscreentemplate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.domain.security.SecurityConfig;
import com.hexati.lockscreentemplate.domain.security.SecurityType;

/** The lock screen settings, in one SharedPreferences file that LockSettings shares. */
public class LockPreferences {

    /**
     * Also the file LockSettings uses through prefs; renaming it leaves every stored setting
     * unread.
     */
    private static final String PREFS_NAME = "lock_preferences";

    // The settings switch: whether screen-off shows the lock screen at all.
    private static final String KEY_LOCK_ENABLED = "lock_enabled";
    // The PIN/fingerprint flag (also LockSettings.setPinEnabled).
    private static final String KEY_PIN_ENABLED = "pin_enabled";
    // The time format (true = 24-hour).
    private static final String KEY_TIME_FORMAT_24H = "time_format_24h";
    // The unlock direction (true = swipe up).
    private static final String KEY_SWIPE_UP = "swipe_up";
    private static final String KEY_PREVIEW_ENABLED = "preview_enabled";
    private static final String KEY_VIBRATIONS_ENABLED = "vibrations_enabled";
    private static final String KEY_MUSIC_ENABLED = "music_enabled";
    private static final String KEY_STATUS_BAR_HIDDEN = "status_bar_hidden";
    /**
     * Style and font are stored as ints; their defaults come from the caller.
     */
    private static final String KEY_NOTIFICATIONS_STYLE = "notifications_style";
    private static final String KEY_CLOCK_FONT = "clock_font";
    // The one stored security config (also LockSettings.getPinConfig/savePinConfig).
    private static final String KEY_SECURITY_TYPE = "security_type";
    /**
     * Absent until a PIN is saved, in which case the PinConfig gets a null PIN.
     */
    private static final String KEY_PIN = "pin";
    private static final String KEY_PIN_STYLE = "pin_style";

    /**
     * Package-private so LockSettings shares the same file; getSharedPreferences returns the same
     * instance for the same name, so calling it per access does not reload the file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLockEnabled(Context context) {
        return prefs(context).getBoolean(KEY_LOCK_ENABLED, true);
    }

    public static void setLockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LOCK_ENABLED, enabled).apply();
    }

    public static boolean isPinEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PIN_ENABLED, false);
    }

    public static void setPinEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PIN_ENABLED, enabled).apply();
    }

    public static boolean is24HourFormat(Context context) {
        return prefs(context).getBoolean(KEY_TIME_FORMAT_24H, false);
    }

    public static void set24HourFormat(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_TIME_FORMAT_24H, enabled).apply();
    }

    public static boolean isSwipeUp(Context context) {
        return prefs(context).getBoolean(KEY_SWIPE_UP, false);
    }

    public static void setSwipeUp(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SWIPE_UP, enabled).apply();
    }

    public static boolean isPreviewEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PREVIEW_ENABLED, false);
    }

    public static void setPreviewEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PREVIEW_ENABLED, enabled).apply();
    }

    public static boolean isVibrationsEnabled(Context context) {
        return prefs(context).getBoolean(KEY_VIBRATIONS_ENABLED, true);
    }

    public static void setVibrationsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VIBRATIONS_ENABLED, enabled).apply();
    }

    public static void setMusicEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_MUSIC_ENABLED, enabled).apply();
    }

    public static boolean isStatusBarHidden(Context context) {
        return prefs(context).getBoolean(KEY_STATUS_BAR_HIDDEN, false);
    }

    public static void setStatusBarHidden(Context context, boolean hidden) {
        prefs(context).edit().putBoolean(KEY_STATUS_BAR_HIDDEN, hidden).apply();
    }

    public static int getNotificationsStyle(Context context, int defaultValue) {
        return prefs(context).getInt(KEY_NOTIFICATIONS_STYLE, defaultValue);
    }

    public static void setNotificationsStyle(Context context, int style) {
        prefs(context).edit().putInt(KEY_NOTIFICATIONS_STYLE, style).apply();
    }

    public static int getClockFont(Context context, int defaultValue) {
        return prefs(context).getInt(KEY_CLOCK_FONT, defaultValue);
    }

    public static void setClockFont(Context context, int font) {
        prefs(context).edit().putInt(KEY_CLOCK_FONT, font).apply();
    }

    /** Never null: with nothing stored, an empty (UNDEFINED) config with the iOS keypad. */
    public static PinConfig getSecurityConfig(Context context) {
        SharedPreferences prefs = prefs(context);
        // valueOf throws IllegalArgumentException if a stored name matches no enum constant; with
        // nothing stored, UNDEFINED and IOS_STYLE are used.
        return new PinConfig(
                SecurityType.valueOf(prefs.getString(KEY_SECURITY_TYPE, SecurityType.UNDEFINED.name())),
                prefs.getString(KEY_PIN, null),
                PinStyleType.valueOf(prefs.getString(KEY_PIN_STYLE, PinStyleType.IOS_STYLE.name())));
    }

    public static void saveSecurityConfig(Context context, SecurityConfig config) {
        // Only a PinConfig can be saved; any other SecurityConfig fails here with
        // ClassCastException before anything is written.
        PinConfig pinConfig = (PinConfig) config;
        // All three keys go in one edit, so a reader never sees a new type paired with an old PIN.
        prefs(context).edit()
                .putString(KEY_SECURITY_TYPE, pinConfig.getSecurityType().name())
                .putString(KEY_PIN, pinConfig.getPin())
                .putString(KEY_PIN_STYLE, pinConfig.getPinStyleType().name())
                .apply();
    }
}

/*
 * Holds lock-screen settings behind a process-wide singleton. initialize stores a context, and
 * getInstance throws until initialize has run. Most getters and setters pass straight through to
 * LockPreferences, AppUtils or a service's listener check, usually with the application context.
 * bindSwitches reads several of these flags at once to set switches and indicators. Two stored
 * integers are turned back into a notification layout and a clock typeface.
 */
package com.beldezo.ios.main.ui.settings.manager;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.SecurityConfig;
import com.hexati.lockscreentemplate.domain.security.SecurityType;
import com.hexati.lockscreentemplate.service.NotificationService;
import com.hexati.lockscreentemplate.util.SdkChecks;
import com.hexati.lockscreentemplate.util.LockController;
import com.hexati.lockscreentemplate.util.LockPreferences;
import com.beldezo.ios.analytics.Analytics;
import com.beldezo.ios.main.ui.settings.ClockFonts;
import com.beldezo.ios.main.ui.settings.NotificationsStyle;
import com.beldezo.ios.main.ui.view.FeatureIndicatorView;
import com.beldezo.ios.main.ui.view.TextViewWithFont;
import com.beldezo.ios.main.util.AppUtils;
import com.beldezo.ios.remotecontroller.MusicService;
import com.rm.rmswitch.RMSwitch;

public class SettingsManager {

    /**
     * Replaced on every initialize call. There is no locking around either the write or the null
     * check in getInstance.
     */
    private static SettingsManager instance;
    private final Context context;

    public static void initialize(Context context) {
        instance = new SettingsManager(context);
    }

    public static SettingsManager getInstance() {
        if (instance == null)
            throw new IllegalArgumentException("SettingsManager called without initialization!");
        return instance;
    }

    private SettingsManager(Context context) {
        this.context = context;
    }

    /**
     * Reads the stored flag and flips it. The LockController call runs before the preference
     * write. Example: with the lock off, this enables it, stores true and returns true.
     */
    public boolean toggleLock() {
        boolean isEnabled;
        if (!isLockEnabled()) {
            LockController.getInstance().enableLock(context.getApplicationContext());
            LockPreferences.setLockEnabled(context.getApplicationContext(), true);
            isEnabled = true;
        } else {
            LockController.getInstance().disableLock(context.getApplicationContext());
            LockPreferences.setLockEnabled(context.getApplicationContext(), false);
            isEnabled = false;
        }
        return isEnabled;
    }

    public boolean isLockEnabled() {
        return LockPreferences.isLockEnabled(context.getApplicationContext());
    }

    public boolean isNotificationsEnabled() {
        boolean isEnabled;
        // On SDKs where SdkChecks reports no listener support, this returns false without asking
        // the service.
        if (SdkChecks.isNotificationListenerSupported()) {
            isEnabled = NotificationService.isNotificationListenerEnabled(context.getApplicationContext());
        } else {
            isEnabled = false;
        }

        return isEnabled;
    }

    public boolean isMusicEnabled() {
        boolean isEnabled;
        // Below KitKat no listener check is made, and music is reported as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            isEnabled = MusicService.isNotificationListenerEnabled(context.getApplicationContext());
        } else {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * true only when the PIN preference is off and a config is stored whose type is not
     * UNDEFINED. When the PIN preference is on, this always returns false.
     */
    public boolean isSecurityConfigured() {
        boolean isSecurityConfigured = false;

        SecurityConfig pinConfig = LockPreferences.getSecurityConfig(context.getApplicationContext());
        // LockPreferences reads the PIN flag with the context as passed in, not with the
        // application context.
        if (!LockPreferences.isPinEnabled(context)) {

            if (pinConfig != null) {
                if (pinConfig.getSecurityType() != SecurityType.UNDEFINED) {
                    isSecurityConfigured = true;
                }
            } else {
                isSecurityConfigured = false;
            }
        }

        return isSecurityConfigured;
    }

    public boolean isPreviewEnabled() {
        return LockPreferences.isPreviewEnabled(context.getApplicationContext());
    }

    public boolean isSwipeUp() {
        return LockPreferences.isSwipeUp(context.getApplicationContext());
    }

    public void setPreviewEnabled(boolean enabled) {
        LockPreferences.setPreviewEnabled(context.getApplicationContext(), enabled);
    }

    public void setSwipeUp(boolean enabled) {
        LockPreferences.setSwipeUp(context.getApplicationContext(), enabled);
    }

    public boolean isPinEnabled() {
        return LockPreferences.isPinEnabled(context);
    }

    public void setPinEnabled(boolean isEnabled) {
        LockPreferences.setPinEnabled(context, isEnabled);
    }

    /**
     * Expects a config to be stored, since the result is dereferenced without a null check. After
     * the type is set to UNDEFINED, isSecurityConfigured returns false.
     */
    public void disablePin() {
        SecurityConfig pinConfig = LockPreferences.getSecurityConfig(context.getApplicationContext());
        pinConfig.setSecurityType(SecurityType.UNDEFINED);
        LockPreferences.saveSecurityConfig(context.getApplicationContext(), pinConfig);
        Analytics.logEvent(context, "SETTINGS DISABLE PIN");
    }

    public void bindSwitches(RMSwitch lockSwitch, FeatureIndicatorView notificationsIndicator, RMSwitch pinSwitch,
                             FeatureIndicatorView musicIndicator, RMSwitch vibrationSwitch,
                             ImageView notificationsIcon, FeatureIndicatorView statusBarIndicator,
                             FeatureIndicatorView previewIndicator, TextViewWithFont swipeText) {
        // Each flag is read once per call. This method only sets the views and registers no
        // listeners, so it must be called again after any setting changes.
        lockSwitch.setChecked(isLockEnabled());

        if (getInstance().isSwipeUp()) {
            swipeText.setText(R.string.up);
        } else {
            swipeText.setText(R.string.left);
        }

        if (getInstance().isPreviewEnabled()) {
            previewIndicator.setStatus(FeatureIndicatorView.FeatureStatus.ON);
        } else {
            previewIndicator.setStatus(FeatureIndicatorView.FeatureStatus.OFF);
        }

        if (isNotificationsEnabled()) {
            notificationsIndicator.setStatus(FeatureIndicatorView.FeatureStatus.ON);
        } else {
            notificationsIndicator.setStatus(FeatureIndicatorView.FeatureStatus.OFF);
        }

        // The switch follows isSecurityConfigured, not isPinEnabled, so it is unchecked whenever
        // the PIN preference is on.
        pinSwitch.setChecked(isSecurityConfigured());

        if (isMusicEnabled()) {
            musicIndicator.setStatus(FeatureIndicatorView.FeatureStatus.ON);
        } else {
            musicIndicator.setStatus(FeatureIndicatorView.FeatureStatus.OFF);
        }
        vibrationSwitch.setChecked(isVibrationsEnabled());

        // ON here means the status bar is hidden.
        if (isStatusBarHidden()) {
            statusBarIndicator.setStatus(FeatureIndicatorView.FeatureStatus.ON);
        } else {
            statusBarIndicator.setStatus(FeatureIndicatorView.FeatureStatus.OFF);
        }
    }

    public void set24HourFormat(boolean enabled) {
        LockPreferences.set24HourFormat(context.getApplicationContext(), enabled);
    }

    public boolean is24HourFormat() {
        return LockPreferences.is24HourFormat(context);
    }

    public void setVibrationsEnabled(boolean enabled) {
        // Logs every change at error level before storing it.
        Log.e("SETTINGS M", "vibrations: " + enabled);
        LockPreferences.setVibrationsEnabled(context.getApplicationContext(), enabled);
    }

    public boolean isVibrationsEnabled() {
        return LockPreferences.isVibrationsEnabled(context);
    }

    public void setMusicEnabled(boolean isEnabled) {
        LockPreferences.setMusicEnabled(context.getApplicationContext(), isEnabled);
    }

    public boolean isStatusBarHidden() {
        return LockPreferences.isStatusBarHidden(context);
    }

    public void setUnlockText(CharSequence unlockText) {
        // toString is called on the argument, so a null text throws NullPointerException.
        AppUtils.setUnlockText(context, unlockText.toString());
    }

    public void resetUnlockText() {
        AppUtils.setUnlockText(context, context.getResources().getString(R.string.swipe_to_unlock));
    }

    public boolean isAccessibilityEnabled() {
        return AppUtils.isAccessibilityEnabled(context);
    }

    /**
     * Shows the PIN row only while isSecurityConfigured holds. Otherwise the row is GONE and takes
     * no space.
     */
    public void updateSecurityVisibility(LinearLayout pinHolder) {
        if (isSecurityConfigured()) {
            pinHolder.setVisibility(View.VISIBLE);
        } else {
            pinHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Goes through setVibrationsEnabled, so a toggle is logged just like a direct set.
     */
    public void toggleVibrations() {
        if (isVibrationsEnabled()) {
            setVibrationsEnabled(false);
        } else {
            setVibrationsEnabled(true);
        }
    }

    public void setNotificationsStyle(NotificationsStyle style) {
        // Each style maps to a stored number from 0 to 6, and getNotificationLayout must decode
        // the same numbers. A null style throws NullPointerException at the switch, and a constant
        // missing from the cases writes nothing.
        switch (style) {
            case DEFAULT:
                LockPreferences.setNotificationsStyle(context, 0);
                break;
            case IOS_10:
                LockPreferences.setNotificationsStyle(context, 1);
                break;
            case IOS_10_DARK:
                LockPreferences.setNotificationsStyle(context, 2);
                break;
            case MARSHMALLOW:
                LockPreferences.setNotificationsStyle(context, 3);
                break;
            case MARSHMALLOW_DARK:
                LockPreferences.setNotificationsStyle(context, 4);
                break;
            case CONDENSED:
                LockPreferences.setNotificationsStyle(context, 5);
                break;
            case CONDENSED_DARK:
                LockPreferences.setNotificationsStyle(context, 6);
                break;
        }
    }

    public void setClockFont(ClockFonts font) {
        // Stores the enum ordinal, so the order of ClockFonts must match the cases in
        // getClockTypeface. Example: ordinal 3 reads back as Teko-Regular, and reordering the enum
        // would change which font every stored value selects.
        LockPreferences.setClockFont(context, font.ordinal());
    }

    public int getNotificationLayout() {
        int layoutId = R.layout.notification_default;
        // When nothing is stored, the default of 1 gives the ios10 layout. A stored number outside
        // 0 to 6 falls through and keeps notification_default. Example: a stored 4 gives
        // notification_marshmallow_dark.
        switch (LockPreferences.getNotificationsStyle(context, 1)) {
            case 0:
                layoutId = R.layout.notification_default;
                break;
            case 1:
                layoutId = R.layout.notification_ios10;
                break;
            case 2:
                layoutId = R.layout.notification_ios10dark;
                break;
            case 3:
                layoutId = R.layout.notification_marshmallow;
                break;
            case 4:
                layoutId = R.layout.notification_marshmallow_dark;
                break;
            case 5:
                layoutId = R.layout.notification_condensed;
                break;
            case 6:
                layoutId = R.layout.notification_condensed_dark;
                break;
        }
        return layoutId;
    }

    public Typeface getClockTypeface() {
        Typeface typeface = null;
        // When nothing is stored, the default of 7 gives RobotoRegular. A stored value outside 0
        // to 8 returns null. Each call loads a new typeface from the app's assets.
        switch (LockPreferences.getClockFont(context, 7)) {
            case 0:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MontserratThin.ttf");
                break;
            case 1:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/MontserratLight.ttf");
                break;
            case 2:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BalooBhaina-Regular.ttf");
                break;
            case 3:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Teko-Regular.ttf");
                break;
            case 4:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Befolk.ttf");
                break;
            case 5:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RussoOne-Regular.ttf");
                break;
            case 6:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoThin.ttf");
                break;
            case 7:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoRegular.ttf");
                break;
            case 8:
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hans.otf");
                break;
        }
        return typeface;
    }
}

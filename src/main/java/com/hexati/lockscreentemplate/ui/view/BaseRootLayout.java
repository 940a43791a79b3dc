/*
 * Builds the lock screen's root frame and keeps its status icons current. The constructor fetches
 * the telephony and Wi-Fi services, then runs the subclass's init steps, which must fill the view
 * fields and the three callbacks. An attach-state listener sets up the pager and registers the
 * battery and Wi-Fi receivers and the signal-strength listener on attach, and removes all three on
 * detach. Each reading is turned into a value for a callback, which picks a drawable resource, and
 * showIcon applies it.
 */
package com.hexati.lockscreentemplate.ui.view;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hexati.lockscreentemplate.callback.BatteryCallback;
import com.hexati.lockscreentemplate.callback.CellCallback;
import com.hexati.lockscreentemplate.callback.LockScreenConfig;
import com.hexati.lockscreentemplate.callback.LockScreenListener;
import com.hexati.lockscreentemplate.callback.SignalCallback;
import com.hexati.lockscreentemplate.domain.cell.CellInfo;

/**
 * Base of the lock screen's root view.
 * <p>
 * The constructor runs the init steps: initLayout, initWallpaperView, initBlurredWallpaper,
 * initTintView, initBatteryImage, initSignalImage, initWifiSignalImage, initOperatorText,
 * initVolumeIndicator, initBatteryCallback, initCellCallback, initSignalCallback, loadWallpaper.
 * <p>
 * initPager runs on attach, right after the subclass's onAttachedToWindow (the subclass builds its
 * pages there). The battery, cell and Wi-Fi updates are registered at the same moment and
 * unregistered on detach, so the callbacks first run once the subclass's onAttachedToWindow is done.
 */
public abstract class BaseRootLayout extends FrameLayout {

    protected LockViewPager viewPager;
    protected ImageView wallpaperImageView;
    protected ImageView blurredWallpaperImageView;
    protected View tintView;
    protected ImageView batteryImageView;
    protected ImageView signalImageView;
    protected ImageView wifiSignalImageView;
    protected TextView operatorTextView;
    protected LinearLayout volumeIndicatorLayout;

    protected BatteryCallback batteryCallback;
    protected CellCallback cellCallback;
    protected SignalCallback signalCallback;

    protected LockScreenListener lockScreenListener;

    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;

    /**
     * Reads batteryCallback and batteryImageView, so the init steps must have set both before the
     * view is attached.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // Missing extras give level 0 over scale 100, so the fraction falls back to 0.
            final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            final boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            // The float cast keeps the fraction: level 45 and scale 100 give 0.45, where integer
            // division would give 0.
            showIcon(batteryImageView, batteryCallback.getIcon(level / (float) scale, charging));
        }
    };

    /**
     * Any RSSI or network-state change is only a trigger; the level is read again from
     * WifiManager, not from the intent.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiSignal();
        }
    };

    /**
     * Hands the level SignalStrength computes to cellCallback inside a CellInfo; it fires only
     * between LISTEN_SIGNAL_STRENGTHS on attach and LISTEN_NONE on detach.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            showIcon(signalImageView, cellCallback.getIcon(new CellInfo(signalStrength.getLevel())));
        }
    };

    public BaseRootLayout(Context context, LockScreenConfig lockScreenConfig) {
        super(context);

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // These calls run inside the base constructor, before any subclass field initializer; a
        // subclass field declared with an initializer would overwrite what its init step set here.
        initLayout(context);
        initWallpaperView();
        initBlurredWallpaper();
        initTintView();
        initBatteryImage();
        initSignalImage();
        initWifiSignalImage();
        initOperatorText();
        initVolumeIndicator();
        initBatteryCallback();
        initCellCallback();
        initSignalCallback();
        loadWallpaper();

        // Attach listeners run right after onAttachedToWindow, the subclass's included.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Runs after onAttachedToWindow, so the subclass has already set viewPager and its
                // adapter.
                initPager();
                registerStatusUpdates();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Detach undoes exactly what attach registered; unregisterReceiver throws
                // IllegalArgumentException for a receiver that is not registered, so the two must
                // stay paired.
                unregisterStatusUpdates();
            }
        });
    }

    private void registerStatusUpdates() {
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the icon is drawn without waiting for a change.
        getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        final IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiReceiver, wifiFilter);
        // Draws the Wi-Fi icon immediately instead of waiting for the first RSSI or network
        // broadcast.
        updateWifiSignal();

        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    private void unregisterStatusUpdates() {
        getContext().unregisterReceiver(batteryReceiver);
        getContext().unregisterReceiver(wifiReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private void updateWifiSignal() {
        // Maps the RSSI into 5 buckets, levels 0 to 4, for signalCallback.
        final int level = WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 5);

        showIcon(wifiSignalImageView, signalCallback.getIcon(level));
    }

    /**
     * A null icon leaves the ImageView's current image in place instead of clearing it.
     */
    private static void showIcon(ImageView imageView, Integer icon) {
        if (icon != null) {
            imageView.setImageResource(icon);
        }
    }

    // Init steps

    protected abstract void initLayout(Context context);

    protected abstract void initWallpaperView();

    protected abstract void initBlurredWallpaper();

    protected abstract void initTintView();

    protected abstract void initBatteryImage();

    protected abstract void initSignalImage();

    protected abstract void initWifiSignalImage();

    protected abstract void initOperatorText();

    protected abstract void initVolumeIndicator();

    protected abstract void initBatteryCallback();

    protected abstract void initCellCallback();

    protected abstract void initSignalCallback();

    protected abstract void loadWallpaper();

    /**
     * Called once the subclass has set viewPager and its adapter: keeps all three pages and shows
     * the center one.
     */
    protected void initPager() {
        // With three pages, a limit of 2 keeps every page alive from any position: from page 0,
        // page 2 is two steps away, which a limit of 1 would let go.
        viewPager.setOffscreenPageLimit(2);
        viewPager.resetPosition();
    }

    // Actions

    public abstract void requestNotifications();

    public abstract void applySystemUiVisibility();

    public abstract void onUnlockRequested();

    public abstract void onWakeLockRequested();

    public abstract boolean isCenterViewActive();

    public abstract boolean isCenterViewLocked();

    public abstract boolean isDarkenRequired();

    public abstract void onHostPause();

    public abstract void onHostResume();

    public abstract void onIntentReceived(Intent intent);

    /**
     * A canceled PendingIntent is printed and dropped; the lock screen carries on.
     */
    public void handlePendingIntent(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException exception) {
            exception.printStackTrace();
        }
    }

    public void unlock() {
        // Requires setLockScreenListener to have been called first; the field has no default.
        lockScreenListener.onUnlock();
    }

    public void setLockScreenListener(LockScreenListener lockScreenListener) {
        this.lockScreenListener = lockScreenListener;
    }
}

/*
 * Shows the application's lock screen as a full-screen overlay window each time the screen turns
 * off, provided LockPreferences has the lock switched on. The root layout comes from the
 * LockScreenConfig held by LockController and stays in rootLayout until onUnlock removes the
 * window; while it exists, screen-off and screen-on broadcasts pause and resume it.
 * NotificationService's local broadcast is passed on to the layout, and the layout calls back
 * through LockScreenListener for wake locks and activity launches.
 */
package com.hexati.lockscreentemplate.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

import com.hexati.lockscreentemplate.callback.LockScreenListener;
import com.hexati.lockscreentemplate.ui.view.BaseRootLayout;
import com.hexati.lockscreentemplate.util.LockController;
import com.hexati.lockscreentemplate.util.LockPreferences;
import com.hexati.lockscreentemplate.util.LockScreenIntents;
import com.hexati.lockscreentemplate.util.LockSettings;

/**
 * While started, shows the application's root layout above other apps when the screen turns off
 * (if the lock is switched on) and removes it on unlock.
 */
public class LockScreenService extends Service implements LockScreenListener {

    /**
     * Wake lock duration in milliseconds, i.e. 5 seconds.
     */
    private static final long WAKE_LOCK_TIMEOUT = 5000;

    private WindowManager windowManager;

    private BaseRootLayout rootLayout;

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // A layout still shown from an earlier screen-off is reused, so repeated
                // screen-offs never add a second window.
                if (rootLayout == null) {
                    showLockScreen();
                }
                // Checked again because showLockScreen adds no layout when the lock is off.
                if (rootLayout != null) {
                    rootLayout.onHostPause();
                }
            } else if (rootLayout != null) {
                // Only SCREEN_ON reaches this branch, as the filter registers just the two
                // actions.
                rootLayout.onHostResume();
            }
        }
    };

    /**
     * Fires on NotificationService's local broadcast, sent only for notifications of allowed
     * packages.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rootLayout != null) {
                rootLayout.onWakeLockRequested();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        final IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(notificationReceiver, new IntentFilter(LockScreenIntents.ACTION_NOTIFICATION_POSTED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        // Removes any overlay still shown so the window does not outlive the service.
        onUnlock();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showLockScreen() {
        if (!LockPreferences.isLockEnabled(this)) {
            return;
        }
        LockSettings.setLockedNow(this, true);

        // LockController must hold a LockScreenConfig before the first screen-off.
        rootLayout = LockController.getInstance().getLockScreenConfig().createRootLayout(this);
        rootLayout.setLockScreenListener(this);
        // Adding this window needs the draw-over-other-apps permission.
        windowManager.addView(rootLayout, createLayoutParams());

        // Run after addView, once the layout is attached to its window.
        rootLayout.requestNotifications();
        rootLayout.applySystemUiVisibility();
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams createLayoutParams() {
        // From Android O, apps can only add overlay windows of type TYPE_APPLICATION_OVERLAY.
        final int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
    }

    // LockScreenListener

    @Override
    public void onUnlock() {
        // The null check makes a second call, e.g. from onDestroy after an unlock, do nothing.
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
            rootLayout = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void requestWakeLock() {
        final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on; each call creates a fresh lock.
        final PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "lockscreen:wake");
        // Released by itself after the timeout; the screen then follows its own timeout.
        wakeLock.acquire(WAKE_LOCK_TIMEOUT);
    }

    @Override
    public void launchIntent(Intent intent) {
        // Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The root layout then unlocks, or shows its password page first.
        startActivity(intent);
    }
}

/*
 * Listens to the system's notifications and keeps the lock screen in step with them. Each post or
 * removal saves the full set of notification keys to LockSettings and broadcasts the current
 * notifications of allowed packages locally; the same answer goes out whenever the lock screen
 * sends ACTION_NOTIFICATION_REQUEST. A post from an allowed package also sends
 * ACTION_NOTIFICATION_POSTED, which LockScreenService passes to its layout.
 */
package com.hexati.lockscreentemplate.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.hexati.lockscreentemplate.util.LockScreenIntents;
import com.hexati.lockscreentemplate.util.LockSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the keys of the posted notifications, answers the lock screen's notification request with
 * the posted notifications of the allowed packages (LockSettings.getInstalledPackages), and tells
 * LockScreenService when a notification of an allowed package arrives.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Answers each request with the current notifications; the request carries no data that is
     * read.
     */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendNotifications();
        }
    };

    public static boolean isNotificationListenerEnabled(Context context) {
        final String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // Reads the secure setting that lists enabled listener components and matches this package
        // name as a substring.
        return listeners != null && listeners.contains(context.getPackageName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter(LockScreenIntents.ACTION_NOTIFICATION_REQUEST);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33, RECEIVER_NOT_EXPORTED keeps other apps from sending the request
            // broadcast.
            registerReceiver(requestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(requestReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(requestReceiver);
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        // Keys are saved for every package, not only allowed ones, and the lock screen is sent an
        // answer without asking.
        saveNotificationKeys();
        sendNotifications();

        if (LockSettings.getInstalledPackages(this).contains(notification.getPackageName())) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(LockScreenIntents.ACTION_NOTIFICATION_POSTED));
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        saveNotificationKeys();
        sendNotifications();
    }

    private StatusBarNotification[] getPostedNotifications() {
        // Null while the listener is not bound.
        final StatusBarNotification[] notifications = getActiveNotifications();
        // An empty array makes the loops below run zero times.
        return notifications != null ? notifications : new StatusBarNotification[0];
    }

    /**
     * Replaces the stored set on each call; the HashSet drops duplicate keys.
     */
    private void saveNotificationKeys() {
        final Set<String> keys = new HashSet<>();
        for (StatusBarNotification notification : getPostedNotifications()) {
            // getKey() exists from API 20; before it the key is made of package, id and tag.
            keys.add(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? notification.getKey()
                    : notification.getPackageName() + "|" + notification.getId() + "|" + notification.getTag());
        }
        LockSettings.setNotificationKeys(this, keys);
    }

    private void sendNotifications() {
        // Example: posts from packages A, B and A, with only A allowed, give an answer of two
        // notifications.
        final Set<String> allowedPackages = LockSettings.getInstalledPackages(this);
        final ArrayList<StatusBarNotification> notifications = new ArrayList<>();

        for (StatusBarNotification notification : getPostedNotifications()) {
            if (allowedPackages.contains(notification.getPackageName())) {
                notifications.add(notification);
            }
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(LockScreenIntents.createNotificationsAnswer(notifications));
    }
}

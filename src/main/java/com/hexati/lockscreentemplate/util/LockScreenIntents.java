package com.hexati.lockscreentemplate.util;

import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.hexati.lockscreentemplate.budle.NotificationRequestBundle;

import java.util.ArrayList;

/**
 * Actions and extras of the template's broadcasts.
 * <ul>
 * <li>ACTION_NOTIFICATION_REQUEST: the lock screen asks NotificationService for its list
 * (a Context broadcast, received by NotificationService).</li>
 * <li>ACTION_NOTIFICATIONS: the answer, an ArrayList of StatusBarNotification in EXTRA_NOTIFICATIONS
 * (a LocalBroadcastManager broadcast, received by NotificationRecyclerView).</li>
 * <li>ACTION_NOTIFICATION_POSTED: a notification of an allowed package arrived
 * (a LocalBroadcastManager broadcast, received by LockScreenService).</li>
 * </ul>
 */
public class LockScreenIntents {

    public static final String ACTION_LOCK_SCREEN_EVENT = "com.hexati.lockscreentemplate.ACTION_LOCK_SCREEN_EVENT";
    public static final String ACTION_NOTIFICATION_REQUEST = "com.hexati.lockscreentemplate.ACTION_NOTIFICATION_REQUEST";
    public static final String ACTION_NOTIFICATIONS = "com.hexati.lockscreentemplate.ACTION_NOTIFICATIONS";
    public static final String ACTION_NOTIFICATION_POSTED = "com.hexati.lockscreentemplate.ACTION_NOTIFICATION_POSTED";

    public static final String EXTRA_NOTIFICATION_REQUEST = "com.hexati.lockscreentemplate.EXTRA_NOTIFICATION_REQUEST";
    public static final String EXTRA_NOTIFICATIONS = "com.hexati.lockscreentemplate.EXTRA_NOTIFICATIONS";

    public static Intent createNotificationRequest(NotificationRequestBundle requestBundle) {
        final Intent intent = new Intent(ACTION_NOTIFICATION_REQUEST);
        intent.putExtra(EXTRA_NOTIFICATION_REQUEST, requestBundle);
        return intent;
    }

    public static Intent createNotificationsAnswer(ArrayList<StatusBarNotification> notifications) {
        final Intent intent = new Intent(ACTION_NOTIFICATIONS);
        intent.putParcelableArrayListExtra(EXTRA_NOTIFICATIONS, notifications);
        return intent;
    }
}

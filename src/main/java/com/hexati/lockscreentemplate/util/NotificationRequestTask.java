/*
 * Answers a notification request on API levels without notification listeners: the background step
 * builds an empty list and the main-thread step broadcasts it locally as ACTION_NOTIFICATIONS.
 */
package com.hexati.lockscreentemplate.util;

import android.content.Context;
import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * The notification request below notification-listener support: it answers with an empty list.
 */
public class NotificationRequestTask extends AsyncTask<Void, Void, ArrayList<StatusBarNotification>> {

    private final Context context;

    public NotificationRequestTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected ArrayList<StatusBarNotification> doInBackground(Void... params) {
        return new ArrayList<>();
    }

    @Override
    protected void onPostExecute(ArrayList<StatusBarNotification> notifications) {
        // Runs on the main thread; only receivers registered at that moment, such as an attached
        // NotificationRecyclerView, get the list.
        LocalBroadcastManager.getInstance(context).sendBroadcast(LockScreenIntents.createNotificationsAnswer(notifications));
    }
}

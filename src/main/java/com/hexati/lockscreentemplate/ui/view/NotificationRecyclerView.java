/*
 * Shows the notification list that arrives by local broadcast: while attached, each
 * ACTION_NOTIFICATIONS answer is unpacked and passed to the adapter if that adapter implements
 * NotificationsConsumer.
 */
package com.hexati.lockscreentemplate.ui.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.hexati.lockscreentemplate.util.LockScreenIntents;

import java.util.List;

/**
 * While attached, it receives the notification service's answers and hands the list to its
 * adapter when the adapter is a NotificationsConsumer.
 */
public class NotificationRecyclerView extends RecyclerView {

    /**
     * The adapter-side contract; an adapter without it receives no lists.
     */
    public interface NotificationsConsumer {
        void setNotifications(List<StatusBarNotification> notifications);
    }

    private final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is passed on unchanged; if the extra is missing it is null.
            final List<StatusBarNotification> notifications =
                    intent.getParcelableArrayListExtra(LockScreenIntents.EXTRA_NOTIFICATIONS);

            // instanceof is false for a null adapter, so answers arriving before setAdapter are
            // dropped, not queued.
            if (getAdapter() instanceof NotificationsConsumer) {
                ((NotificationsConsumer) getAdapter()).setNotifications(notifications);
            }
        }
    };

    public NotificationRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(notificationsReceiver, new IntentFilter(LockScreenIntents.ACTION_NOTIFICATIONS));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach means a detached view is never handed a list and the broadcast
        // manager stops holding this view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationsReceiver);
        super.onDetachedFromWindow();
    }
}

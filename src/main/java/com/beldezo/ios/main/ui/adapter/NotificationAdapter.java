/*
 * Binds the lock screen's status bar notifications to rows. setNotifications copies the list it is
 * handed and redraws every row. Each row shows the posting app's label and icon, plus the title
 * and text from the notification's extras. A tap passes the notification's content intent to the
 * root layout. Rows whose layout blurs are also given the background view set through
 * setBackgroundView.
 */
package com.beldezo.ios.main.ui.adapter;

import android.app.Notification;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.ui.view.BlurringRelaltiveLayout;
import com.beldezo.ios.main.ui.view.RootLayout;
import com.hexati.lockscreentemplate.ui.view.NotificationRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lock screen's notifications, in the row layout of the chosen notification style. A tap
 * opens the notification's content intent through the root layout.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder>
        implements NotificationRecyclerView.NotificationsConsumer {

    private final RootLayout rootLayout;
    /**
     * A private list whose contents setNotifications replaces, so later changes to the caller's
     * list object don't reach the rows.
     */
    private final List<StatusBarNotification> notifications = new ArrayList<>();
    private View backgroundView;

    public NotificationAdapter(RootLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    @Override
    public void setNotifications(List<StatusBarNotification> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
        // Every row is rebound, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    /**
     * The view that blurring rows (the iOS 10 styles) show blurred behind them: the wallpaper.
     */
    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
        // Rebinds all rows so rows already on screen pick up the new view. Until this is called
        // the field is null, and blurring rows are given null.
        notifyDataSetChanged();
    }

    /**
     * Rows cannot be swiped open, so there is nothing to close.
     */
    public void closeOpenedItems() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is read from the settings each time a holder is created, so holders
        // already created keep the layout they were inflated with.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(SettingsManager.getInstance().getNotificationLayout(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StatusBarNotification notification = notifications.get(position);
        final PackageManager packageManager = holder.itemView.getContext().getPackageManager();

        try {
            // Flags 0, because only the label and icon are needed.
            ApplicationInfo info = packageManager.getApplicationInfo(notification.getPackageName(), 0);
            holder.appName.setText(packageManager.getApplicationLabel(info));
            holder.icon.setImageDrawable(packageManager.getApplicationIcon(info));
        } catch (PackageManager.NameNotFoundException e) {
            // When no app with that package name is found, the row falls back to the raw package
            // name and no icon.
            holder.appName.setText(notification.getPackageName());
            holder.icon.setImageDrawable(null);
        }

        Bundle extras = notification.getNotification().extras;
        // Title or text may be absent from the extras. getCharSequence then returns null, which a
        // TextView shows as empty text.
        holder.title.setText(extras.getCharSequence(Notification.EXTRA_TITLE));
        holder.text.setText(extras.getCharSequence(Notification.EXTRA_TEXT));

        // Only layouts whose root is a BlurringRelaltiveLayout get the background view; other
        // styles skip this step.
        if (holder.itemView instanceof BlurringRelaltiveLayout) {
            ((BlurringRelaltiveLayout) holder.itemView).setBlurredView(backgroundView);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the notification bound at this time, so the tap opens the
                // intent of the row's current item.
                rootLayout.handlePendingIntent(notification.getNotification().contentIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView appName;
        final TextView title;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.notification_icon);
            appName = itemView.findViewById(R.id.notification_app_name);
            title = itemView.findViewById(R.id.notification_title);
            text = itemView.findViewById(R.id.notification_text);
        }
    }
}

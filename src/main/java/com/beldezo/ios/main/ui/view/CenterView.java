/*
 * Builds the middle lock screen page from the v_center layout and keeps its text current. The
 * constructor binds the notification list to a NotificationAdapter that holds the root layout,
 * then calls refresh once. onAttachedToWindow registers a system time receiver, a local theme
 * receiver and a pre-draw listener, and onDetachedFromWindow removes all three, so each attach
 * must be paired with a detach. The lock screen drives the locked and resumed flags through
 * prepareUnlock, onScreenOn, pause and resume, and onScreenOn and resume both re-run refresh.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.adapter.NotificationAdapter;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.util.AppUtils;
import com.beldezo.ios.main.util.ThemeUtil;
import com.hexati.lockscreentemplate.ui.view.NotificationRecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen's middle page: clock, date, notifications, unlock label and control center.
 * The clock font and time format are read again on screen on, on resume and, while attached, when
 * ThemeUtil.applyTheme runs; the time is updated every minute while attached.
 */
@SuppressLint("ViewConstructor")
public class CenterView extends RelativeLayout {

    private final TextViewWithFont clockTextView;
    private final TextViewWithFont dateTextView;
    private final TextViewWithFont unlockTextView;
    /**
     * Besides filling the list, the adapter's item count decides shouldBeDarken.
     */
    private final NotificationAdapter notificationAdapter;
    private final View blurView;
    private final View controlCenter;

    /**
     * Starts true, so a newly built page counts as resumed before any pause call; isActive
     * combines it with isShown.
     */
    private boolean resumed = true;
    /**
     * Starts true; only prepareUnlock clears it and only onScreenOn sets it again.
     */
    private boolean locked = true;

    /**
     * Gets the once-a-minute tick, and also changes to the time or time zone, so the clock moves
     * at once instead of waiting for the next tick.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    /**
     * Only the typeface is reapplied here; a changed 24-hour setting shows on the next time
     * update.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateFont();
        }
    };

    // The blurred copy stays behind the control center while it slides.
    private final ViewTreeObserver.OnPreDrawListener blurFollower = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Runs before every frame while attached, so the blur copies the control center's
            // current offset on each frame of a slide; returning true lets the frame draw.
            blurView.setTranslationY(controlCenter.getTranslationY());
            return true;
        }
    };

    public CenterView(Context context, RootLayout rootLayout) {
        super(context);
        // Attaching the inflated children to this view is what lets the findViewById calls below
        // find them.
        inflate(context, R.layout.v_center, this);

        clockTextView = findViewById(R.id.v_center_clock_text_view);
        dateTextView = findViewById(R.id.v_center_date_text_view);
        unlockTextView = findViewById(R.id.v_center_unlock_text_view);

        NotificationRecyclerView recyclerView = findViewById(R.id.v_center_notification_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        notificationAdapter = new NotificationAdapter(rootLayout);
        recyclerView.setAdapter(notificationAdapter);

        blurView = findViewById(R.id.blurView);
        controlCenter = findViewById(R.id.v_center_control_center);

        // Called last because it writes to the text views found above.
        refresh();
    }

    private void refresh() {
        updateFont();
        updateTime();
        // Uses the stored custom label, or the swipe_to_unlock string when none is stored.
        unlockTextView.setText(AppUtils.getUnlockText(getContext()));
    }

    private void updateFont() {
        Typeface typeface = SettingsManager.getInstance().getClockTypeface();
        clockTextView.setTypeface(typeface);
        dateTextView.setTypeface(typeface);
    }

    private void updateTime() {
        Date now = new Date();
        // The time format dialog stores 24-hour as true.
        String timePattern = SettingsManager.getInstance().is24HourFormat() ? "HH:mm" : "h:mm";
        // A new formatter is built on each call. At 14:05, "HH:mm" gives "14:05" and "h:mm" gives
        // "2:05", with no AM/PM marker.
        clockTextView.setText(new SimpleDateFormat(timePattern, Locale.getDefault()).format(now));
        dateTextView.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(now));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // The minute tick is only delivered to receivers registered at runtime, which is why
        // registration happens here and not in a manifest.
        getContext().registerReceiver(timeReceiver, filter);
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(themeReceiver, new IntentFilter(ThemeUtil.ACTION_THEME_CHANGED));
        getViewTreeObserver().addOnPreDrawListener(blurFollower);
        // Catches up on any minutes that passed while the page was detached.
        updateTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(blurFollower);
        getContext().unregisterReceiver(timeReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(themeReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * True while the lock screen is resumed and this page is shown.
     */
    public boolean isActive() {
        // isShown is false when this view or any ancestor is not visible, or the view is not
        // attached.
        return resumed && isShown();
    }

    /**
     * True until an unlock is requested; set again on screen on.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * The wallpaper is darkened behind notifications.
     */
    public boolean shouldBeDarken() {
        // Darkens as soon as the adapter holds at least one notification; an empty list leaves the
        // wallpaper as is.
        return notificationAdapter.getItemCount() > 0;
    }

    public void prepareUnlock() {
        locked = false;
        // INVISIBLE, not GONE, so the label keeps its space and the layout does not shift.
        unlockTextView.setVisibility(View.INVISIBLE);
    }

    public void onScreenOn() {
        locked = true;
        unlockTextView.setVisibility(View.VISIBLE);
        refresh();
    }

    public void pause() {
        // Makes isActive false until resume is called.
        resumed = false;
    }

    public void resume() {
        resumed = true;
        refresh();
    }
}

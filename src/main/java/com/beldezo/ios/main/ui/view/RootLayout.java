/*
 * Builds the lock screen's root view: it inflates the layout and sets up a ViewPager holding the
 * center, password and secure pages. It loads a sharp and a blurred wallpaper and fills the status
 * bar icons through battery, cell and signal callbacks. While attached it listens for screen-off,
 * screen-on and user-present broadcasts and for ring-volume changes. It stores the user's
 * screen-off timeout on attach, forces 5500 ms on each screen-on, and writes the stored value back
 * on detach. Unlock requests go to the password page when a password is enabled, and otherwise
 * straight to the listener's onUnlock.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.activity.FakeActivity;
import com.hexati.lockscreentemplate.budle.NotificationRequestBundle;
import com.hexati.lockscreentemplate.callback.BatteryCallback;
import com.hexati.lockscreentemplate.callback.CellCallback;
import com.hexati.lockscreentemplate.callback.LockScreenConfig;
import com.hexati.lockscreentemplate.callback.SignalCallback;
import com.hexati.lockscreentemplate.domain.cell.CellInfo;
import com.hexati.lockscreentemplate.ui.view.BaseRootLayout;
import com.hexati.lockscreentemplate.ui.view.NotificationRecyclerView;
import com.hexati.lockscreentemplate.util.DisplayUtils;
import com.hexati.lockscreentemplate.util.LockScreenIntents;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.hexati.lockscreentemplate.util.NotificationRequestTask;
import com.hexati.lockscreentemplate.util.SystemSettingsUtils;
import com.hexati.lockscreentemplate.util.SystemUiUtils;
import com.hexati.lockscreentemplate.util.SdkChecks;
import com.beldezo.ios.main.ui.adapter.NotificationAdapter;
import com.beldezo.ios.main.ui.adapter.PagerAdapter;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.util.AppFlags;
import com.beldezo.ios.main.util.IconUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The only constructor needs a LockScreenConfig, so this view can only be built from code and not
 * inflated from XML; the annotation silences the lint warning about the missing standard view
 * constructors.
 */
@SuppressLint("ViewConstructor")
public class RootLayout extends BaseRootLayout {

    /**
     * Registered only if the lock state reads as locked at attach time; on ACTION_USER_PRESENT it
     * unlocks through the listener, and userPresentRegistered tracks it so detach unregisters it
     * at most once.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lockScreenListener.onUnlock();
        }
    };

    public enum Mode {
        TINT,
        BLURR,
        BOTH
    }

    private CenterView centerView;
    private PagerAdapter pagerAdapter;

    private PasswordPage passwordPage;

    private SecurePage securePage;

    private TextViewWithFont batteryTextView;
    private ScreenStateReceiver screenStateReceiver;
    /**
     * Built on the first layout pass and started on later passes while fakeActivityEnabled is
     * true.
     */
    private Intent fakeActivityIntent;
    /**
     * ScreenStateReceiver clears this on user-present and sets it again on screen-off, so
     * FakeActivity launches are paused between unlock and the next screen-off.
     */
    private boolean fakeActivityEnabled = true;
    private AudioManager audioManager;
    /**
     * Ring-stream volume shown last; the observer ignores settings changes that leave this
     * unchanged.
     */
    private int lastVolume;
    private ContentObserver volumeObserver;
    private BlurringRelaltiveLayout soundVolumeLayout;
    private RelativeLayout roundedCornersLayout;

    private NotificationRecyclerView notificationRecyclerView;
    private boolean userPresentRegistered;


    public RootLayout(Context context, LockScreenConfig templateConfig) {
        super(context, templateConfig);
    }

    /**
     * Sent both when an unlock is requested and on every screen-on.
     */
    private void sendSystemBroadcast() {
        getContext().sendBroadcast(new Intent(LockScreenIntents.ACTION_LOCK_SCREEN_EVENT));
    }

    @Override
    protected void initLayout(Context context) {
        inflate(context, R.layout.layout_root, this);

        // Registered here and unregistered in onDetachedFromWindow, so screen events are handled
        // for the whole time the view exists.
        registerScreenReceiver();

        centerView = new CenterView(getContext(), this);


        // The notification list lives inside centerView's layout, so centerView must be created
        // before this lookup.
        notificationRecyclerView = centerView.findViewById(R.id.v_center_notification_recycler);
        // RecyclerView calls isRunning while it checks its animations, so every such check first
        // closes any swiped-open notification item. The cast assumes the adapter is a
        // NotificationAdapter already set on the list by the time the check runs.
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean isRunning() {
                ((NotificationAdapter) notificationRecyclerView.getAdapter()).closeOpenedItems();
                return super.isRunning();
            }
        });


    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ((NotificationAdapter) notificationRecyclerView.getAdapter()).setBackgroundView(wallpaperImageView);

        // Remember the user's timeout unless the lock screen's own 5500 ms value is already set.
        if (SystemSettingsUtils.canWriteSettings(getContext())) {
            // A missing setting reads as 5500, which also skips saving. If the screen-on handler
            // already forced 5500, nothing is saved, so an earlier stored user value such as 30000
            // is not overwritten by the lock screen's own value.
            final int previousTimeoutValue = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5500);

            if (previousTimeoutValue != 5500) {
                // Reads the setting a second time with 15000 as the fallback; since the first read
                // found a real value other than 5500, this stores that same value.
                AppFlags.saveScreenTimeout(getContext(),
                        Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000));
            }
        }

        // initPager passes this page and securePage to PagerAdapter, so it must run after this
        // point or the adapter receives null pages.
        passwordPage = new PasswordPage(getContext(), this);

        roundedCornersLayout = findViewById(R.id.roundedCorners);
        batteryTextView = findViewById(R.id.l_root_battery_text_view);

        securePage = new SecurePage(getContext(), this);

        shouldBeDarken = isDarkenRequired();

        Log.e("RootLayout", "onAttachedToWindow: shouldBeDarken" + shouldBeDarken);
        // Done on each attach; it registers only if the stored lock state is locked.
        registerUserPresentReceiver();
        // Rounded corners are shown only in preview mode.
        if (SettingsManager.getInstance().isPreviewEnabled()) {
            roundedCornersLayout.setVisibility(View.VISIBLE);
        } else {
            roundedCornersLayout.setVisibility(View.GONE);
        }
        // On Android O and later the layout's own status bar view is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.status_bar).setVisibility(View.GONE);
        }


    }


    private void registerUserPresentReceiver() {
        // When not locked, the receiver stays unregistered and userPresentRegistered stays false,
        // which stops detach from unregistering it.
        if (LockSettings.isLockedNow(getContext())) {
            final IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
            getContext().registerReceiver(userPresentReceiver, filter);
            userPresentRegistered = true;
        }
    }

    /**
     * Writes the flag through LockSettings, so it outlives this view.
     */
    private void setLockedNow(boolean lockedNow) {
        LockSettings.setLockedNow(getContext(), lockedNow);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs on every layout pass before the children are laid out, so each relayout while
        // enabled can start FakeActivity again.
        launchFakeActivity();

        super.onLayout(changed, l, t, r, b);
    }

    // The intent is created on the first layout and started on later ones.
    private void launchFakeActivity() {
        // Returns at once between user-present and the next screen-off.
        if (!fakeActivityEnabled) return;

        try {
            if (fakeActivityIntent == null) {
                fakeActivityIntent = new Intent(getContext().getApplicationContext(), FakeActivity.class);
                // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK
                // clears that activity's existing task before it starts.
                fakeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                getContext().getApplicationContext().startActivity(fakeActivityIntent);
            }
        } catch (IllegalArgumentException exception) {
            // A failed launch is only printed, so layout goes on.
            exception.printStackTrace();
        }
    }

    @Override
    protected void initPager() {
        viewPager = findViewById(R.id.l_root_view_pager);

        // The swipe-up setting swaps the order in which securePage and passwordPage are passed to
        // the adapter.
        if (SettingsManager.getInstance().isSwipeUp()) {
            pagerAdapter = new PagerAdapter(centerView, securePage, passwordPage);
        } else {
            pagerAdapter = new PagerAdapter(centerView, passwordPage, securePage);
        }

        viewPager.setAdapter(pagerAdapter);

        // The tint starts invisible; scrolling raises it together with the blurred wallpaper.
        tintView.setAlpha(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ((NotificationAdapter) notificationRecyclerView.getAdapter()).closeOpenedItems();

                if (LockSettings.isClassicScrollMode(getContext())) {
                    // Classic mode fades while scrolling from page 1 only when a password is
                    // enabled, and from any other position always. From page 1, current follows
                    // the offset (offset 0.3 gives 0.3); from other pages it is 1 minus the offset
                    // (offset 0.3 gives 0.7).
                    if (position == 1 && passwordPage.isPasswordEnabled() || position != 1) {
                        float current = 0.0f;

                        if (position == 1) {
                            current += 1.0f * positionOffset;
                        } else {
                            current = 1.0f - positionOffset;
                        }


                        shouldBeDarken = isDarkenRequired();

                        // Caps current at 1 before it is scaled.
                        current = Math.min(current, 1.0f);

                        // Truncates to two decimals, then scales by 1.5: current 0.456 becomes
                        // 0.45, then 0.675 for the blurred wallpaper and 0.27 for the tint.
                        float processedAlpha = (int) (current * 100) / 100f;
                        processedAlpha *= 1.5f;

                        if (blurredWallpaperImageView != null && Mode.TINT != null) {
                            blurredWallpaperImageView.setAlpha(processedAlpha);
                        }

                        if (tintView != null && Mode.BLURR != null) {
                            tintView.setAlpha(processedAlpha * 0.4f);
                        }

                    }
                } else {
                    com.c.a.a_2.a(position);
                    // Non-classic mode passes for any position other than 0, so scrolling away
                    // from page 0 leaves the wallpaper and tint alpha as they were.
                    if (position == 1 && passwordPage.isPasswordEnabled() || position != 0) {
                        float current = 0.0f;

                        if (position == 1) {
                            current += 1.0f * positionOffset;
                        } else {
                            current = 1.0f - positionOffset;
                        }


                        shouldBeDarken = isDarkenRequired();

                        current = Math.min(current, 1.0f);

                        // Same truncate-and-scale step as in the classic branch.
                        float processedAlpha = (int) (current * 100) / 100f;
                        processedAlpha *= 1.5f;

                        if (blurredWallpaperImageView != null && Mode.TINT != null) {
                            blurredWallpaperImageView.setAlpha(processedAlpha);
                        }

                        if (tintView != null && Mode.BLURR != null) {
                            tintView.setAlpha(processedAlpha * 0.4f);
                        }

                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The base setup runs only after the adapter and the scroll listener are in place.
        super.initPager();
    }

    @Override
    protected void initWallpaperView() {
        wallpaperImageView = findViewById(R.id.l_root_wallpaper_image_view);
    }

    @Override
    protected void loadWallpaper() {
        final String wallpaperMetadata = LockSettings.getWallpaperUrl(getContext());
        final String blurredMetadata = LockSettings.getBlurredWallpaperUrl(getContext());

        String wallpaperUrl;
        String blurredWallpaperUrl;

        // Picasso throws on an empty path, so an empty stored URL is replaced by the literal
        // "test" and the load always gets a non-empty path.
        if (wallpaperMetadata.isEmpty()) {
            wallpaperUrl = "test";
        } else {
            wallpaperUrl = wallpaperMetadata;
        }

        if (blurredMetadata.isEmpty()) {
            blurredWallpaperUrl = "test";
        } else {
            blurredWallpaperUrl = blurredMetadata;
        }
        Picasso.with(getContext())
                .load(wallpaperUrl)
                .into(wallpaperImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Waits 1500 ms after the sharp wallpaper is shown, then asks the center
                        // view's blur view to blur this whole layout with radius 16.
                        wallpaperImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HexatiBlurView blurView = centerView.findViewById(R.id.blurView);
                                blurView.blurGroup(RootLayout.this, 16f);
                            }
                        }, 1500);

                    }

                    @Override
                    public void onError() {

                    }
                });


        Picasso.with(getContext())
                .load(blurredWallpaperUrl)
                .into(blurredWallpaperImageView);


        // The blurred copy starts transparent; only paging raises its alpha.
        blurredWallpaperImageView.setAlpha(0.0f);
    }

    @Override
    protected void initBatteryImage() {
        batteryImageView = findViewById(R.id.l_root_battery_image_view);
    }

    @Override
    protected void initSignalImage() {
        signalImageView = findViewById(R.id.l_root_signal_image_view);
    }

    @Override
    protected void initOperatorText() {
        operatorTextView = findViewById(R.id.l_root_operator_text_view);

        // The operator name is read once here and is not refreshed later.
        final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String operatorName = telephonyManager.getNetworkOperatorName();

        operatorTextView.setText(operatorName);
    }

    @Override
    protected void initVolumeIndicator() {
        Log.e("RootLayout", "initSoundVolume: ");

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Taking the current volume as the starting point stops the first unrelated settings
        // change from popping up the indicator.
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

        volumeIndicatorLayout = findViewById(R.id.volumeIndicatorLayout);
        soundVolumeLayout = findViewById(R.id.soundVolumeLayout);
        soundVolumeLayout.setBlurredView(wallpaperImageView);
        soundVolumeLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Each bar gets a 1 dp left gap, and weight 1 with zero width so all bars share the row
        // equally.
        lp.setMargins((int) DisplayUtils.dpToPx(1, getResources().getDisplayMetrics()), 0, 0, 0);
        lp.weight = 1;

        // One white bar per ring-volume step: a maximum of 7 gives 7 bars.
        for (int i = 0; i < audioManager.getStreamMaxVolume(AudioManager.STREAM_RING); i++) {
            View view = new View(getContext());
            view.setBackgroundColor(Color.WHITE);
            view.setLayoutParams(lp);
            volumeIndicatorLayout.addView(view);
        }

        // The Handler binds callbacks to the thread that runs this method, so the views are
        // touched on that thread.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    // The observer fires for any system setting, so callbacks that leave the ring
                    // volume unchanged, or any callback while the pager is off the center page,
                    // are ignored.
                    if (lastVolume == audioManager.getStreamVolume(AudioManager.STREAM_RING) || !viewPager.isOnCenterPage()) {
                        return;
                    }
                    soundVolumeLayout.setVisibility(View.VISIBLE);
                    lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

                    for (int i = 0; i < volumeIndicatorLayout.getChildCount(); i++) {
                        View child = volumeIndicatorLayout.getChildAt(i);

                        // Shows the first lastVolume bars: at volume 3 of 7, bars 0 to 2 are
                        // visible and 3 to 6 are invisible but keep their space.
                        if (i < lastVolume) {
                            child.setVisibility(View.VISIBLE);
                        } else {
                            child.setVisibility(View.INVISIBLE);
                        }
                    }
                    // The indicator stays fully visible for 1500 ms, then fades over 700 ms;
                    // fillAfter keeps it transparent until onAnimationEnd sets it to GONE.
                    AlphaAnimation animation = new AlphaAnimation(1, 0);
                    animation.setDuration(700);
                    animation.setStartOffset(1500);
                    animation.setFillAfter(true);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            soundVolumeLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    soundVolumeLayout.startAnimation(animation);
                    super.onChange(selfChange);
                } catch (Exception e) {
                    // Any failure while updating hides the indicator instead of leaving it
                    // half-drawn.
                    soundVolumeLayout.setVisibility(View.GONE);
                }
            }
        };


        // Watches all of Settings.System and its children, because the volume is read from
        // AudioManager on each change rather than from the changed URI.
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    @Override
    protected void initWifiSignalImage() {
        wifiSignalImageView = findViewById(R.id.l_root_wifi_signal_image_view);
    }

    //Callbacks

    @Override
    protected void initBatteryCallback() {
        batteryCallback = new BatteryCallback() {
            @Override
            public Integer getIcon(float percent, boolean charging) {
                // Updates the percentage text as a side effect of choosing the icon: percent 0.876
                // shows "87%", since the cast truncates.
                batteryTextView.setText((int) (percent * 100) + "%");

                return IconUtils.getBatteryIcon(percent, charging);
            }
        };
    }

    @Override
    protected void initCellCallback() {
        cellCallback = new CellCallback() {
            @Override
            public Integer getIcon(CellInfo cellInfo) {
                return IconUtils.getCellIcon(cellInfo.level);
            }
        };
    }

    @Override
    protected void initSignalCallback() {
        signalCallback = new SignalCallback() {
            @Override
            public Integer getIcon(int level) {
                return IconUtils.getSignalIcon(level);
            }
        };
    }

    @Override
    protected void initBlurredWallpaper() {
        blurredWallpaperImageView = findViewById(R.id.l_root_blurred_wallpaper_image_view);
    }

    @Override
    protected void initTintView() {
        tintView = findViewById(R.id.l_root_tint_view);
    }

    //Actions

    @Override
    public void requestNotifications() {
        // With notification-listener support, a broadcast carries a copy of the stored
        // notification keys; otherwise a NotificationRequestTask is run.
        if (SdkChecks.isNotificationListenerSupported()) {
            final NotificationRequestBundle requestBundle = new NotificationRequestBundle(
                    new ArrayList<>(LockSettings.getNotificationKeys(getContext().getApplicationContext())));

            Intent intent = LockScreenIntents.createNotificationRequest(requestBundle);

            getContext().getApplicationContext().sendBroadcast(intent);

            Log.d("RootLayout", "requestNotifications: Broadcast sent");
        } else {
            new NotificationRequestTask(getContext()).execute();
        }
    }

    @Override
    public void applySystemUiVisibility() {
        // On platforms without immersive mode the system UI flags are left unchanged.
        if (SdkChecks.isImmersiveModeSupported()) {
            final int systemUiVisibility = SystemUiUtils.getImmersiveFlags();

            setSystemUiVisibility(systemUiVisibility);
        }
    }

    @Override
    public void onUnlockRequested() {
        // Prepares the center view and announces the lock screen event before either unlock path.
        // The locked flag is cleared in both branches, even when the password page still has to be
        // passed.
        centerView.prepareUnlock();
        sendSystemBroadcast();

        if (passwordPage.isPasswordEnabled()) {
            Log.e("RootLayout", "request unlock password enabled");

            viewPager.showPasswordPage();
        } else {
            Log.e("RootLayout", "request unlock password disabled");

            lockScreenListener.onUnlock();
        }

        setLockedNow(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the registrations from initVolumeIndicator, initLayout and onAttachedToWindow.
        if (volumeObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(volumeObserver);
        }
        unregisterScreenReceiver();
        // The flag check stops unregistering a receiver that was never registered, which would
        // throw IllegalArgumentException.
        if (userPresentRegistered) getContext().unregisterReceiver(userPresentReceiver);
        userPresentRegistered = false;

        if (SystemSettingsUtils.canWriteSettings(getContext())) {
            final int previousTimeoutValue = AppFlags.getScreenTimeout(getContext());

            // Writes back the timeout stored on attach, replacing the 5500 ms forced on screen-on.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, previousTimeoutValue);
        }

        super.onDetachedFromWindow();
    }

    @Override
    public void handlePendingIntent(PendingIntent pendingIntent) {
        super.handlePendingIntent(pendingIntent);

        // After the base class handles the pending intent, the normal unlock path runs, including
        // the password check.
        onUnlockRequested();
    }

    @Override
    public void onWakeLockRequested() {
        Log.e("RootLayout", "onWakeLockRequested: ");
        lockScreenListener.requestWakeLock();
    }

    @Override
    public boolean isCenterViewActive() {
        return centerView.isActive();
    }

    @Override
    public boolean isCenterViewLocked() {
        return centerView.isLocked();
    }

    private boolean shouldBeDarken;

    @Override
    public boolean isDarkenRequired() {
        // centerView is null until initLayout runs, so early calls return false.
        return centerView != null ? centerView.shouldBeDarken() : false;
    }

    private void registerScreenReceiver() {
        screenStateReceiver = new ScreenStateReceiver();

        // One receiver handles screen-off, user-present and screen-on; see ScreenStateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        getContext().registerReceiver(screenStateReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is printed and ignored here.
        try {
            if (screenStateReceiver != null) {
                getContext().unregisterReceiver(screenStateReceiver);
            }
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears password input and returns the pager to its start on screen-off; any exception, such
     * as passwordPage still being null before attach, is swallowed.
     */
    private void handleScreenOff() {

        try {
            passwordPage.reset();
            viewPager.resetPosition();
        } catch (Exception e) {

        }

    }

    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case Intent.ACTION_SCREEN_OFF:
                    // Screen-off enables FakeActivity launches again for the following layout
                    // passes.
                    fakeActivityEnabled = true;
                    handleScreenOff();
                    break;
                case Intent.ACTION_USER_PRESENT:
                    // User-present stops further FakeActivity launches until the next screen-off.
                    fakeActivityEnabled = false;
                    break;
                case Intent.ACTION_SCREEN_ON:
                    com.c.a.a_2.a();
                    if (SystemSettingsUtils.canWriteSettings(getContext())) {
                        // Forces a 5500 ms timeout while the lock screen is shown;
                        // onAttachedToWindow skips storing this value, and onDetachedFromWindow
                        // restores the stored one.
                        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 5500);
                    }
                    sendSystemBroadcast();
                    centerView.onScreenOn();
                    break;
            }
        }
    }

    private final Handler handler = new Handler();

    @Override
    public void onHostPause() {
        centerView.pause();
    }

    @Override
    public void onHostResume() {
        centerView.resume();
    }

    @Override
    public void onIntentReceived(Intent intent) {
        // Launches the intent first, then uses the same password check as onUnlockRequested, but
        // without clearing the locked flag or sending the broadcast.
        lockScreenListener.launchIntent(intent);
        if (passwordPage.isPasswordEnabled()) {
            viewPager.showPasswordPage();
        } else {
            unlock();
        }
    }

}

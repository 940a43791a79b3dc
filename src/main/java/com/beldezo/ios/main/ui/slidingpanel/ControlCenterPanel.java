/*
 * A vertical panel that slides up from the bottom of its parent by translation. Collapsed, it is
 * shifted down by its height minus the handle's, so only the handle shows. Touches on the handle
 * drag the panel or toggle it, and expanding reads the toggle and bar states from system settings.
 * While attached, it runs one music source chosen by SDK level and stops it on detach. Toggle
 * clicks change Wi-Fi, Bluetooth, airplane mode and auto-brightness directly where they can, or
 * else open the matching settings screen through the root layout. The bars write screen brightness
 * and music volume.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.view.IosStyleSeekBar;
import com.beldezo.ios.main.ui.view.RootLayout;
import com.beldezo.ios.main.ui.view.RoundCutLayout;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.NotificationRemoteControllerService;
import com.beldezo.ios.remotecontroller.helper.RemoteControlHelperV14;
import com.beldezo.ios.remotecontroller.helper.RemoteControlHelperV18;
import com.hexati.lockscreentemplate.util.SdkChecks;
import com.hexati.lockscreentemplate.util.SystemSettingsUtils;

/**
 * Control center at the bottom of the center page. Only the handle shows until it is tapped or
 * dragged up. It hosts the music controls, the four toggles and the brightness and volume bars,
 * and runs the music source while it is attached.
 */
public class ControlCenterPanel extends LinearLayout implements RoundCutLayout.ToggleListener,
        IosStyleSeekBar.OnProgressChangedListener, View.OnTouchListener {

    /**
     * Album cover width and height asked of the music sources: passed to the remote controller
     * service as extras and to the V18 helper.
     */
    private static final int ARTWORK_SIZE = 512;

    private View handle;
    private RoundCutLayout roundCutLayout;
    private IosStyleSeekBar brightnessSeekBar;
    private IosStyleSeekBar volumeSeekBar;

    private WifiManager wifiManager;
    private AudioManager audioManager;

    private Intent musicServiceIntent;
    private RemoteControlHelperV18 helperV18;
    private RemoteControlHelperV14 helperV14;

    /**
     * The target state. Translation can differ from it while an animation runs or a finger drags.
     */
    private boolean expanded;
    /**
     * Drag state for the handle: whether the finger passed the touch slop, and the raw y and panel
     * translation at the down event.
     */
    private boolean dragged;
    private float downY;
    private float downTranslation;
    private int touchSlop;

    public ControlCenterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.v_control_center, this);

        handle = findViewById(R.id.cc_handle);
        roundCutLayout = findViewById(R.id.cc_round_cut);
        brightnessSeekBar = findViewById(R.id.cc_brightness);
        volumeSeekBar = findViewById(R.id.cc_volume);

        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        handle.setOnTouchListener(this);
        roundCutLayout.setConnectionViewListener(this);
        brightnessSeekBar.setOnProgressChangedListener(this);
        volumeSeekBar.setOnProgressChangedListener(this);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Animates over 250 ms to 0 (fully shown) or to the collapsed offset. For example, a 600
        // px panel with an 80 px handle collapses to translation 520.
        animate().translationY(expanded ? 0 : getCollapsedOffset()).setDuration(250);
        // Only expanding refreshes the states, so the toggles show values read when the panel
        // opens.
        if (expanded) refreshStates();
    }

    private float getCollapsedOffset() {
        // Depends on laid-out heights; before the first layout both are 0 and so is the offset.
        return getHeight() - handle.getHeight();
    }

    /**
     * Re-pins a collapsed panel whenever its size changes, so only the handle shows at the bottom;
     * an expanded panel keeps its translation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Children are measured before this runs, so the handle's measured height is known.
        if (!expanded) setTranslationY(h - handle.getMeasuredHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates, because the panel itself moves under the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running expand or collapse animation, so the drag starts from where the
                // panel is now.
                animate().cancel();
                downY = event.getRawY();
                downTranslation = getTranslationY();
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downY;
                // Once past the slop the gesture stays a drag, even if the finger comes back.
                if (Math.abs(dy) > touchSlop) dragged = true;
                // Clamped between 0 (expanded) and the collapsed offset. With offset 520, a start
                // at 520 and dy of -300 gives 220, and dy of -700 stops at 0.
                setTranslationY(Math.max(0, Math.min(getCollapsedOffset(), downTranslation + dy)));
                return true;
            case MotionEvent.ACTION_UP:
                // A drag settles at the nearer end: with offset 520 the midpoint is 260, so
                // stopping at 220 expands and at 300 collapses. A tap without a drag flips the
                // state.
                setExpanded(dragged ? getTranslationY() < getCollapsedOffset() / 2 : !expanded);
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture animates back to the state it had before.
                setExpanded(expanded);
                return true;
            default:
                // Other actions are not consumed.
                return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // States are refreshed and the music source started on every attach; detach stops the
        // source again.
        refreshStates();
        startMusicSource();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before the superclass detach. Each field is reset to null, so a later attach starts
        // a fresh source.
        stopMusicSource();
        super.onDetachedFromWindow();
    }

    /**
     * Same SDK split as SettingsActivity.openMusicSettings: media sessions from 21, the
     * RemoteController service on 19-20, the provider helpers below. The services answer on the bus
     * from onStartCommand.
     */
    private void startMusicSource() {
        Context context = getContext();
        // Only one branch runs. On the two service branches nothing starts while the notification
        // listener is disabled; there is no fallback to the helpers.
        if (SdkChecks.isMediaSessionSupported()) {
            if (MusicService.isNotificationListenerEnabled(context)) {
                musicServiceIntent = new Intent(context, MusicService.class);
            }
        } else if (SdkChecks.isRemoteControllerSupported()) {
            if (NotificationRemoteControllerService.isNotificationListenerEnabled(context)) {
                musicServiceIntent = new Intent(context, NotificationRemoteControllerService.class)
                        .putExtra("extra:album_cover_width", ARTWORK_SIZE)
                        .putExtra("extra:album_cover_height", ARTWORK_SIZE);
            }
        } else if (SdkChecks.isNotificationListenerSupported()) {
            // The older branches use helper objects instead of a service; only the V18 helper
            // takes the cover size.
            helperV18 = new RemoteControlHelperV18(context, ARTWORK_SIZE, ARTWORK_SIZE);
        } else {
            helperV14 = new RemoteControlHelperV14(context);
        }
        // Only the service branches set the intent; the helper branches need no further call here.
        if (musicServiceIntent != null) context.startService(musicServiceIntent);
    }

    private void stopMusicSource() {
        if (musicServiceIntent != null) {
            getContext().stopService(musicServiceIntent);
            musicServiceIntent = null;
        }
        if (helperV18 != null) {
            helperV18.release();
            helperV18 = null;
        }
        if (helperV14 != null) {
            helperV14.release();
            helperV14 = null;
        }
    }

    private void refreshStates() {
        // getDefaultAdapter returns null on devices without Bluetooth, which then shows as off.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        roundCutLayout.setWifiEnabled(wifiManager.isWifiEnabled());
        roundCutLayout.setBluetoothEnabled(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
        roundCutLayout.setAirplaneModeEnabled(isAirplaneModeOn());
        roundCutLayout.setAutobrightnessEnabled(isAutoBrightnessOn());

        // The bars only move once they have been drawn.
        brightnessSeekBar.setLevel(Settings.System.getInt(getContext().getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128) / 255f);
        // Brightness above uses the 0-255 scale, with 128 when the setting is missing. Volume
        // becomes a 0-1 share of its maximum: the float cast keeps 5 of 15 at about 0.33 instead
        // of integer 0.
        volumeSeekBar.setLevel((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    }

    private boolean isAirplaneModeOn() {
        // From API 17 airplane mode lives in Settings.Global; older versions keep it in
        // Settings.System.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

    private boolean isAutoBrightnessOn() {
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * The lock screen launches the intent and then unlocks or shows the password page.
     */
    private void launch(Intent intent) {
        // Needed because the intent may be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Walks up the view tree to the nearest RootLayout so the lock screen handles the launch;
        // without one, the panel starts the activity itself.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof RootLayout)) parent = parent.getParent();
        if (parent != null) {
            ((RootLayout) parent).onIntentReceived(intent);
        } else {
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onWifiClick() {
        boolean enable = !wifiManager.isWifiEnabled();
        // The toggle changes only when setWifiEnabled reports success; otherwise it keeps the old
        // state.
        if (wifiManager.setWifiEnabled(enable)) roundCutLayout.setWifiEnabled(enable);
    }

    @Override
    public void onBluetoothClick() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware there is nothing to toggle.
        if (bluetoothAdapter == null) return;
        boolean enable = !bluetoothAdapter.isEnabled();
        // enable and disable return false when the change can't be started; the toggle then stays
        // as it was.
        if (enable ? bluetoothAdapter.enable() : bluetoothAdapter.disable()) {
            roundCutLayout.setBluetoothEnabled(enable);
        }
    }

    @Override
    public void onAirplaneModeClick() {
        boolean enable = !isAirplaneModeOn();
        // Tries to write the setting directly. If writing isn't allowed or the write throws,
        // control falls through to opening the airplane mode settings screen.
        if (SystemSettingsUtils.canWriteSettings(getContext())) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Settings.Global.putInt(getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
                } else {
                    Settings.System.putInt(getContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enable ? 1 : 0);
                }
                // The broadcast carries the new value as extra "state"; the toggle updates only
                // after the write and the broadcast both went through.
                getContext().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", enable));
                roundCutLayout.setAirplaneModeEnabled(enable);
                // Returning here skips the settings-screen fallback below.
                return;
            } catch (SecurityException e) {
                // From 4.2 the setting is a secure one that only system apps may write.
            }
        }
        launch(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
    }

    @Override
    public void onAutobrightnessClick() {
        if (SystemSettingsUtils.canWriteSettings(getContext())) {
            boolean enable = !isAutoBrightnessOn();
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    enable ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            roundCutLayout.setAutobrightnessEnabled(enable);
        } else {
            // Without permission to write settings, it opens the screen that grants that
            // permission for this package instead of toggling.
            launch(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getContext().getPackageName())));
        }
    }

    @Override
    public void onStartTrackingTouch(View v) {
    }

    /**
     * Progress runs 0 to 100 from top to bottom, so the filled share is 100 - progress.
     */
    @Override
    public void onProgressChanged(View v, int progress) {
        // For example, progress 25 gives level 75.
        int level = 100 - progress;
        if (v == brightnessSeekBar) {
            if (SystemSettingsUtils.canWriteSettings(getContext())) {
                // Level 75 becomes 75 * 255 / 100 = 191 in integer math. Without write permission,
                // dragging the bar changes nothing.
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, level * 255 / 100);
            }
        } else if (v == volumeSeekBar) {
            // With a maximum of 15, level 75 gives 75 * 15 / 100 = 11. Flags 0 means no system
            // volume UI is shown.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    level * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
        }
    }

    @Override
    public void onStopTrackingTouch(View v) {
    }
}

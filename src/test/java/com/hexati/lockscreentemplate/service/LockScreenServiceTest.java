/*
 * Drives LockScreenService through broadcasts in Robolectric and checks the lock window it adds.
 * The tests cover wallpaper and blur loading, battery, signal, the operator name, notifications
 * from NotificationService, and the lock and unlock cycle. screenOff() creates the service once,
 * then sends screen-off and idles the main looper. It returns the newest window, or null when the
 * service added none. Wallpaper and blur load on background threads, so awaitDrawable waits in
 * real time while idling the looper.
 */
package com.hexati.lockscreentemplate.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.util.LockPreferences;
import com.hexati.lockscreentemplate.util.LockSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenService service;

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Returns null rather than throwing, so a test can check that no lock screen appears when the
     * lock is off.
     */
    private View screenOff() {
        if (service == null) service = Robolectric.buildService(LockScreenService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return windows().isEmpty() ? null : windows().get(windows().size() - 1);
    }

    // Idles the main looper while a background load (Picasso, Dali) has not yet set the image.
    private static void awaitDrawable(ImageView image) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 s in all. Each round sleeps so background work can
        // finish, then runs main-looper tasks due within the next 50 ms.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The resource id the ImageView's drawable was built from, as recorded by Robolectric.
     */
    private int icon(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * With scale fixed at 100, the level is the battery percentage itself.
     */
    private void battery(int level, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        ShadowLooper.idleMainLooper();
    }

    // With the lock on, screen-off shows the lock screen with wallpaper, battery, signal and operator.
    @Test
    public void screenOffShowsWallpaperBatterySignalAndOperator() throws Exception {
        // A real 8x8 PNG on disk gives the image loader a file it can decode.
        File png = new File(app.getFilesDir(), "w.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LockSettings.setWallpaperUri(app, Uri.fromFile(png).toString());
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperatorName("TestNet");

        View root = screenOff();
        ImageView wallpaper = root.findViewById(R.id.l_root_wallpaper_image_view);
        awaitDrawable(wallpaper);
        assertNotNull(wallpaper.getDrawable());
        // Advances the main looper's clock by 1.5 s before waiting for the blurred copy of the
        // wallpaper.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        ImageView blur = root.findViewById(R.id.blurView);
        awaitDrawable(blur);
        assertNotNull(blur.getDrawable());
        assertEquals("TestNet", ((TextView) root.findViewById(R.id.l_root_operator_text_view)).getText().toString());

        battery(42, BatteryManager.BATTERY_STATUS_CHARGING);
        TextView percent = root.findViewById(R.id.l_root_battery_text_view);
        assertEquals("42%", percent.getText().toString());
        assertEquals(R.drawable.lock_battery_charging, icon(root, R.id.l_root_battery_image_view));
        // At 5% and discharging, the icon switches to the empty battery.
        battery(5, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals("5%", percent.getText().toString());
        assertEquals(R.drawable.lock_battery_empty, icon(root, R.id.l_root_battery_image_view));

        // An RSSI of -51 dBm is the top of the GSM range, so the strongest bar icon is expected.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-51).build())).build());
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.lock_cell_4, icon(root, R.id.l_root_signal_image_view));
    }

    // A posted notification of an allowed package is listed and wakes the screen; others are not.
    @Test
    public void postedNotificationOfAllowedPackageIsListed() {
        LockSettings.saveInstalledPackages(app, Set.of("a.allowed"));
        NotificationService notifications = Robolectric.buildService(NotificationService.class).create().get();
        RecyclerView list = screenOff().findViewById(R.id.v_center_notification_recycler);

        // The package is not in the allowed set, so the list stays empty and no wake lock is
        // taken.
        shadowOf(notifications).addActiveNotification("b.other", 1, new Notification());
        notifications.onNotificationPosted(notifications.getActiveNotifications()[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        shadowOf(notifications).addActiveNotification("a.allowed", 2, new Notification());
        shadowOf(notifications).addActiveNotification("a.allowed", 3, new Notification());
        // Index 2 is the last of the three added notifications. Posting it lists both allowed ones
        // and holds a wake lock.
        notifications.onNotificationPosted(notifications.getActiveNotifications()[2]);
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Three keys are stored, one per active notification, including the one from the other
        // package.
        assertEquals(3, LockSettings.getNotificationKeys(app).size());
    }

    // Unlocking removes the lock screen, the next screen-off shows it again; with the lock off nothing shows.
    @Test
    public void unlockRemovesLockScreenUntilNextScreenOffUnlessLockIsOff() {
        View first = screenOff();
        assertTrue(LockSettings.isLockedNow(app));
        // A screen-off while the lock screen is shown adds no second window.
        screenOff();
        assertEquals(List.of(first), windows());

        ((com.hexati.lockscreentemplate.ui.view.BaseRootLayout) first).unlock();
        assertTrue(windows().isEmpty());
        View second = screenOff();
        assertNotNull(second);
        assertNotSame(first, second);

        ((com.hexati.lockscreentemplate.ui.view.BaseRootLayout) second).unlock();
        LockPreferences.setLockEnabled(app, false);
        // With the lock disabled, a screen-off adds no window, so the helper returns null.
        assertNull(screenOff());
    }
}

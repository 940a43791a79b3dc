/*
 * Drives SettingsActivity under Robolectric and checks what it changes in shared app state:
 * LockSettings, LockPreferences and AppFlags values, started and stopped services, started
 * activity intents, dialogs, toasts and view state. The helpers launch the activity into c and a,
 * click rows, open the latest MaterialDialog and pick list items. They idle the main looper after
 * each step so posted work has run before any assertion. Several tests recreate or relaunch the
 * activity to prove that values come back from storage and are not just held in views. A temporary
 * folder supplies a remote config properties file and a gallery PNG; the config path is passed
 * through a system property that tearDown clears.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.AppFlags;
import com.beldezo.ios.main.util.AppUtils;
import com.beldezo.ios.remotecontroller.MusicService;
import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.domain.security.SecurityType;
import com.hexati.lockscreentemplate.service.LockScreenService;
import com.hexati.lockscreentemplate.util.LockPreferences;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.rm.rmswitch.RMSwitch;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    /**
     * Each test gets a fresh folder, deleted after the test; it holds the rc.properties and w.png
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The activity and the assertions share this application, so preferences and shadow records of
     * started services and activities are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * launch and each recreate replace c and a; the helpers read a, so after c.recreate() a must
     * be refreshed or they would search the old instance's views.
     */
    private ActivityController<SettingsActivity> c;
    private SettingsActivity a;

    @After
    public void tearDown() {
        // Clearing the property keeps one test's remote config file out of later launches in the
        // same JVM.
        System.clearProperty("remoteconfig.file");
    }

    private void launch() {
        // setup() takes a new activity through create, start and resume, so a second launch in one
        // test acts as a later launch against the same stored state.
        c = Robolectric.buildActivity(SettingsActivity.class).setup();
        a = c.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The generic return lets callers assign straight to RMSwitch or View; a wrong type fails with
     * ClassCastException at the assignment.
     */
    private <T extends View> T v(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The row must show a MaterialDialog; the latest dialog is taken to be the one this click
     * opened.
     */
    private MaterialDialog dialog(int row) {
        click(row);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a fresh dialog on each call and clicks the list item at position i; a position the
     * list has not laid out has no view holder and throws NullPointerException.
     */
    private void pick(int row, int i) {
        dialog(row).getRecyclerView().findViewHolderForAdapterPosition(i).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity consumes the intent, so repeated calls walk through the started
     * activities in order and return null once none are left, which tests use to prove nothing was
     * started.
     */
    private Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    private String started() {
        Intent i = next();
        // Explicit intents report their class name and implicit ones their action, so the
        // listener-access intent compares as its action string; with nothing started this throws
        // NullPointerException.
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    private boolean on(int indicator) {
        // An indicator counts as on when its drawable was created from circle_indicator_on.
        return shadowOf(((ImageView) v(indicator)).getDrawable()).getCreatedFromResId() == R.drawable.circle_indicator_on;
    }

    private long lockStarts() {
        // Counts every recorded start of LockScreenService since the app started or since the last
        // clearStartedServices; intents without a component are skipped.
        return shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(LockScreenService.class.getName())).count();
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    // First launch stores the default PIN config and starts the lock screen service; later launches do not.
    @Test
    public void firstLaunchStoresDefaultsAndStartsLockScreen() {
        launch();
        PinConfig config = LockSettings.getPinConfig(app);
        assertEquals(PinStyleType.IOS_STYLE, config.getPinStyleType());
        assertEquals(SecurityType.UNDEFINED, config.getSecurityType());
        assertFalse(LockPreferences.isPinEnabled(app));
        assertEquals(1, lockStarts());
        assertTrue(LockSettings.getInstalledPackages(app).contains(app.getPackageName()));
        // The second launch uses the same stored config, so the count staying at 1 shows that it
        // did not start the service again.
        launch();
        assertEquals(1, lockStarts());
    }

    // The lock switch turns the lock screen off, the lock row turns it back on.
    @Test
    public void lockSwitchAndRow() {
        launch();
        // Clearing the records means the next started service can only come from the row click
        // below.
        shadowOf(app).clearStartedServices();
        RMSwitch s = v(R.id.settings_lockscreen_active_switch);
        assertTrue(s.isChecked());
        // The switch is clicked without idling, so the stored flag and the stop of the service
        // must happen at once.
        s.performClick();
        assertFalse(LockPreferences.isLockEnabled(app));
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.id.settings_lockscreen_active_layout);
        assertTrue(LockPreferences.isLockEnabled(app));
        assertTrue(s.isChecked());
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    // Switches, toggles and dialog choices are stored and read back after the activity is recreated.
    @Test
    public void settingsStoredAndReadBackAfterRecreate() {
        launch();
        ((RMSwitch) v(R.id.settings_enable_vibration_switch)).performClick();
        assertFalse(LockPreferences.isVibrationsEnabled(app));
        click(R.id.settings_enable_vibration);
        assertTrue(((RMSwitch) v(R.id.settings_enable_vibration_switch)).isChecked());
        // A third toggle leaves vibration off, which the recreated activity must show.
        click(R.id.settings_enable_vibration);
        assertFalse(on(R.id.settings_roundedcorners_indicator));
        click(R.id.settings_notifications_roundedcorners);
        assertTrue(on(R.id.settings_roundedcorners_indicator));
        assertEquals("Left", text(R.id.settings_unlock_direction_indicator));
        // One click moves the direction from its default "Left" to "Up".
        click(R.id.settings_unlock_direction);
        assertEquals("Up", text(R.id.settings_unlock_direction_indicator));
        // The time format dialog preselects index 1; picking index 0 below turns on 24-hour
        // format.
        assertEquals(1, dialog(R.id.settings_time_format_layout).getSelectedIndex());
        pick(R.id.settings_time_format_layout, 0);
        assertTrue(LockPreferences.is24HourFormat(app));
        // Notification style and font are not checked here; the recreated activity's dialogs must
        // preselect 2 and 4.
        pick(R.id.settings_change_notification_style_layout, 2);
        pick(R.id.settings_change_text_font_layout, 4);
        ((RMSwitch) v(R.id.settings_lockscreen_active_switch)).performClick();

        // recreate destroys this instance and builds a new one, so everything checked below is
        // read back from storage.
        c.recreate();
        a = c.get();
        ShadowLooper.idleMainLooper();
        assertFalse(((RMSwitch) v(R.id.settings_lockscreen_active_switch)).isChecked());
        assertFalse(((RMSwitch) v(R.id.settings_enable_vibration_switch)).isChecked());
        assertTrue(on(R.id.settings_roundedcorners_indicator));
        assertEquals("Up", text(R.id.settings_unlock_direction_indicator));
        assertEquals(0, dialog(R.id.settings_time_format_layout).getSelectedIndex());
        assertEquals(2, dialog(R.id.settings_change_notification_style_layout).getSelectedIndex());
        assertEquals(4, dialog(R.id.settings_change_text_font_layout).getSelectedIndex());
        // The default 7 is not returned, so the picked index 4 was stored as the clock font
        // itself.
        assertEquals(4, LockPreferences.getClockFont(app, 7));
    }

    // With an enrolled fingerprint the switch replaces the PIN and reads back after a restart.
    @Test
    public void fingerprintSwitchReplacesPinAndReadsBack() {
        // Permission, detected hardware, one enrolled fingerprint and a secure keyguard are all
        // set up before launch, so the fingerprint row is shown.
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        launch();
        // The PIN is saved after launch, so pause and resume are needed for the activity to read
        // it again.
        LockSettings.savePinConfig(app, PinConfig.createForPin("1234", PinStyleType.IOS_STYLE));
        c.pause().resume();
        assertTrue(((RMSwitch) v(R.id.settings_enable_pin_switch)).isChecked());
        assertEquals(View.VISIBLE, v(R.id.settings_enable_fingerprint).getVisibility());
        ((RMSwitch) v(R.id.settings_enable_fingerprint_switch)).performClick();
        // Turning fingerprint on replaces the PIN: the stored security type goes back to
        // UNDEFINED.
        assertEquals(SecurityType.UNDEFINED, LockSettings.getPinConfig(app).getSecurityType());

        c.recreate();
        a = c.get();
        ShadowLooper.idleMainLooper();
        assertTrue(((RMSwitch) v(R.id.settings_enable_fingerprint_switch)).isChecked());
        assertFalse(((RMSwitch) v(R.id.settings_enable_pin_switch)).isChecked());
        ((RMSwitch) v(R.id.settings_enable_fingerprint_switch)).performClick();
        assertFalse(LockPreferences.isPinEnabled(app));
    }

    // Notification styles 3+ open the premium screen unless premium, then they are stored.
    @Test
    public void premiumNotificationStyles() {
        launch();
        // Style index 3 while not premium opens the billing screen, and the stored style keeps its
        // value 1.
        pick(R.id.settings_change_notification_style_layout, 3);
        assertEquals(InAppBilling.class.getName(), started());
        assertEquals(1, LockPreferences.getNotificationsStyle(app, 1));
        AppFlags.setPremium(app, true);
        pick(R.id.settings_change_notification_style_layout, 6);
        // Once premium, picking index 6 starts nothing and stores 6.
        assertNull(next());
        assertEquals(6, LockPreferences.getNotificationsStyle(app, 1));
    }

    // Change unlock text: OK with text stores, OK with empty keeps, Clear restores the default.
    @Test
    public void changeUnlockText() {
        launch();
        // null stands for pressing Clear without typing. Trace: "Hello" with OK stores it, "" with
        // OK keeps "Hello", and Clear restores the swipe_to_unlock string.
        String[] inputs = {"Hello", "", null};
        String[] expected = {"Hello", "Hello", app.getString(R.string.swipe_to_unlock)};
        for (int i = 0; i < 3; i++) {
            MaterialDialog d = dialog(R.id.settings_change_unlock_text);
            if (inputs[i] != null) d.getInputEditText().setText(inputs[i]);
            d.getActionButton(inputs[i] == null ? DialogAction.NEGATIVE : DialogAction.POSITIVE).performClick();
            assertEquals(expected[i], AppUtils.getUnlockText(app));
        }
    }

    // Wallpaper dialog: premium/standard wallpapers, and a gallery pick cropped into the stored wallpaper and the rate dialog.
    @Test
    public void wallpaperChoicesAndGalleryCrop() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        // Wallpaper items 0 and 1 open the preloaded wallpaper screen with the premium and
        // standard resource in the extra "wallpaper.resource"; item 2 opens the gallery.
        WallpaperResource[] kinds = {WallpaperResource.PREMIUM, WallpaperResource.STANDARD};
        for (int i = 0; i < 2; i++) {
            pick(R.id.settings_change_wallpaper_layout, i);
            Intent in = next();
            assertEquals(PreloadedWallpapersActivity.class.getName(), in.getComponent().getClassName());
            assertEquals(kinds[i], in.getSerializableExtra("wallpaper.resource"));
        }
        pick(R.id.settings_change_wallpaper_layout, 2);
        Intent pickIntent = next();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        File png = tmp.newFile("w.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 64x96 PNG gives the crop activity an image it can decode.
            Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Sends the file back as the gallery pick, which leads the activity to start the crop
        // screen.
        shadowOf(a).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent crop = next();
        // Runs the crop activity itself to get its real result code and intent, then passes them
        // back as the answer to the crop request.
        UCropActivity u = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(a).receiveResult(crop, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(LockSettings.getWallpaperUrl(app).endsWith("/ioslock/wallpaper"));
        // The blurred copy must exist on disk and not be empty.
        assertTrue(new File(Uri.parse(LockSettings.getBlurredWallpaperUrl(app)).getPath()).length() > 0);
        // After the crop a rate dialog is shown; its rate button sets the rated flag and opens the
        // market details link for this package.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_dialog_button_rate).performClick();
        assertTrue(AppFlags.isRated(app));
        assertEquals("market://details?id=" + app.getPackageName(), next().getDataString());
    }

    // Music/notifications rows open listener access when off, then the screens; disable-system-lock row.
    @Test
    public void musicNotificationsAndSystemLockRows() {
        launch();
        // Without listener access both the music and notification rows open the notification
        // listener settings.
        String access = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
        click(R.id.settings_music_layout);
        assertEquals(access, started());
        click(R.id.settings_notifications_layout);
        assertEquals(access, started());
        click(R.id.settings_disable_system_lock_screen);
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, started());
        // Writing MusicService's component into this secure setting grants listener access; a
        // fresh launch is needed for the activity to read it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MusicService.class).flattenToString());
        launch();
        assertTrue(on(R.id.settings_notifications_indicator) && on(R.id.settings_music_indicator));
        click(R.id.settings_notifications_layout);
        assertEquals(NotificationSettingsActivity.class.getName(), started());
        click(R.id.settings_music_layout);
        // With access, the music row shows a toast and starts nothing.
        assertEquals("Music Player is on", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    // Remote config rows are shown from fetched values, hidden when empty or naming this app.
    @Test
    public void remoteConfigFeatureRows() throws Exception {
        File f = tmp.newFile("rc.properties");
        // option1 names another package, option2 names this app's own package and option3 has
        // empty text, so only option1 may be shown.
        Files.writeString(f.toPath(), "option1txt=Other\noption1url=com.other.app\noption2txt=Self\noption2url="
                + app.getPackageName() + "\noption3txt=\noption3url=com.x\n");
        System.setProperty("remoteconfig.file", f.getPath());
        launch();
        assertEquals(View.VISIBLE, v(R.id.settings_features_menu).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.settings_features_option1).getVisibility());
        assertEquals("Other", text(R.id.settings_features_option1txt));
        assertEquals(View.GONE, v(R.id.settings_features_option2).getVisibility());
        assertEquals(View.GONE, v(R.id.settings_features_option3).getVisibility());
        click(R.id.settings_features_option1);
        // The check uses startsWith, so the link may carry more after the package id.
        assertTrue(next().getDataString().startsWith("market://details?id=com.other.app"));
    }

    // Back opens the rate screen until rated, and finishes in both cases.
    @Test
    public void backOpensRateUntilRated() {
        launch();
        // Back is consumed: it returns true, opens RateActivity and finishes.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(RateActivity.class.getName(), started());
        assertTrue(a.isFinishing());
        // A fresh launch after the rated flag is set must finish without starting any screen.
        AppFlags.setRated(app, true);
        launch();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(next());
        assertTrue(a.isFinishing());
    }
}

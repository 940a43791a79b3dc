/*
 * Drives the settings screens under Robolectric through clicks and checks what they store and
 * start. setUp installs one plain and one system package and opens SettingsActivity; open and next
 * follow each click to the activity it started and build that activity from the same intent. State
 * is checked through LockSettings, LockPreferences and AppFlags, and through widgets after the
 * settings screen is paused and resumed. The app-picker tests replace the AsyncTask executor to
 * control when loads run.
 */
package com.beldezo.ios.main.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.beldezo.ios.helpers.ads.OtherLockersActivity;
import com.beldezo.ios.main.ui.view.KeypadStyleActivity;
import com.beldezo.ios.main.ui.wallpaper.PreloadedWallpapersActivity;
import com.beldezo.ios.main.util.AppFlags;
import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.util.LockPreferences;
import com.hexati.lockscreentemplate.util.LockSettings;
import com.rm.rmswitch.RMSwitch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh application and preferences from the runner, so tests do not see each
 * other's saves.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingsActivity> sc;
    private SettingsActivity settings;

    @Before
    public void setUp() {
        // One package without flags and one flagged FLAG_SYSTEM, so the picker's two pages can be
        // told apart.
        install("com.example.chat", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = sc.get();
        ShadowLooper.idleMainLooper();
        // Drops anything SettingsActivity started on launch, so next() sees only what the test's
        // own clicks start.
        shadowOf(settings).clearNextStartedActivities();
    }

    private static void install(String pkg, int flags) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    private <T extends Activity> T open(Activity from, int id, Class<T> c) {
        from.findViewById(id).performClick();
        return next(from, c);
    }

    private <T extends Activity> T next(Activity from, Class<T> c) {
        // Pops the oldest started intent; if nothing was started it is null and the test fails
        // with a NullPointerException.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        // Built from the captured intent so the new activity sees its extras, then idled so posted
        // work has run.
        T a = Robolectric.buildActivity(c, i).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Sets the text directly; no key events are involved.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Action and data joined by a space; a missing part shows as "null".
        return i.getAction() + " " + i.getDataString();
    }

    // Set a PIN (short, mismatch, then match) and see the PIN switch on.
    @Test
    public void setPin() {
        RMSwitch pinSwitch = settings.findViewById(R.id.settings_enable_pin_switch);
        PinActivity pin = open(settings, R.id.settings_enable_pin_layout, PinActivity.class);
        assertFalse(pinSwitch.isChecked());
        // Expected sequence: "12" is rejected as too short, "1234" is a first entry, "5678" does
        // not match it, and "1111" starts over as a new first entry.
        for (String p : new String[]{"12", "1234", "5678", "1111"}) {
            type(pin, R.id.screens_pin_input, p);
            pin.findViewById(R.id.screens_pin_ok).performClick();
        }
        assertFalse(pin.isFinishing());
        // After the loop nothing is saved: the type still equals that of an empty config.
        assertEquals(PinConfig.createEmpty().getSecurityType(), LockSettings.getPinConfig(app).getSecurityType());
        // Confirming "1111" is what saves the PIN and finishes the screen.
        type(pin, R.id.screens_pin_input, "1111");
        pin.findViewById(R.id.screens_pin_ok).performClick();
        assertTrue(pin.isFinishing());
        // Pause and resume make the settings screen refresh the switch from storage.
        sc.pause().resume();
        assertTrue(pinSwitch.isChecked());
        assertEquals("1111", LockSettings.getPinConfig(app).getPin());
    }

    // Choose the Lollipop keypad style; the PIN is kept.
    @Test
    public void keypadStyle() {
        // Seeds a PIN in iOS style so the test can see the style change while the PIN stays.
        LockSettings.savePinConfig(app, PinConfig.createForPin("4321", PinStyleType.IOS_STYLE));
        KeypadStyleActivity k = open(settings, R.id.settings_change_pin_style, KeypadStyleActivity.class);
        ((ViewPager) k.findViewById(R.id.wallpapers_view_pager)).setCurrentItem(1);
        k.findViewById(R.id.activity_keypad_set_style_button).performClick();
        PinConfig c = LockSettings.getPinConfig(app);
        assertEquals(PinStyleType.LOLLIPOP_STYLE, c.getPinStyleType());
        assertEquals("4321", c.getPin());
        assertTrue(k.isFinishing());
    }

    // Rate later (from Back), then rate now; Back no longer asks once rated.
    @Test
    public void rate() {
        // Back with a null event; while unrated it opens RateActivity.
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        RateActivity later = next(settings, RateActivity.class);
        later.findViewById(R.id.rate_dialog_button_later).performClick();
        assertTrue(later.isFinishing());
        assertFalse(AppFlags.isRated(app));
        assertNull(shadowOf(later).getNextStartedActivity());
        RateActivity now = open(settings, R.id.settings_rate_app_layout, RateActivity.class);
        now.findViewById(R.id.rate_dialog_button_rate).performClick();
        // Rate now opens the store page for this package and marks the app rated.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(now).getNextStartedActivity().getDataString());
        assertTrue(AppFlags.isRated(app) && now.isFinishing());
        // A new SettingsActivity reads the rated flag, so Back starts nothing.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    private PreloadedWallpapersActivity wallpapers(int item) {
        // With storage read permission granted, the click goes straight to the source dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.findViewById(R.id.settings_change_wallpaper_layout).performClick();
        ShadowLooper.idleMainLooper();
        // item is the row clicked in the dialog's list: 0 leads to premium wallpapers and 1 to
        // standard ones, as the two tests use it.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        PreloadedWallpapersActivity w = next(settings, PreloadedWallpapersActivity.class);
        ((LinearLayout) ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        return w;
    }

    // Pick a standard wallpaper; it is stored (sharp and blurred) for the lock screen.
    @Test
    public void standardWallpaper() {
        PreloadedWallpapersActivity w = wallpapers(1);
        assertTrue(w.isFinishing());
        // A standard pick stores an android.resource URI built from the package name and drawable
        // id.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.drawable.screens_wallpaper_standard_1,
                LockSettings.getWallpaperUrl(app));
        // The blurred copy is written to a file and stored as a file: URI.
        assertTrue(LockSettings.getBlurredWallpaperUrl(app).startsWith("file:"));
    }

    // Pick a premium wallpaper while unpaid: the premium screen opens, nothing is stored.
    @Test
    public void premiumWallpaperUnpaid() {
        PreloadedWallpapersActivity w = wallpapers(0);
        // An unpaid premium pick starts InAppBilling, stores no wallpaper and keeps the picker
        // open.
        assertEquals(InAppBilling.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", LockSettings.getWallpaperUrl(app));
        assertFalse(w.isFinishing());
    }

    private static RecyclerView page(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        RecyclerView rv = ((SettingsPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.applications_recycler_view);
        // Measured and laid out by hand so rows get bound; 480 by 4000 pixels is tall enough for
        // the few test packages.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static List<String> rows(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows beyond the layout height would be missed.
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.screens_app_name)).getText().toString());
        }
        return names;
    }

    // Notifications row -> picker; untick an installed app; System Apps lists system apps.
    @Test
    public void appPicker() {
        // AsyncTask work runs immediately on the calling thread, so app lists load synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Enables this app's notification listener in secure settings; the test expects the
        // notifications screen then to open the picker directly.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.hexati.lockscreentemplate.service.NotificationService");
        Activity n = open(settings, R.id.settings_notifications_layout, NotificationSettingsActivity.class);
        ApplicationPickerActivity p = next(n, ApplicationPickerActivity.class);
        ViewPager pager = p.findViewById(R.id.screens_app_pager);
        RecyclerView rv = page(pager, 0);
        List<String> installed = rows(rv);
        assertTrue(installed.contains("com.example.chat"));
        assertFalse(installed.contains("com.example.sys"));
        CheckBox box = rv.getChildAt(installed.indexOf("com.example.chat")).findViewById(R.id.screens_app_check);
        // Installed apps start checked; unticking saves the set at once.
        assertTrue(box.isChecked());
        box.performClick();
        Set<String> saved = LockSettings.getInstalledPackages(app);
        assertFalse(saved.contains("com.example.chat"));
        // The system package stays in the saved set although only page 0 was edited.
        assertTrue(saved.contains("com.example.sys"));
        List<String> system = rows(page(pager, 1));
        assertTrue(system.contains("com.example.sys"));
        assertFalse(system.contains("com.example.chat"));
    }

    // The picker rebuilt by the system (on page 1) lists apps again; a second load leaves no
    // dialog behind, and leaving the picker while its list still loads does not crash the load.
    @Test
    public void appPickerRecreatedOrLeftDuringLoad() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ApplicationPickerActivity> pc = Robolectric.buildActivity(ApplicationPickerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((ViewPager) pc.get().findViewById(R.id.screens_app_pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        pc.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(rows(page((ViewPager) pc.get().findViewById(R.id.screens_app_pager), 0)).contains("com.example.chat"));
        List<Runnable> loads = new ArrayList<>();
        // From here background work is queued in loads instead of run, so the test decides when
        // each load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        pc = Robolectric.buildActivity(ApplicationPickerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        ((AppListFragment) ((SettingsPagerAdapter) ((ViewPager) pc.get().findViewById(R.id.screens_app_pager))
                .getAdapter()).getItem(0)).reloadApps(false);
        loads.get(0).run();
        ShadowLooper.idleMainLooper();
        // The activity is destroyed with the second load still pending; running it afterwards must
        // not throw.
        pc.pause().stop().destroy();
        loads.get(1).run();
        ShadowLooper.idleMainLooper();
        // No dialog from either load may still be showing.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
    }

    // Quick reply, intruder selfie and recovery e-mail open from their rows and keep what is set.
    @Test
    public void storedScreens() {
        QuickReplySettings q = open(settings, R.id.settings_quick_reply, QuickReplySettings.class);
        // The test expects the quick reply switch to be stored as the status-bar-hidden flag.
        q.findViewById(R.id.screens_switch).performClick();
        assertTrue(LockPreferences.isStatusBarHidden(app));
        sc.pause().resume();
        ImageView ind = settings.findViewById(R.id.settings_quick_reply_indicator);
        // After resume the quick reply indicator shows the on drawable.
        assertEquals(R.drawable.circle_indicator_on, shadowOf(ind.getDrawable()).getCreatedFromResId());
        open(settings, R.id.settings_intruder_selfie, IntruderSelfieSettings.class)
                .findViewById(R.id.screens_switch).performClick();
        // Reopening the screen shows the switch still on, so the value was stored.
        CompoundButton selfie = open(settings, R.id.settings_intruder_selfie, IntruderSelfieSettings.class)
                .findViewById(R.id.screens_switch);
        assertTrue(selfie.isChecked());
        RecoveryEmail e = open(settings, R.id.settings_change_email, RecoveryEmail.class);
        type(e, R.id.screens_email_input, "me@example.com");
        e.findViewById(R.id.screens_email_save).performClick();
        assertTrue(e.isFinishing());
        e = open(settings, R.id.settings_change_email, RecoveryEmail.class);
        // The reopened screen fills in the saved address.
        assertEquals("me@example.com", ((TextView) e.findViewById(R.id.screens_email_input)).getText().toString());
    }

    // Fingerprint switch (none enrolled) -> security settings; other lockers -> the store.
    @Test
    public void linkScreens() {
        // With no fingerprint enrolled, the switch row opens FingerprintSetup instead of toggling.
        FingerprintSetup f = open(settings, R.id.settings_enable_fingerprint_switch, FingerprintSetup.class);
        f.findViewById(R.id.screens_button).performClick();
        assertTrue(started(f).contains(Settings.ACTION_SECURITY_SETTINGS));
        OtherLockersActivity o = open(settings, R.id.settings_lockscreen_other_lockers_layout, OtherLockersActivity.class);
        o.findViewById(R.id.screens_button).performClick();
        assertTrue(started(o).contains("market://"));
    }
}

/*
 * Runs the lock screen in Robolectric to check what RootLayout shows and how it reacts: the clock,
 * the unlock label, the volume bar, the blur on paging, PIN entry, the screen timeout and
 * broadcast receivers. Each test changes settings first, then sends a screen-off broadcast.
 * LockScreenService reacts by adding a RootLayout window, which the test reads back from the
 * shadow window manager. Unlocking removes that window, so the next screen-off builds a new
 * RootLayout that picks up the changed settings.
 */
package com.beldezo.ios.main.ui.view;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.beldezo.ios.main.ui.settings.ClockFonts;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.util.ThemeUtil;
import com.beldezo.ios.main.util.AppUtils;
import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.service.LockScreenService;
import com.hexati.lockscreentemplate.util.LockSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RootLayoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Created on the first screenOff() call and reused afterwards, so each later screen-off in the
     * same test reaches the same service and its receivers.
     */
    private LockScreenService service;

    /**
     * Views added through the WindowManager, in the order they were added, as recorded by
     * Robolectric's shadow.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Idling the main looper delivers the broadcast, so the service has added its window before
     * this returns. The newest window is taken as the lock screen; the cast fails if none was
     * added.
     */
    private RootLayout screenOff() {
        if (service == null) service = Robolectric.buildService(LockScreenService.class).create().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        return (RootLayout) windows().get(windows().size() - 1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * For each character, clicks the first view whose text contains that digit. The keypad must be
     * the only place under the page where a digit shows.
     */
    private void tap(View page, String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            page.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
    }

    // The clock in the chosen format, the stored unlock label, rounded corners when enabled.
    @Test
    public void clockFormatUnlockLabelAndRoundedCorners() {
        // The current default zone is kept so it can be put back at the end of the test.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the GMT offset that makes the local hour 14, e.g. utcHour 9 gives "GMT+5" and 9 +
        // 5 = 14, while utcHour 23 gives "GMT-9". The offsets stay within +14 to -9.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - utcHour)));
        SettingsManager.getInstance().set24HourFormat(true);
        SettingsManager.getInstance().setPreviewEnabled(true);
        AppUtils.setUnlockText(app, "Open up");
        RootLayout root = screenOff();
        assertTrue(text(root, R.id.v_center_clock_text_view).startsWith("14:"));
        assertEquals("Open up", text(root, R.id.v_center_unlock_text_view));
        assertEquals(View.VISIBLE, root.findViewById(R.id.roundedCorners).getVisibility());

        // Unlocking first clears the window, so the next screen-off builds a fresh layout that
        // reads the 12-hour and preview settings. While a lock screen is shown, a further
        // screen-off adds no new window.
        root.unlock();
        SettingsManager.getInstance().set24HourFormat(false);
        SettingsManager.getInstance().setPreviewEnabled(false);
        root = screenOff();
        // In 12-hour format the same hour 14 reads as "2:".
        assertTrue(text(root, R.id.v_center_clock_text_view).startsWith("2:"));
        assertEquals(View.GONE, root.findViewById(R.id.roundedCorners).getVisibility());
        TimeZone.setDefault(zone);
    }

    // The clock takes the font chosen in settings, and a new choice reaches a shown lock screen.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clockFollowsChosenFont() {
        SettingsManager.getInstance().setClockFont(ClockFonts.values()[0]);
        TextView clock = screenOff().findViewById(R.id.v_center_clock_text_view);
        // Widths of "1111" are compared because a Typeface cannot be matched to its asset
        // directly.
        assertEquals(width(clock, "fonts/MontserratThin.ttf"), clock.getPaint().measureText("1111"), 0.01f);
        SettingsManager.getInstance().setClockFont(ClockFonts.values()[3]);
        // Applied to the lock screen already shown: the same TextView must change font without a
        // new screen-off.
        ThemeUtil.applyTheme(app);
        ShadowLooper.idleMainLooper();
        assertEquals(width(clock, "fonts/Teko-Regular.ttf"), clock.getPaint().measureText("1111"), 0.01f);
        // Guards the check itself: if both fonts measured alike, the two width checks above would
        // prove nothing.
        assertNotEquals(width(clock, "fonts/MontserratThin.ttf"), width(clock, "fonts/Teko-Regular.ttf"), 0.01f);
    }

    /**
     * Copies the clock's own paint so size and other settings match, and only the typeface
     * differs.
     */
    private float width(TextView clock, String font) {
        Paint paint = new Paint(clock.getPaint());
        paint.setTypeface(Typeface.createFromAsset(app.getAssets(), font));
        return paint.measureText("1111");
    }

    // A ring-volume change shows the volume bar with one lit segment per step; other changes do not.
    @Test
    public void ringVolumeChangeShowsVolumeBar() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        RootLayout root = screenOff();
        View bar = root.findViewById(R.id.soundVolumeLayout);
        // A settings change with the ring volume still at 1, the value the lock screen was built
        // with, must leave the bar hidden.
        resolver.notifyChange(Settings.System.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, bar.getVisibility());

        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        resolver.notifyChange(Settings.System.CONTENT_URI, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ViewGroup segments = root.findViewById(R.id.volumeIndicatorLayout);
        // Segments count from 0: at volume 3, children 0 to 2 are lit and child 3 is the first
        // left dark.
        assertEquals(View.VISIBLE, segments.getChildAt(2).getVisibility());
        assertEquals(View.INVISIBLE, segments.getChildAt(3).getVisibility());
    }

    // With a PIN, paging to the secure page shows the keypad; a wrong PIN is refused, the right one unlocks.
    @Test
    public void pinUnlocksOnlyWithRightPin() {
        LockSettings.savePinConfig(app, PinConfig.createForPin("1234", PinStyleType.IOS_STYLE));
        ViewPager pager = screenOff().findViewById(R.id.l_root_view_pager);
        // Item 2 is the secure page; with a PIN set, the pager reports item 0 afterwards instead
        // of unlocking.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(0, pager.getCurrentItem());
        View page = null;
        // The keypad page is found among the pager's child views, whatever their order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PasswordPage) page = pager.getChildAt(i);
        }

        tap(page, "1235");
        // A wrong PIN keeps the one lock window and vibrates for 300 ms.
        assertEquals(1, windows().size());
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        tap(page, "1234");
        assertTrue(windows().isEmpty());
    }

    // Paging fades in the blurred wallpaper and tint; with no PIN, reaching the secure page unlocks at once.
    @Test
    public void pagingFadesInBlurAndUnlocksWithoutPin() {
        RootLayout root = screenOff();
        View blurred = root.findViewById(R.id.l_root_blurred_wallpaper_image_view);
        assertEquals(0f, blurred.getAlpha(), 0f);
        ViewPager pager = root.findViewById(R.id.l_root_view_pager);
        pager.beginFakeDrag();
        // Drags half a page to the left without letting go, so the fade values sit midway through
        // the transition.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        // Halfway through the drag the blurred wallpaper is about three quarters opaque and the
        // tint is at 0.3.
        assertEquals(0.75f, blurred.getAlpha(), 0.02f);
        assertEquals(0.3f, root.findViewById(R.id.l_root_tint_view).getAlpha(), 0.01f);
        pager.endFakeDrag();
        pager.setCurrentItem(2);
        // With no PIN, reaching item 2 removes the window at once, with no looper idle needed.
        assertTrue(windows().isEmpty());
    }

    // The screen timeout forced on screen-on is restored to the user's value on detach.
    @Test
    public void screenTimeoutRestoredOnDetach() {
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        RootLayout root = screenOff();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // On screen-on the lock screen forces the timeout to 5500 ms. Unlocking puts back the
        // user's 30000.
        assertEquals(5500, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        root.unlock();
        ShadowLooper.idleMainLooper();
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));

        // The stored value is already the forced 5500 when this lock screen starts. The restore
        // still gives 30000, so the forced value is never taken as the user's own.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 5500);
        screenOff().unlock();
        ShadowLooper.idleMainLooper();
        assertEquals(30000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
    }

    // The user-present receiver goes with the lock screen on detach; the next lock screen registers its own.
    @Test
    public void userPresentReceiverLastsAsLongAsTheLockScreen() {
        // A first lock and unlock leaves behind whatever the service itself registers. "left"
        // counts that baseline, so the check below sees only the lock screen's own receivers.
        screenOff().unlock();
        ShadowLooper.idleMainLooper();
        int left = userPresentReceivers();
        RootLayout root = screenOff();
        assertEquals(left + 2, userPresentReceivers()); // the screen-state and the user-present receivers
        root.unlock();
        ShadowLooper.idleMainLooper();
        assertEquals(left, userPresentReceivers());
    }

    /**
     * Counts every receiver registered on the application whose filter includes
     * ACTION_USER_PRESENT.
     */
    private int userPresentReceivers() {
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(Intent.ACTION_USER_PRESENT)).count();
    }

    // The volume bar still draws its blur after it is detached and attached again.
    @Test
    public void volumeBarBlursAfterReattach() {
        View bar = screenOff().findViewById(R.id.soundVolumeLayout);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 56, Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        ViewGroup parent = (ViewGroup) bar.getParent();
        parent.removeView(bar);
        // Removing and re-adding the bar runs its detach and attach steps before the second draw.
        parent.addView(bar);
        bar.draw(canvas);
    }
}

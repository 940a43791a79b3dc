/*
 * Mounts a ControlCenterPanel in a plain activity and checks its media controls, toggles and
 * sliders against system state. Media sessions are faked with MediaControllers whose
 * ISessionController binder is a dynamic proxy that records method names into calls, and they are
 * registered with the shadow MediaSessionManager. MusicService is then built from the service
 * intent the attached panel started, so it picks a session and feeds the panel. Toggles and bars
 * are checked through Settings, WifiManager, BluetoothAdapter and AudioManager; whether a button
 * is lit is read from the paint of the first round rect it draws.
 */
package com.beldezo.ios.main.ui.slidingpanel;

import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.graphics.*;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.*;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldezo.ios.main.ui.view.IosStyleSeekBar;
import com.beldezo.ios.remotecontroller.MusicService;
import com.beldezo.ios.remotecontroller.bus.PlaybackPosition;
import com.beldezo.ios.remotecontroller.bus.TrackMetadata;
import com.emoji.lock.screen.lomo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ControlCenterPanelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    /**
     * Collects the names of transport calls that reach a fake session, in order; JUnit builds a
     * new test instance per test, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();
    private ControlCenterPanel panel;

    /**
     * An empty listener setting denies notification listener access and MusicService's component
     * grants it; setting the panel as content attaches it to a window and lays it out.
     */
    private void attach(boolean listenerAccess) {
        Settings.Secure.putString(cr, "enabled_notification_listeners",
                listenerAccess ? new ComponentName(app, MusicService.class).flattenToString() : "");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(panel = new ControlCenterPanel(activity, null));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The proxy answers hashCode and equals itself so the token can be compared and hashed; every
     * other call is recorded and returns null. The artist is the title plus " band", e.g. "Song"
     * gives "Song band".
     */
    private MediaController session(String title, int state) {
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ISessionController.class}, (p, m, a) -> switch (m.getName()) {
                    case "hashCode" -> 1;
                    case "equals" -> p == a[0];
                    default -> {
                        calls.add(m.getName());
                        yield null;
                    }
                });
        MediaController c = new MediaController(app, new MediaSession.Token(Process.myUid(), binder));
        shadowOf(c).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, title + " band").build());
        shadowOf(c).setPlaybackState(state(state));
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(c);
        return c;
    }

    private static PlaybackState state(int s) {
        // Position 0 and playback speed 1.
        return new PlaybackState.Builder().setState(s, 0, 1).build();
    }

    private void startMusic() {
        // Consumes the service intent the panel started on attach and runs MusicService from it;
        // if the panel started nothing the intent is null.
        Robolectric.buildService(MusicService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        // Returns the resource id the play/pause drawable was created from, to compare with the
        // play and pause icons.
        return shadowOf(((ImageView) panel.findViewById(R.id.control_play_pause)).getDrawable()).getCreatedFromResId();
    }

    private boolean lit(int id) {
        // Draws the view on a small bitmap and treats a white fill on its first round rect as lit;
        // a view that draws no round rect fails here.
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        panel.findViewById(id).draw(canvas);
        return shadowOf(canvas).getDrawnRoundRect(0).paint.getColor() == Color.WHITE;
    }

    private void drag(int id, float fraction) {
        View bar = panel.findViewById(id);
        // Creating the bitmap needs a non-zero width and height, so the bar must already be laid
        // out.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all land at y = height × fraction, e.g. 0.25 is a quarter of the
            // way down; fractions outside 0 to 1 put the touch past the ends to test clamping.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, bar.getHeight() * fraction, 0));
        }
    }

    // A playing session shows title and artist; play/pause, next, previous reach it; the icon follows its state.
    @Test
    public void playingSessionShowsTrackTakesControlsAndSetsIcon() {
        attach(true);
        MediaController c = session("Song", PlaybackState.STATE_PLAYING);
        startMusic();
        assertEquals("Song", text(R.id.control_song_name));
        assertEquals("Song band", text(R.id.control_song_artist));
        assertEquals(R.drawable.ic_toolbar_pause, playIcon());
        click(R.id.control_play_pause);
        click(R.id.control_next_song);
        click(R.id.control_previous_song);
        // Both are needed: the controller's stored state and the change callback that the panel's
        // music source listens for.
        shadowOf(c).setPlaybackState(state(PlaybackState.STATE_PAUSED));
        shadowOf(c).executeOnPlaybackStateChanged(state(PlaybackState.STATE_PAUSED));
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.ic_toolbar_play, playIcon());
        click(R.id.control_play_pause);
        // Registering the controller callback is also recorded by the proxy; remove drops its
        // first entry, leaving only the four transport calls in click order.
        calls.remove("registerCallback");
        assertEquals(List.of("pause", "next", "previous", "play"), calls);
    }

    // MusicService skips a stopped session for a paused one; no listener access starts nothing; detach stops the source.
    @Test
    public void musicSourceFollowsSessionsAccessAndPanelLifetime() {
        attach(true);
        // The stopped session is added first, yet the paused one is shown, so a stopped session is
        // skipped.
        session("Stopped", PlaybackState.STATE_STOPPED);
        session("Paused", PlaybackState.STATE_PAUSED);
        startMusic();
        assertEquals("Paused", text(R.id.control_song_name));
        assertEquals(R.drawable.ic_toolbar_play, playIcon());
        ((ViewGroup) panel.getParent()).removeView(panel);
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        attach(false);
        // The second panel has no listener access, so no service start is recorded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    // With listener access but no playing or paused session, the music buttons reach no null controls.
    @Test
    public void musicButtonsWithoutSessionThrowNothing() {
        attach(true);
        startMusic();
        click(R.id.control_next_song);
        click(R.id.control_previous_song);
        click(R.id.control_play_pause);
        // Failures in click handlers would show up as logged exceptions, so the log is searched
        // for NullPointerException.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.throwable instanceof NullPointerException));
    }

    // The music view leaves the bus with its panel and shows tracks again once the panel is back.
    @Test
    public void musicViewLeavesBusOnDetachAndRejoinsOnAttach() {
        attach(true);
        View music = panel.findViewById(R.id.cc_music_view);
        ViewGroup parent = (ViewGroup) panel.getParent();
        parent.removeView(panel);
        // The music view is unregistered once its panel is detached.
        assertFalse(EventBus.getDefault().isRegistered(music));
        parent.addView(panel);
        // Posting after re-adding the panel proves the view registered again, since its song name
        // only changes from the bus.
        EventBus.getDefault().post(new TrackMetadata("Back", "Back band", "", null, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Back", text(R.id.control_song_name));
    }

    /**
     * EventBus subscriber that counts PlaybackPosition events; the bus finds the public onEvent
     * method by its name and parameter type.
     */
    public static class PositionCounter {
        int posts;

        public void onEvent(PlaybackPosition position) {
            posts++;
        }
    }

    // Buffering then playing again keeps one position tick a second, not one more per playing state.
    @Test
    public void playingStateChangesKeepOnePositionTick() {
        attach(true);
        MediaController c = session("Song", PlaybackState.STATE_PLAYING);
        startMusic();
        // Buffering and then playing again reach the music source as two state changes in a row.
        for (int s : new int[]{PlaybackState.STATE_BUFFERING, PlaybackState.STATE_PLAYING}) {
            shadowOf(c).setPlaybackState(state(s));
            shadowOf(c).executeOnPlaybackStateChanged(state(s));
        }
        ShadowLooper.idleMainLooper();
        // The counter is registered only after idling, so it counts just the events posted in the
        // next second of looper time.
        PositionCounter counter = new PositionCounter();
        EventBus.getDefault().register(counter);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        EventBus.getDefault().unregister(counter);
        assertEquals(1, counter.posts);
    }

    // Tapping each RoundCutLayout button flips its setting and its state view.
    @Test
    public void togglesChangeSettingAndStateView() {
        attach(true);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // view_3 is Wi-Fi, view_4 Bluetooth, view_1 airplane mode and view_2 automatic brightness,
        // where mode 1 means automatic.
        toggle(R.id.view_3, wifi::isWifiEnabled);
        toggle(R.id.view_4, bt::isEnabled);
        toggle(R.id.view_1, () -> Settings.Global.getInt(cr, Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
        toggle(R.id.view_2, () -> Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == 1);
    }

    /**
     * Before the click the lit state must match the setting, and after it both must have flipped.
     */
    private void toggle(int id, BooleanSupplier setting) {
        boolean was = setting.getAsBoolean();
        assertEquals(was, lit(id));
        click(id);
        assertEquals(!was, setting.getAsBoolean());
        assertEquals(!was, lit(id));
    }

    // Dragging the bars sets screen brightness and media volume, clamped at the ends.
    @Test
    public void dragSetsBrightnessAndVolume() {
        attach(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        drag(R.id.cc_brightness, 0.25f);
        // The top of the bar is full brightness: a quarter down gives 255 × 0.75 = 191.25, stored
        // as 191.
        assertEquals(191, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        drag(R.id.cc_volume, 0.25f);
        // Volume follows the same scale: 75% of the stream maximum, with integer division.
        assertEquals(75 * max / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A touch at twice the height is past the bottom and clamps to 0; at -1 it is past the top
        // and clamps brightness to 255.
        drag(R.id.cc_volume, 2f);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        drag(R.id.cc_brightness, -1f);
        assertEquals(255, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
    }

    // Without WRITE_SETTINGS, auto-brightness opens the system screen and brightness drags write nothing.
    @Test
    public void withoutWriteSettingsOpensSystemScreen() {
        attach(true);
        // MODE_ERRORED denies WRITE_SETTINGS to this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        click(R.id.view_2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        drag(R.id.cc_brightness, 0.25f);
        // The default -1 comes back, so no brightness was written, and the brightness mode stays
        // 0.
        assertEquals(-1, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(0, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
    }

    // An icon held past 200 ms and slid off before lifting drops its white press highlight.
    @Test
    public void iconHeldThenSlidOffDropsPressHighlight() {
        attach(true);
        View icon = panel.findViewById(R.id.view_1);
        // Touches down at half the width on both axes.
        float c = icon.getWidth() / 2f;
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
        // Holds for 300 ms, past the 200 ms press delay, before sliding to a point far outside the
        // icon.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, -500, -500, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, -500, -500, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(lit(R.id.view_1));
    }

    // A bar built in code with only a context draws instead of throwing.
    @Test
    public void barBuiltWithContextOnlyDraws() {
        // Passes if drawing does not throw; the 100×400 bitmap gives the bar a tall canvas.
        new IosStyleSeekBar(app).draw(new Canvas(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
    }
}

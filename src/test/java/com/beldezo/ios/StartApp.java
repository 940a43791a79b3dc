/*
 * Boots the app under Robolectric with native graphics on a 360x720 dp screen and saves two
 * screenshots. It launches SettingsActivity, creates and starts the first service the app started,
 * broadcasts screen-off, takes the last window added through WindowManager as the lock screen and
 * draws it after two seconds of looper time.
 */
package com.beldezo.ios;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import com.beldezo.ios.main.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric, its host here (not a test; surefire runs it only when named):
 * starts the Application, launches SettingsActivity as the launcher does, starts the service the
 * app asked for, turns the screen off and writes target/settings.png and target/lockscreen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs posted main-thread work so the settings window is laid out before drawing.
        ShadowLooper.idleMainLooper();
        save(settings.getWindow().getDecorView(), "settings.png");

        // Takes the oldest pending started-service intent; its class is loaded by name, so any
        // Service subclass works.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class), service)
                .create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The last view added through WindowManager is taken as the lock screen window.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
        View lockScreen = windows.get(windows.size() - 1);
        // Advances the clock two seconds so delayed posts and animations settle before capture.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        save(lockScreen, "lockscreen.png");
    }

    private static void save(View view, String name) throws Exception {
        // Uses the view's laid-out size; zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}

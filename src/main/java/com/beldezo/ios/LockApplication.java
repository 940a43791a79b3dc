/*
 * Initializes the settings manager at startup and then registers itself with the lock controller
 * as the lock screen config. When asked, it builds the lock screen's root view as a RootLayout
 * that holds this application.
 */
package com.beldezo.ios;

import android.app.Application;
import android.content.Context;

import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.beldezo.ios.main.ui.view.RootLayout;
import com.hexati.lockscreentemplate.callback.LockScreenConfig;
import com.hexati.lockscreentemplate.ui.view.BaseRootLayout;
import com.hexati.lockscreentemplate.util.LockController;

public class LockApplication extends Application implements LockScreenConfig {

    @Override
    public void onCreate() {
        super.onCreate();
        SettingsManager.initialize(this);
        LockController.getInstance().setLockScreenConfig(this);
    }

    @Override
    public BaseRootLayout createRootLayout(Context context) {
        return new RootLayout(context, this);
    }
}

/*
 * One process-wide LockController starts or stops LockScreenService and keeps the LockScreenConfig
 * in memory for later readers.
 */
package com.hexati.lockscreentemplate.util;

import android.content.Context;
import android.content.Intent;

import com.hexati.lockscreentemplate.callback.LockScreenConfig;
import com.hexati.lockscreentemplate.service.LockScreenService;

/**
 * Starts and stops LockScreenService and holds the application's LockScreenConfig.
 */
public class LockController {

    private static LockController instance;

    private LockScreenConfig lockScreenConfig;

    private LockController() {
    }

    /**
     * Created on the first call, then reused for the life of the process.
     */
    public static LockController getInstance() {
        if (instance == null) {
            instance = new LockController();
        }
        return instance;
    }

    public void enableLock(Context context) {
        // Starting an already running service creates no second instance; it receives another
        // start command.
        context.startService(new Intent(context, LockScreenService.class));
    }

    public void disableLock(Context context) {
        context.stopService(new Intent(context, LockScreenService.class));
    }

    public void setLockScreenConfig(LockScreenConfig lockScreenConfig) {
        this.lockScreenConfig = lockScreenConfig;
    }

    public LockScreenConfig getLockScreenConfig() {
        return lockScreenConfig;
    }
}

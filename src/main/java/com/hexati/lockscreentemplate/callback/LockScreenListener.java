package com.hexati.lockscreentemplate.callback;

import android.content.Intent;

/**
 * What the root layout asks of the component that shows it.
 */
public interface LockScreenListener {

    void onUnlock();

    void requestWakeLock();

    void launchIntent(Intent intent);
}

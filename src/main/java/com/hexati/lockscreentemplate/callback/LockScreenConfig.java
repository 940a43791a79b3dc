package com.hexati.lockscreentemplate.callback;

import android.content.Context;

import com.hexati.lockscreentemplate.ui.view.BaseRootLayout;

/**
 * Handed to the template by the application: builds the lock screen's root view.
 */
public interface LockScreenConfig {

    BaseRootLayout createRootLayout(Context context);
}

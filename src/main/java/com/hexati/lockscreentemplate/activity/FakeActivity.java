package com.hexati.lockscreentemplate.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by the lock screen; it finishes at once.
 */
public class FakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

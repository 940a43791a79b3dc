/*
 * Shows one switch tied to the LockPreferences flag for hiding the status bar. Its state is read
 * when the screen opens, and each toggle is saved right away.
 */
package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.util.LockPreferences;

/**
 * The one setting the quick reply row shows: whether the lock screen hides the status bar.
 */
public class QuickReplySettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_switch);
        Switch statusBarSwitch = findViewById(R.id.screens_switch);
        statusBarSwitch.setText(R.string.screens_hide_status_bar);
        // Set before the listener is attached, so the initial state isn't saved again as a change.
        statusBarSwitch.setChecked(LockPreferences.isStatusBarHidden(this));
        statusBarSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The value is saved on every toggle, with no confirm step.
        LockPreferences.setStatusBarHidden(this, isChecked);
    }
}

/*
 * Shows one switch that takes its first state from private preferences and writes each change
 * straight back, so the stored flag follows the switch.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.emoji.lock.screen.lomo.R;

/**
 * One stored on/off switch for the intruder selfie (SharedPreferences "intruder_selfie", key
 * "enabled", default off).
 */
public class IntruderSelfieSettings extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_switch);
        preferences = getSharedPreferences("intruder_selfie", Context.MODE_PRIVATE);
        Switch selfieSwitch = findViewById(R.id.screens_switch);
        selfieSwitch.setText(R.string.screens_intruder_selfie);
        // Set before the listener is attached, so loading the stored value doesn't write it back
        // as a change.
        selfieSwitch.setChecked(preferences.getBoolean("enabled", false));
        selfieSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putBoolean("enabled", isChecked).apply();
    }
}

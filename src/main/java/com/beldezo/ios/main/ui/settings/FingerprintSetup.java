package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;

/**
 * Shown when the fingerprint switch is turned on without an enrolled fingerprint: says so and
 * opens the system's security settings.
 */
public class FingerprintSetup extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_text_button);
        ((TextView) findViewById(R.id.screens_text)).setText(R.string.screens_no_fingerprint);
        TextView button = findViewById(R.id.screens_button);
        button.setText(R.string.screens_open_security_settings);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }
}

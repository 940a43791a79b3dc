/*
 * Shows the rate dialog layout as a full screen. Either button closes it. The rate button first
 * opens this app's store page and records that the app was rated.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.util.AppFlags;

/**
 * The rate prompt as a screen: rate opens the store page and marks the app rated; later closes.
 */
public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_rate_dialog);
        findViewById(R.id.rate_dialog_button_rate).setOnClickListener(this);
        findViewById(R.id.rate_dialog_button_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate_dialog_button_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            // Set as soon as the store page has been started, whether or not a rating follows; the
            // application context is used for the write.
            AppFlags.setRated(getApplicationContext(), true);
        }
        // Both buttons reach this, so later closes without changing any flag.
        finish();
    }
}

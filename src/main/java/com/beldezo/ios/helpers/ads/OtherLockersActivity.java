/*
 * Shows a text and one button on the shared text-and-button layout. The button opens the store's
 * search results for lock screens.
 */
package com.beldezo.ios.helpers.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;

/**
 * A link to other lock screens: opens the store's search for lock screens.
 */
public class OtherLockersActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_text_button);
        ((TextView) findViewById(R.id.screens_text)).setText(R.string.screens_other_lockers);
        TextView button = findViewById(R.id.screens_button);
        button.setText(R.string.screens_open_store);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The query is already URL-encoded: %20 is the space in "lock screen". The market: scheme
        // goes to whichever app handles store links.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=lock%20screen")));
    }
}

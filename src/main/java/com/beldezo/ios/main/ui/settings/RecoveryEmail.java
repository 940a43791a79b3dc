/*
 * Edits one stored text value. The field starts with the saved address, or empty if none is saved.
 * The save button stores whatever the field holds and closes the screen.
 */
package com.beldezo.ios.main.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.emoji.lock.screen.lomo.R;

/**
 * One stored recovery e-mail address (SharedPreferences "recovery_email", key "email"). Save
 * stores the field and closes.
 */
public class RecoveryEmail extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences preferences;
    private EditText emailInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_email);
        preferences = getSharedPreferences("recovery_email", Context.MODE_PRIVATE);
        emailInput = findViewById(R.id.screens_email_input);
        // The default is empty, so a first visit shows an empty field.
        emailInput.setText(preferences.getString("email", ""));
        findViewById(R.id.screens_email_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stored exactly as typed, with no format check; an empty field overwrites any earlier
        // address.
        preferences.edit().putString("email", emailInput.getText().toString()).apply();
        finish();
    }
}

package com.beldezo.ios.main.ui.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.util.LockSettings;

/**
 * Asks for a 4-digit PIN twice. When both entries match it is saved with the stored keypad style;
 * a mismatch starts again from the first entry.
 */
public class PinActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView prompt;
    private EditText input;
    // The first entry, or null while the first entry is being asked for.
    private String firstPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_pin);
        prompt = findViewById(R.id.screens_pin_prompt);
        input = findViewById(R.id.screens_pin_input);
        findViewById(R.id.screens_pin_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String pin = input.getText().toString();
        if (pin.length() != 4) {
            return;
        }
        input.setText("");
        if (firstPin == null) {
            firstPin = pin;
            prompt.setText(R.string.screens_pin_repeat);
        } else if (firstPin.equals(pin)) {
            LockSettings.savePinConfig(this, PinConfig.createForPin(pin, LockSettings.getPinConfig(this).getPinStyleType()));
            setResult(RESULT_OK);
            finish();
        } else {
            firstPin = null;
            prompt.setText(R.string.screens_pin_mismatch);
        }
    }
}

/*
 * Adds a keypad, built in code, under the v_password_page layout and turns taps into a four-digit
 * entry. Every key shares one listener that reads the key's own label as its digit. enterDigit
 * appends the digit, redraws the dots from the children of v_password_dots and, at PIN_LENGTH
 * digits, compares the entry with the PIN in LockSettings. The entry is cleared before unlocking
 * or vibrating, so every try starts empty.
 */
package com.beldezo.ios.main.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emoji.lock.screen.lomo.R;
import com.beldezo.ios.main.ui.settings.manager.SettingsManager;
import com.hexati.lockscreentemplate.domain.security.PinConfig;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;
import com.hexati.lockscreentemplate.domain.security.SecurityType;
import com.hexati.lockscreentemplate.util.LockSettings;

/**
 * The PIN page: four dots and a 0-9 keypad in the stored keypad style. The fourth digit checks
 * the entry: the stored PIN unlocks, anything else clears the entry (and vibrates when vibration
 * is on).
 */
@SuppressLint("ViewConstructor")
public class PasswordPage extends LinearLayout {

    /**
     * The entry is checked when it reaches this length; the number of dots comes from the layout's
     * children, not from this value.
     */
    private static final int PIN_LENGTH = 4;
    /**
     * Nulls become blank spacers, so 0 sits in the middle column of the last row.
     */
    private static final String[][] KEY_ROWS = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {null, "0", null}};

    private final RootLayout rootLayout;
    private final LinearLayout dotsLayout;
    /**
     * Never holds more than PIN_LENGTH digits, because reaching that length clears it.
     */
    private final StringBuilder entry = new StringBuilder();

    private final OnClickListener keyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The label text is the digit, so a key's text must stay exactly one digit.
            enterDigit(((TextView) v).getText().toString());
        }
    };

    public PasswordPage(Context context, RootLayout rootLayout) {
        super(context);
        this.rootLayout = rootLayout;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.v_password_page, this);

        dotsLayout = findViewById(R.id.v_password_dots);
        // The style is read once here; a keypad style changed later only shows on a newly built
        // page.
        buildKeypad((LinearLayout) findViewById(R.id.v_password_keypad),
                LockSettings.getPinConfig(context).getPinStyleType());
    }

    private void buildKeypad(LinearLayout keypad, PinStyleType style) {
        final float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp. At density 2.0 a key is 144 px with 16 px margins, so a row of three is
        // 3 * (144 + 32) = 528 px wide.
        final int keySize = (int) (72 * density);
        final int keyMargin = (int) (8 * density);

        for (String[] keys : KEY_ROWS) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (String digit : keys) {
                LayoutParams params = new LayoutParams(keySize, keySize);
                params.setMargins(keyMargin, keyMargin, keyMargin, keyMargin);
                if (digit == null) {
                    // The spacer takes the same size and margins as a key, so the columns stay
                    // aligned.
                    row.addView(new View(getContext()), params);
                    continue;
                }
                TextViewWithFont key = new TextViewWithFont(getContext());
                key.setText(digit);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.WHITE);
                // Only LOLLIPOP_STYLE gets the lollipop look; every other style gets the iOS
                // background and 28 sp text.
                if (style == PinStyleType.LOLLIPOP_STYLE) {
                    key.setBackgroundResource(R.drawable.lock_pin_key_lollipop);
                    key.setTextSize(32);
                } else {
                    key.setBackgroundResource(R.drawable.lock_pin_key_ios);
                    key.setTextSize(28);
                }
                key.setOnClickListener(keyListener);
                row.addView(key, params);
            }
            keypad.addView(row);
        }
    }

    /**
     * True when a PIN is stored (security type not UNDEFINED).
     */
    public boolean isPasswordEnabled() {
        return LockSettings.getPinConfig(getContext()).getSecurityType() != SecurityType.UNDEFINED;
    }

    private void enterDigit(String digit) {
        entry.append(digit);
        updateDots();
        // Fewer than four digits only updates the dots.
        if (entry.length() < PIN_LENGTH) return;

        PinConfig pinConfig = LockSettings.getPinConfig(getContext());
        // A plain string comparison, so a stored PIN whose length is not four never matches.
        boolean correct = entry.toString().equals(pinConfig.getPin());
        // Cleared before unlocking too, so the typed digits do not stay in the page after it
        // unlocks.
        reset();
        if (correct) {
            rootLayout.unlock();
        } else if (SettingsManager.getInstance().isVibrationsEnabled()) {
            ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
        }
    }

    private void updateDots() {
        // With entry "12" and four dot children, dots 0 and 1 are filled and dots 2 and 3 are
        // empty.
        for (int i = 0; i < dotsLayout.getChildCount(); i++) {
            dotsLayout.getChildAt(i).setBackgroundResource(
                    i < entry.length() ? R.drawable.lock_pin_dot_filled : R.drawable.lock_pin_dot_empty);
        }
    }

    /**
     * Clears the digits entered so far.
     */
    public void reset() {
        entry.setLength(0);
        updateDots();
    }
}

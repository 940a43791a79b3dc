package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

import com.emoji.lock.screen.lomo.R;
import com.hexati.lockscreentemplate.domain.security.PinStyleType;

/**
 * A placeholder picture of the keypad of one PinStyleType, for KeypadStyleActivity's pager.
 */
public class KeypadPreviewView extends AppCompatImageView {

    /**
     * The flag is taken as KeypadStyleActivity passes it; the placeholder is the same either way.
     */
    public KeypadPreviewView(Context context, PinStyleType styleType, boolean preview) {
        super(context);
        if (styleType == PinStyleType.LOLLIPOP_STYLE) {
            setImageResource(R.drawable.screens_keypad_lollipop);
        } else {
            setImageResource(R.drawable.screens_keypad_ios);
        }
    }

    /**
     * Kept for KeypadStyleActivity; the placeholder looks the same inside and outside it.
     */
    public void setStyleActivity(boolean styleActivity) {
    }
}

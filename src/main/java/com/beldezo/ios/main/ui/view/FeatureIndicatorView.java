/*
 * Shows a circular indicator lit for ON and unlit for OFF, with UNKNOWN drawn the same as OFF.
 */
package com.beldezo.ios.main.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.emoji.lock.screen.lomo.R;

public class FeatureIndicatorView extends AppCompatImageView {

    public FeatureIndicatorView(Context context) {
        super(context);
    }

    public FeatureIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null status throws when the switch reads it.
     */
    public void setStatus(FeatureStatus status) {
        switch (status) {
            case ON:
                setImageResource(R.drawable.circle_indicator_on);
                break;
            case OFF:
                setImageResource(R.drawable.circle_indicator_off);
                break;
            case UNKNOWN:
                setImageResource(R.drawable.circle_indicator_off);
                break;
        }
    }

    /**
     * There are three states, and only ON uses the lit drawable.
     */
    public enum FeatureStatus {
        ON, OFF, UNKNOWN
    }
}

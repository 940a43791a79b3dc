package com.beldezo.ios.res;

import com.emoji.lock.screen.lomo.R;

/**
 * Styleable arrays of res/values/attrs.xml. The views read them by index, in the order declared
 * there.
 */
public final class StyleableAttrs {

    public static final int[] PxBlurringView = R.styleable.PxBlurringView;

    public static final int[] ControlCenterAppIcon = R.styleable.ControlCenterAppIcon;

    public static final int[] IosStyleSeekBar = R.styleable.IosStyleSeekBar;

    private StyleableAttrs() {
    }
}

package com.beldezo.ios;

import com.emoji.lock.screen.lomo.R;

public final class ResourceIds {

    private ResourceIds() {
    }

    /**
     * Styleable arrays of res/values/attrs.xml. The views read them by index, in the order
     * declared there.
     */
    public static final class StyleableAttrs {

        public static final int[] RoundedCornerRelaiveLayout = R.styleable.RoundedCornerRelaiveLayout;

        private StyleableAttrs() {
        }
    }
}

/*
 * Screen size and unit helpers; each size call fills a fresh Point from the Display.
 */
package com.hexati.lockscreentemplate.util;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

public class DisplayUtils {

    public static int getScreenWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public static int getScreenHeight(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public static float dpToPx(float dp, DisplayMetrics metrics) {
        // Scales by the display density: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}

package com.beldezo.ios.main.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

// No screen uses this layout yet, so its test stands alone.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornerRelaiveLayoutTest {

    // A layout that grows after its first draw paints its background over its new size.
    @Test
    public void backgroundFollowsSizeChange() {
        RoundedCornerRelaiveLayout layout = new RoundedCornerRelaiveLayout(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        layout.layout(0, 0, 20, 20);
        layout.draw(new Canvas(bitmap));
        layout.layout(0, 0, 40, 40);
        layout.draw(new Canvas(bitmap));
        assertNotEquals(0, bitmap.getPixel(30, 30));
    }
}

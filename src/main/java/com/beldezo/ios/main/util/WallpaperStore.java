package com.beldezo.ios.main.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import com.hexati.lockscreentemplate.util.LockSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes the blurred copy of a chosen wallpaper that the lock screen shows behind its panels.
 */
public class WallpaperStore {
    private static final String tag = WallpaperStore.class.getSimpleName();
    private static final String BLURRED_FILE = "wallpaper_blurred.png";
    // The image is shrunk by this factor before blurring, which widens the blur and makes it
    // cheaper.
    private static final int DOWNSCALE_FACTOR = 4;
    // ScriptIntrinsicBlur accepts radii up to 25.
    private static final float BLUR_RADIUS = 16f;

    /**
     * Decodes the image at uri, blurs a downscaled copy, writes it to the app's files directory
     * (overwriting the previous one) and stores its file URI with
     * LockSettings.setBlurredWallpaperUri. The sharp wallpaper URI is stored by the caller. If the
     * image cannot be read or the file written, nothing is stored.
     */
    public static void saveWallpaper(Context context, String uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            Bitmap source = BitmapFactory.decodeStream(in);
            in.close();

            Bitmap small = Bitmap.createScaledBitmap(source, source.getWidth() / DOWNSCALE_FACTOR,
                    source.getHeight() / DOWNSCALE_FACTOR, true);
            Bitmap blurred = Bitmap.createBitmap(small.getWidth(), small.getHeight(), Bitmap.Config.ARGB_8888);

            RenderScript renderScript = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(renderScript, small,
                    Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            blurScript.setRadius(BLUR_RADIUS);
            blurScript.setInput(input);
            blurScript.forEach(output);
            output.copyTo(blurred);
            renderScript.destroy();

            File file = new File(context.getFilesDir(), BLURRED_FILE);
            FileOutputStream out = new FileOutputStream(file);
            blurred.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();

            LockSettings.setBlurredWallpaperUri(context, Uri.fromFile(file).toString());
        } catch (IOException e) {
            Log.e(tag, "saveWallpaper: " + e.getMessage());
        }
    }
}

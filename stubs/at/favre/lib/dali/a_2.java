// Stand-in for at.favre.lib.dali.a_2 (the Dali blur library, by its obfuscated name): the builder
// chain HexatiBlurView calls. It downscales the bitmap, blurs it with the RenderScript stand-in's
// Java blur, tints it with the colour, scales it back and sets it into the ImageView.
package at.favre.lib.dali;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

public class a_2 {

    private final Context context;
    private Bitmap bitmap;
    private int downScale = 1;
    private int blurRadius = 16;
    private int color;
    private boolean reScale;

    private a_2(Context context) {
        this.context = context;
    }

    // create(context)
    public static a_2 a(Context context) {
        return new a_2(context);
    }

    // load(bitmap)
    public a_2 a(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    // skipCache(): this stand-in keeps no cache.
    public a_2 b() {
        return this;
    }

    // downScale(factor)
    public a_2 b(int factor) {
        downScale = factor;
        return this;
    }

    // blurRadius(radius)
    public a_2 a(int radius) {
        blurRadius = radius;
        return this;
    }

    // colorFilter(colour): drawn over the blurred image.
    public a_2 c(int color) {
        this.color = color;
        return this;
    }

    // concurrent(): this stand-in works on the calling thread.
    public a_2 c() {
        return this;
    }

    // reScale(): the result is scaled back to the source size.
    public a_2 a() {
        reScale = true;
        return this;
    }

    // into(imageView)
    public void a(ImageView imageView) {
        int width = Math.max(1, bitmap.getWidth() / downScale);
        int height = Math.max(1, bitmap.getHeight() / downScale);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, small);
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(blurRadius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(blurred);
        rs.destroy();
        new Canvas(blurred).drawColor(color);
        if (reScale) {
            blurred = Bitmap.createScaledBitmap(blurred, bitmap.getWidth(), bitmap.getHeight(), true);
        }
        imageView.setImageBitmap(blurred);
    }
}

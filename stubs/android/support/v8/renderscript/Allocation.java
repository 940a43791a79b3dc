// Stand-in for android.support.v8.renderscript.Allocation (support RenderScript): an ARGB pixel
// buffer in Java memory, copied from and to Bitmaps.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final RenderScript rs;
    private final Type type;
    final int[] pixels;

    private Allocation(RenderScript rs, Type type) {
        this.rs = rs;
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap) {
        Allocation allocation = new Allocation(rs, new Type(bitmap.getWidth(), bitmap.getHeight()));
        allocation.copyFrom(bitmap);
        return allocation;
    }

    /**
     * Mipmap control and usage flags are ignored in this stub, unlike the support library, which
     * honours them when creating the allocation.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        return createFromBitmap(rs, bitmap);
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public Type getType() {
        return type;
    }

    public void copyFrom(Bitmap bitmap) {
        rs.validate();
        bitmap.getPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
    }
}

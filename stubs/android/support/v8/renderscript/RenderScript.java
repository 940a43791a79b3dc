// Stand-in for android.support.v8.renderscript.RenderScript (support RenderScript): the context
// object of the Java blur in this package; it holds no native resources. As with the real one,
// allocations of a destroyed context throw when used.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public enum ContextType {
        NORMAL
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public static RenderScript create(Context context, ContextType type) {
        return new RenderScript();
    }

    private boolean destroyed;

    public void destroy() {
        destroyed = true;
    }

    void validate() {
        if (destroyed) throw new IllegalStateException("Calling RS with no Context active.");
    }
}

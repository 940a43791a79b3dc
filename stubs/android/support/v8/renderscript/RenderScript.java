// Stand-in for android.support.v8.renderscript.RenderScript (support RenderScript): the context
// object of the Java blur in this package; it holds no native resources.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}

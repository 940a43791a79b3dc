// Stand-in for android.support.v8.renderscript.Element (support RenderScript): only the
// 4 x 8-bit (ARGB) pixel element, the one the Java blur works on.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}

// Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (support RenderScript): a
// Java box blur (a horizontal then a vertical pass, edges clamped) of the input Allocation's
// pixels into the output Allocation, over a window of radius pixels on each side.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private Allocation input;
    private int radius = 5;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = Math.round(radius);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int width = input.getType().width;
        int height = input.getType().height;
        int[] rows = new int[width * height];
        blurLines(input.pixels, rows, width, height, 1, width);
        blurLines(rows, output.pixels, height, width, width, 1);
    }

    // Blurs `lines` lines of `length` pixels; pixel i of line n is at n * lineStep + i * step.
    private void blurLines(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int leaving = in[base + clamp(i - radius, length) * step];
                int entering = in[base + clamp(i + radius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}

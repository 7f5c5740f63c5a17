// Stand-in for RenderScript's blur intrinsic under Robolectric, where RenderScript computes
// nothing: forEach writes a box blur of the input bitmap into the output bitmap.
package stubs;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(ScriptIntrinsicBlur.class)
public class ShadowScriptIntrinsicBlur {

    /** The intrinsic's own default radius. */
    private float radius = 5f;
    private Allocation input;

    @Implementation
    protected void setRadius(float radius) {
        this.radius = radius;
    }

    @Implementation
    protected void setInput(Allocation ain) {
        input = ain;
    }

    /**
     * Box blur of round(radius), one horizontal and one vertical pass, each channel of ARGB
     * apart; pixels past the edge repeat the edge pixel.
     */
    @Implementation
    protected void forEach(Allocation aout) {
        Bitmap in = ReflectionHelpers.getField(input, "mBitmap");
        Bitmap out = ReflectionHelpers.getField(aout, "mBitmap");
        int width = in.getWidth();
        int height = in.getHeight();
        int r = Math.round(radius);
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        in.getPixels(pixels, 0, width, 0, 0, width, height);
        blurLines(pixels, rows, height, width, 1, width, r);
        blurLines(rows, pixels, width, height, width, 1, r);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each of lines lines of length len over a window of 2r+1 with running sums. Pixel i
     * of line l is at l * lineStep + i * step.
     */
    private static void blurLines(int[] src, int[] dst, int lines, int len, int step, int lineStep, int r) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int c = src[base + clamp(k, len) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (average(a, window) << 24) | (average(red, window) << 16)
                        | (average(green, window) << 8) | average(blue, window);
                int leaving = src[base + clamp(i - r, len) * step];
                int entering = src[base + clamp(i + r + 1, len) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }

    private static int average(int sum, int count) {
        return (sum + count / 2) / count;
    }
}

// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (RenderScript support library), which is
// not available to this build. forEach runs a Gaussian blur (sigma 0.4 * radius + 0.6, edges
// clamped) in plain Java over premultiplied ARGB pixels.
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {}

    /**
     * The element is ignored here, unlike the library, which rejects any element other than U8 or
     * U8_4.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** 0 < radius <= 25, as in RenderScript. */
    public void setRadius(float radius) {
        // An out-of-range radius throws IllegalArgumentException here, unlike the library, which
        // throws RSIllegalArgumentException.
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int w = input.type.getX();
        int h = input.type.getY();
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) kernel[i] /= sum;

        // Channels a, r, g, b with premultiplied colour.
        float[][] src = new float[4][w * h];
        for (int i = 0; i < w * h; i++) {
            int c = input.pixels[i];
            float a = (c >>> 24) / 255f;
            src[0][i] = c >>> 24;
            src[1][i] = ((c >> 16) & 0xff) * a;
            src[2][i] = ((c >> 8) & 0xff) * a;
            src[3][i] = (c & 0xff) * a;
        }
        float[][] tmp = new float[4][w * h];
        for (int ch = 0; ch < 4; ch++) {
            float[] s = src[ch];
            float[] t = tmp[ch];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float v = 0f;
                    for (int k = -r; k <= r; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k));
                        v += s[y * w + xx] * kernel[k + r];
                    }
                    t[y * w + x] = v;
                }
            }
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    float v = 0f;
                    for (int k = -r; k <= r; k++) {
                        int yy = Math.min(h - 1, Math.max(0, y + k));
                        v += t[yy * w + x] * kernel[k + r];
                    }
                    s[y * w + x] = v;
                }
            }
        }
        for (int i = 0; i < w * h; i++) {
            float a = src[0][i];
            int ai = Math.round(Math.min(255f, a));
            int ri = 0, gi = 0, bi = 0;
            if (a > 0f) {
                float f = 255f / a;
                ri = Math.round(Math.min(255f, src[1][i] * f));
                gi = Math.round(Math.min(255f, src[2][i] * f));
                bi = Math.round(Math.min(255f, src[3][i] * f));
            }
            out.pixels[i] = (ai << 24) | (ri << 16) | (gi << 8) | bi;
        }
    }

    public void destroy() {}
}

/*
 * Holds one brush stroke for BlurMaskRenderer to draw: its width, blur scale, erase flag,
 * collected points and bounding box.
 */
package app.media;

import android.graphics.RectF;

import java.util.ArrayList;

public final class MyPath {
    public final boolean erase;
    public final float strokeWidth;
    public final float blurScale;
    public ArrayList<Float> pointList = new ArrayList();
    public float[] points;
    public RectF bounds = new RectF();

    {
        // The bounds start inverted, so the first point's min and max replace them.
        bounds.left = Float.MAX_VALUE;
        bounds.top = Float.MAX_VALUE;
        bounds.right = -Float.MAX_VALUE;
        bounds.bottom = -Float.MAX_VALUE;
    }

    public MyPath(float stroke, float scale, boolean erase) {
        strokeWidth = stroke;
        blurScale = scale;
        this.erase = erase;
    }
}

/*
 * Draws every VectorPath in paths into the full view bounds, scaling each stroke width by the
 * shorter side of the view. While each path is drawn, its opacity is raised to at least 64. A
 * stroke thinner than minThickness pixels is drawn at that width instead, in one fixed color and
 * with no gradient. The overwritten fields are put back right after each draw, so the stored paths
 * come out unchanged. Callers fill the list through getPaths.
 */
package com.pellania.lannotra.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pellania.lannotra.R;

import app.bezier.VectorPath;
import app.cutter.view.Gradient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PathsView extends View {

    public boolean drawRealColors;
    public final RectF bounds;
    public final int minThickness;
    public final List<VectorPath> paths;

    public final boolean getDrawRealColors() {
        return this.drawRealColors;
    }

    public final void setDrawRealColors(boolean drawRealColors) {
        this.drawRealColors = drawRealColors;
    }

    public final List<VectorPath> getPaths() {
        return this.paths;
    }

    public PathsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.bounds = new RectF();
        // One dp in pixels, but never more than 2
        int dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);
        int thickness = 2;

        // For example, a dp1 of 3 px gives 2, and a dp1 of 1 px gives 1.
        if ((dp1) <= thickness) {
            thickness = getResources().getDimensionPixelSize(R.dimen.dp1);
        }
        this.minThickness = thickness;
        this.paths = new ArrayList<>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Iterator<VectorPath> iter = this.paths.iterator();

        while (iter.hasNext()) {
            VectorPath path = iter.next();
            this.bounds.set(0f, 0f, (float) this.getWidth(), (float) this.getHeight());

            float min = Math.min(this.bounds.width(), this.bounds.height());
            // A relative width of 0.01 on a 300 by 500 view gives a 3 px stroke.
            float strokeWidth = path.relativeStrokeWidth * min;

            int oldOpacity = path.opacity;
            // The raised opacity applies only to this draw; the original value is put back after
            // the path is drawn.
            int newOpacity = Math.max(oldOpacity, 64);
            path.opacity = newOpacity;

            // Too thin to see: draw with a minimum width in a fixed color, then restore
            if (strokeWidth < this.minThickness) {
                float oldRelativeWidth = path.relativeStrokeWidth;
                int oldStrokeColor = path.strokeColor;
                Gradient oldStrokeGradient = path.strokeGradient;

                // Chosen so the drawn width comes out exactly minThickness: 2 px on a 300 px
                // shorter side gives about 0.0067.
                path.relativeStrokeWidth = this.minThickness / min;
                path.strokeColor = -16766644;
                path.strokeGradient = null;
                path.draw(canvas, this.bounds);

                path.relativeStrokeWidth = oldRelativeWidth;
                path.strokeColor = oldStrokeColor;
                path.strokeGradient = oldStrokeGradient;
            } else {
                path.draw(canvas, this.bounds);
            }
            path.opacity = oldOpacity;
        }
    }
}

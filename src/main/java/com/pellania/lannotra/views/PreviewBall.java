/*
 * Draws a brush preview centered in the view: a black disc whose radius includes the blur spread,
 * then a disc in the brush color blurred by a BlurMaskFilter. updateBlur derives that filter from
 * pathThickness, scaleFactor and the static MainActivity.brushBlur. The thickness and scale
 * setters call updateBlur, but only setColor invalidates, so a caller that changes the size must
 * redraw the view itself.
 */
package com.pellania.lannotra.views;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pellania.lannotra.MainActivity;

import app.util.AppUtils;

public final class PreviewBall extends View {

    /**
     * 2 dp in pixels, taken off both radii.
     */
    public int inset;
    public int color;
    public float pathThickness;
    /**
     * Null until updateBlur first makes a filter, so until then the colored disc is drawn without
     * blur.
     */
    public BlurMaskFilter blurFilter;
    public final Paint paint;
    public float blur;
    public final RectF ballRect;
    public float scaleFactor;

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        this.color = color;
        this.invalidate();
    }

    public final float getPathThickness() {
        return this.pathThickness;
    }

    public final void setPathThickness(float pathThickness) {
        this.pathThickness = pathThickness;
        this.updateBlur();
    }

    public final float getScaleFactor() {
        return this.scaleFactor;
    }

    public final void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        this.updateBlur();
    }

    public PreviewBall(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.ballRect = new RectF();
        this.paint = new Paint();
        this.pathThickness = 1f;
        this.scaleFactor = 1f;
        this.color = -1;
        this.blur = 1f;

        this.inset = AppUtils.dpToPx(2, this.getContext());
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With blur 4, thickness 20, scale 2 and an inset of 4 px, the black disc has radius (4 +
        // 10) * 2 - 4 = 24 and the colored disc 10 * 2 - 4 = 16.
        float combinedRadius = (this.blur + (this.pathThickness / 2)) * this.scaleFactor - this.inset;
        float centerX = (this.getWidth() / 2f);
        float centerY = (this.getHeight() / 2f);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(-16777216);
        canvas.drawCircle(centerX, centerY, combinedRadius, this.paint);

        float ballRadius = (pathThickness / 2f) * scaleFactor - inset;

        this.paint.setMaskFilter(this.blurFilter);
        this.paint.setColor(this.color);
        canvas.drawCircle(centerX, centerY, ballRadius, this.paint);
        // Cleared so the black disc of the next draw is not blurred.
        this.paint.setMaskFilter(null);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        final int halfWidth = this.getWidth() / 2;
        final int centerY = this.getHeight() / 2;
        final float radius = halfWidth - this.pathThickness;

        this.paint.setTextSize(0.5f * halfWidth);
        this.ballRect.set(halfWidth - radius, centerY - radius,
                halfWidth + radius, centerY + radius);
    }

    public final void updateBlur() {
        float tempBlurRadius = pathThickness / 2f;
        // Read when this runs; a later change to brushBlur takes effect only at the next
        // updateBlur.
        float brushBlur = MainActivity.brushBlur;

        // Blur radius is half the thickness, kept within 1..64 before scaling
        if (tempBlurRadius > 64) {
            tempBlurRadius = 64.0f;
        }
        if (tempBlurRadius < (1)) {
            tempBlurRadius = 1.0f;
        }

        // Example: thickness 200 gives 100, clamped to 64, then multiplied by brushBlur.
        this.blur = tempBlurRadius * brushBlur;
        float blurFinal = this.blur * scaleFactor;

        // When brushBlur or scaleFactor makes the radius zero or less, the previous filter is
        // kept.
        if (blurFinal > 0) {
            this.blurFilter = new BlurMaskFilter(blur * scaleFactor, BlurMaskFilter.Blur.NORMAL);
        }
    }
}

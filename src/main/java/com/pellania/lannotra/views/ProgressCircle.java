/*
 * Draws a circular progress ring: a full track oval with a colored arc over it, in one of two
 * modes chosen by indeterminate. In indeterminate mode onDraw computes the arc from the wall clock
 * and calls invalidate while drawing, so frames keep coming for as long as that mode is on.
 * Otherwise the arc covers progress percent of the circle from angle 0, with the percentage
 * printed in the middle. onLayout has to run before a useful draw, because it fills bounds and
 * sets the text size that onDraw relies on. One shared Paint is reconfigured for each shape.
 */
package com.pellania.lannotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.media.AttrIds;

import java.util.Arrays;
import java.util.Locale;

public final class ProgressCircle extends View {
    /**
     * Square box for the ring, inset by strokeWidth from the view's half width; it stays empty
     * until onLayout fills it.
     */
    public final RectF bounds;
    public boolean indeterminate;
    public float strokeWidth;
    public int trackColor;
    public int progressColor;
    public int textColor;
    public float textSize;
    public int progress;
    /**
     * Latch that is set in the first half of each 1500 ms cycle and cleared in the second half, so
     * arcReversed flips once per cycle rather than on every frame.
     */
    public boolean arcReversePhase;
    public boolean arcReversed;
    public final Paint paint;

    public final int getProgress() {
        return this.progress;
    }

    public final void setProgress(int value) {
        this.progress = value;
        this.invalidate();
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokeWidth = 16.0F;
        this.trackColor = -12303292;
        this.progressColor = -16724737;
        this.textColor = -16724737;
        this.textSize = 12.0F;
        this.bounds = new RectF();
        this.paint = new Paint();
        this.indeterminate = true;
        // Attributes are read by index into AttrIds.attrIds, and each falls back to the default
        // assigned above when it is absent. A missing stroke width becomes 12 px, not the 16 set
        // earlier.
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, AttrIds.attrIds, 0, 0);

        try {
            this.progressColor = attributes.getInteger(2, -16724737);
            this.trackColor = attributes.getInteger(0, -12303292);
            this.textColor = attributes.getInteger(3, -16724737);
            this.strokeWidth = (float)attributes.getDimensionPixelSize(1, 12);
        } finally {
            attributes.recycle();
        }

        this.paint.setTextSize(this.textSize);
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public final void setIndeterminate(boolean value) {
        this.indeterminate = value;
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        String text;
        float angle;
        float sweep;
        float totalTime;
        float percent;
        if (this.indeterminate) {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setColor(this.trackColor);
            canvas.drawOval(this.bounds, this.paint);
            // The arc animates over a 1.5 s cycle and flips its direction at the start of each cycle
            long now = System.currentTimeMillis();
            int time = (int)(now % (long)1500);
            if (!this.arcReversePhase && time < 750) {
                this.arcReversePhase = true;
                this.arcReversed = !this.arcReversed;
            }

            if (this.arcReversePhase && time > 750) {
                this.arcReversePhase = false;
            }

            totalTime = (float)time;
            percent = totalTime / (float)1500;
            // Easing by sin(t·π/2) grows fast and then slows. At 750 ms t is 0.5, which gives
            // about 0.707 and a sweep of 254.6 degrees.
            angle = (float)Math.sin(percent * Math.PI / 2);
            sweep = (360 * angle);
            float invSweep = 2 * sweep;
            float startAngle;
            if (this.arcReversed) {
                startAngle = sweep;
            } else {
                startAngle = invSweep;
            }

            // invSweep minus sweep equals sweep, so handSweep is 360 minus sweep. At 750 ms a
            // normal cycle draws 105.4 degrees starting at 509.1, and a reversed cycle draws 254.6
            // degrees starting at 254.6.
            float handSweep = (360 - (invSweep - sweep));
            if (this.arcReversed) {
                sweep = invSweep - sweep;
            } else {
                sweep = handSweep;
            }

            this.paint.setColor(this.progressColor);
            canvas.drawArc(this.bounds, startAngle, sweep, false, this.paint);
            this.invalidate();
        } else {
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.paint.setColor(this.trackColor);
            canvas.drawOval(this.bounds, this.paint);
            // Progress is not clamped; a value of 50 gives a 180 degree sweep starting from angle
            // 0.
            percent = 360.0F * ((float)this.progress / 100.0F);
            sweep = percent;
            paint.setColor(this.progressColor);
            canvas.drawArc(this.bounds, 0.0F, sweep, false, this.paint);
            this.paint.setColor(this.textColor);
            this.paint.setStyle(Paint.Style.FILL);
            text = String.format(Locale.US, "%d%%", Arrays.copyOf(new Object[]{this.progress}, 1));
            float textHeight = this.paint.getTextSize();
            // drawText places the baseline at y, so shifting down by 0.4 of the text size roughly
            // centers the digits vertically.
            canvas.drawText(text, this.bounds.centerX(), this.bounds.centerY() + textHeight * 0.4F, this.paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int halfWidth = this.getWidth() / 2;
        int halfHeight = this.getHeight() / 2;
        // Radius comes from the width only. At width 200 and stroke 16 it is 84, so the bounds
        // span 16..184 horizontally around the center, and the text size becomes 50.
        float radius = (float)halfWidth - this.strokeWidth;
        this.paint.setTextSize((float)halfWidth * 0.5F);
        this.bounds.set((float)halfWidth - radius, (float)halfHeight - radius, (float)halfWidth + radius, (float)halfHeight + radius);
    }
}

/*
 * A horizontally scrolling ruler whose scrollOffset is the content pixel shown at the left edge.
 * Ticks sit every tickWidth pixels, and tick i is labeled minVal + i. The tick under the center
 * indicator is recomputed when the offset moves and reported to the OnValueChangeListener when it
 * changes. The offset changes through scrollBy, through OverScroller flings read in computeScroll,
 * through a linear snap animation advanced inside onDraw, and through setCurrentValue, which jumps
 * directly. updateScrollBounds keeps minScroll and maxScroll in step with the measured width and
 * the value range, and the min and max setters call it.
 */
package com.pellania.lannotra.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import app.ui.gesture.RulerGestureListener;
import app.ui.gesture.RulerRedrawTask;

public final class Ruler extends View {
    public int purpose;
    public int stepSize;
    public int maxVal;
    public int tickWidth;
    public int indicatorWidth;
    /**
     * Holds the tick index last reported, not the value. Integer.MAX_VALUE matches no real index,
     * so the first update always notifies.
     */
    public int currentValue;
    public float textSize;
    public int lineColor;
    public int backgroundColor;
    /**
     * Four floats per tick, each a segment from the top down to a quarter of the height. The array
     * is reused across frames and replaced when the tick count for the width changes.
     */
    public float[] linePoints;
    public int scrollOffset;
    public OverScroller scroller;
    public GestureDetector gestureDetector;
    public boolean flinging;
    public boolean animating;
    /**
     * The snap animation moves from animStartOffset to animStartOffset minus animDistance over
     * animDuration seconds.
     */
    public int animStartOffset;
    public int animDistance;
    public long animationStartTime;
    public final float animDuration;
    public Paint paint;
    public OnValueChangeListener rulerListener;

    public int maxScroll;
    public int minScroll;
    public int minVal;
    public boolean firstScroll;

    /**
     * Pixel length from the first tick to the last: min 0, max 100, step 1 and tickWidth 64 give
     * 6400.
     */
    private int getContentWidth() {
        return (this.maxVal - this.minVal) / this.stepSize * this.tickWidth;
    }

    /**
     * Returns the tick index under the center. Adding half the indicator width before integer
     * division rounds to the nearest tick when that width equals tickWidth. For example, width
     * 1000, offset 2000 and 64 px ticks give (2500 + 32) / 64 = 39.
     */
    public final int getCenterValue() {
        int midX = getMeasuredWidth() / 2;
        int centerPx = midX + this.scrollOffset;
        return (centerPx + this.indicatorWidth / 2) / this.tickWidth;
    }

    /**
     * currentValue stores the index, so minVal is added only when the listener is notified.
     */
    public final void updateCurrentValue() {
        int newValue = getCenterValue();
        if (newValue != this.currentValue) {
            this.currentValue = newValue;
            if (this.rulerListener != null) {
                OnValueChangeListener listener = this.rulerListener;
                listener.onValueChanged(this.minVal + newValue);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // The framework calls this during drawing. While a fling runs, the offset follows the
        // scroller and another frame is requested. The first call after the fling stops snaps only
        // once, because flinging is cleared before snapping.
        if (this.scroller.computeScrollOffset()) {
            this.scrollOffset = scroller.getCurrX();
            updateCurrentValue();
            postInvalidateOnAnimation();
        } else if (this.flinging) {
            this.flinging = false;
            snapToNearest();
        }
    }

    /**
     * The distance is truncated to whole pixels before it is added, and the result is clamped, so
     * drags stop half a width beyond either end.
     */
    public static final void scrollBy(Ruler ruler, float distance) {
        ruler.scrollOffset += (int) distance;
        if (ruler.scrollOffset < ruler.minScroll) {
            ruler.scrollOffset = ruler.minScroll;
        } else if (ruler.scrollOffset > ruler.maxScroll) {
            ruler.scrollOffset = ruler.maxScroll;
        }
        ruler.updateCurrentValue();
        ruler.invalidate();
    }

    public Ruler(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.purpose = -1;
        this.stepSize = 1;
        this.maxVal = 100;
        this.tickWidth = 50;
        this.indicatorWidth = 50;
        this.currentValue = Integer.MAX_VALUE;
        this.textSize = 12.0F;
        this.lineColor = -1;
        this.backgroundColor = (int)4279444787L;
        this.animDuration = 0.5F;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.scroller = new OverScroller(context);
        // These conversions replace the pixel defaults above. dpToPx truncates, so 32 dp at
        // density 1.5 is 48 px and 12 dp at density 2.625 is 31 px.
        this.tickWidth = this.dpToPx(context, 32.0F);
        this.indicatorWidth = this.dpToPx(context, 32.0F);
        this.textSize = (float)this.dpToPx(context, 12.0F);
        this.gestureDetector = new GestureDetector(context, new RulerGestureListener(this));
        this.post(new RulerRedrawTask(this));
    }

    public final int dpToPx(Context context, float dp) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        return (int)(dp * density);
    }

    public final void updateScrollBounds() {
        int width = this.getMeasuredWidth();
        int contentWidth = this.getContentWidth();
        // Half a width of overscroll at each end lets the first and last ticks reach the center.
        // Width 1000 with 6400 px of content gives a range of -500..5900. Before measurement the
        // width is 0, so the range is 0..contentWidth.
        int overscroll = width / 2;
        this.minScroll = -overscroll;
        this.maxScroll = overscroll + (contentWidth - width);
        // Clamping here keeps a shrunken range from leaving the view scrolled past its new end.
        if (this.scrollOffset > this.maxScroll) {
            this.scrollOffset = this.maxScroll;
        } else if (this.scrollOffset < this.minScroll) {
            this.scrollOffset = this.minScroll;
        }

        invalidate();
    }

    public final void setMinVal(int newMin) {
        this.minVal = newMin;
        this.updateScrollBounds();
    }

    public final void setMaxVal(int newMax) {
        this.maxVal = newMax;
        this.updateScrollBounds();
    }

    public final void snapToNearest() {
        int nearestVal = this.getCenterValue();
        int width = this.getMeasuredWidth();
        int centerOffset = width / 2;
        // The target puts the nearest tick exactly at the center. Tick 39 at width 1000 with 64 px
        // ticks gives 2496 - 500 = 1996, so starting from 2000 animDistance is 4. Only the fields
        // are set here; onDraw moves the offset and does not notify the listener.
        int targetOffset = nearestVal * this.tickWidth - centerOffset;
        this.animStartOffset = this.scrollOffset;
        this.animDistance = this.animStartOffset - targetOffset;
        this.animating = true;
        this.animationStartTime = System.currentTimeMillis();
        this.invalidate();
    }

    public final int getPurpose() {
        return this.purpose;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // This is one more than the ticks that fit in the width, since a tick can fall at both
        // edges of a span.
        int totalTicks = width / this.tickWidth + 1;
        if (this.linePoints != null) {
            if (this.linePoints.length != totalTicks * 4) {
                this.linePoints = new float[totalTicks * 4];
            }
        } else {
            this.linePoints = new float[totalTicks * 4];
        }

        int contentWidth = this.getContentWidth();
        canvas.drawColor(this.backgroundColor);
        this.paint.setColor(this.lineColor);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextSize(this.textSize);
        this.paint.setTextAlign(Paint.Align.CENTER);
        int lineIdx = 0;

        int x;
        // Scans every screen pixel and keeps those whose content position is a tick. Labels go
        // straight to the canvas, while the segments are batched for a single drawLines call after
        // the shade.
        for(x = 0; x < width; ++x) {
            int pos = this.scrollOffset + x;
            // Ticks fall only on content pixels that are multiples of tickWidth within [0,
            // contentWidth].
            if (pos >= 0 && contentWidth >= pos && pos % this.tickWidth == 0) {
                int startIdx = lineIdx * 4;
                this.linePoints[startIdx] = (float)x;
                this.linePoints[startIdx + 1] = 0.0F;
                this.linePoints[startIdx + 2] = (float)x;
                this.linePoints[startIdx + 3] = (float)(height / 4);
                String text = String.valueOf(pos / this.tickWidth + this.minVal);
                // The baseline sits a quarter of the text size below mid-height, which roughly
                // centers the label vertically.
                float y = (float)(height / 2) + this.textSize / 4.0F;
                canvas.drawText(text, (float)x, y, this.paint);
                ++lineIdx;
            }
        }

        // Clear the unused tick segments left over from previous frames
        for (x = lineIdx; x < this.linePoints.length / 4; ++x) {
            this.linePoints[x * 4] = 0.0F;
            this.linePoints[x * 4 + 1] = 0.0F;
            this.linePoints[x * 4 + 2] = 0.0F;
            this.linePoints[x * 4 + 3] = 0.0F;
        }

        // Semi-transparent shade over everything outside the center indicator
        x = this.backgroundColor & 16777215;
        int shadowColor = -1442840576 | x;
        this.paint.setColor(shadowColor);
        this.paint.setStyle(Paint.Style.FILL);
        float centerX = (float)width / 2;
        float startIndicator = centerX - (float)(this.indicatorWidth / 2);
        float bottom = height;
        canvas.drawRect(0.0F, 0.0F, startIndicator, bottom, this.paint);
        startIndicator = centerX + (float)(indicatorWidth / 2);
        canvas.drawRect(startIndicator, 0.0F, (float)width, bottom, this.paint);
        // Masking with 16777215 keeps the color's red, green and blue bits, and ORing in the
        // constant supplies new alpha bits. The shade is drawn after the labels and before the
        // tick lines, so labels outside the indicator are dimmed while ticks are drawn on top.
        x = lineColor & 16777215;
        int tickColor = 1140850688 | x;
        this.paint.setColor(tickColor);
        canvas.drawLines(this.linePoints, this.paint);
        if (this.animating) {
            long elapsed = System.currentTimeMillis() - this.animationStartTime;
            // Progress is linear in time. At 250 ms it is 0.25 s / 0.5 = 0.5, which covers half of
            // animDistance. At 1 or more it is pinned to 1, so the offset lands exactly on the
            // target and the animation stops.
            float progress = (float)elapsed / 1000.0F;
            float animProgress = progress / this.animDuration;
            if (animProgress >= 1.0F) {
                this.animating = false;
                animProgress = 1.0F;
            }

            this.scrollOffset = (int)((float)this.animStartOffset - (float)this.animDistance * animProgress);
            this.invalidate();
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouchEvent(MotionEvent event) {
        GestureDetector detector = this.gestureDetector;
        if (detector.onTouchEvent(event)) {
            return true;
        } else {
            // When the detector did not consume the lift, the ruler snaps. The method always
            // returns true so later events of the gesture keep arriving.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.snapToNearest();
            }

            return true;
        }
    }

    public final void setCurrentValue(int value) {
        OverScroller currentScroller = this.scroller;
        // Stopping the scroller and clearing both flags first keeps computeScroll and onDraw from
        // overwriting the new offset.
        currentScroller.forceFinished(true);

        this.flinging = false;
        this.animating = false;
        // Places the value's tick at the center: value 40, minVal 0, 64 px ticks and width 1000
        // give 2560 - 500 = 2060. The listener receives the value even when it equals the previous
        // one.
        int offset = value - this.minVal;
        int midX = getMeasuredWidth() / 2;
        this.scrollOffset = offset * this.tickWidth - midX;
        this.currentValue = getCenterValue();
        if (this.rulerListener != null) {
            OnValueChangeListener listener = this.rulerListener;
            listener.onValueChanged(value);
        }

        this.updateScrollBounds();
        this.invalidate();
    }

    public final void setPurpose(int newPurpose) {
        this.purpose = newPurpose;
    }

    public final void setRulerListener(OnValueChangeListener listener) {
        this.rulerListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }
}

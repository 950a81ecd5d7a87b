/*
 * Draws a color picker as stacked horizontal bars with round handles. In color mode it shows a hue
 * strip, a bar running black through the chosen hue to white, and an alpha bar over a
 * checkerboard; in gray mode it shows a black-to-white bar and the alpha bar. The state is three
 * handle offsets in pixels from sidePadding: firstPosition, secondPosition and alphaPosition.
 * updateColor turns them into currentColor, and updateSliderPositions does the reverse. applyColor
 * sets a color, recomputes the handles and redraws, and notifyColorChanged does the same and then
 * calls onColorChanged. Touches go to a GestureDetector, and a handle update asked for before the
 * view has a width is deferred to the next onDraw through pendingLayout.
 */
package com.pellania.lannotra.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pellania.lannotra.R;

import app.ui.gesture.ColorPickerGestureListener;
import app.ui.gesture.ColorPickerRedrawTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ColorPicker extends View {

    public static final int NONE;

    /**
     * Called by notifyColorChanged with the color, purpose, gradient and, on every call from
     * there, false.
     */
    public Function4<? super Integer, ? super Integer, ? super Boolean, ? super Boolean, Unit> onColorChanged;
    public boolean active;
    /**
     * Cleared in onTouchEvent when an ACTION_UP reaches it without being consumed by the gesture
     * detector.
     */
    public boolean sliding;
    public int activeSlider;
    public boolean gradient;
    public int purpose;
    public boolean showAlphaBar;
    public boolean grayMode;
    public int currentColor;
    /**
     * Handle offset on the first bar, kept within 0..bar width by updateSliderPositions; it picks
     * the hue in color mode and the gray level in gray mode.
     */
    public int firstPosition;
    /**
     * Flat x,y pairs for drawPoints: two handles in gray mode, three in color mode, refilled on
     * every draw.
     */
    public final float[] grayHandles;
    public final float[] hueHandles;
    /**
     * Scratch array shared by hsvColorAt, updateColor and updateSliderPositions; each call
     * overwrites it, so its values must not be kept across calls.
     */
    public final float[] hsvBuffer;
    /**
     * Shared by createBitmaps and onDraw, which set color, shader and style as they go and put the
     * shader back to null after each use.
     */
    public final Paint paint;
    /**
     * Empty space at each end; every bar and every offset uses getWidth minus twice this.
     */
    public float sidePadding;
    public GestureDetector gestureDetector;
    public int secondPosition;
    public float touchMargin;
    public boolean firstScroll;
    public Bitmap hueBitmap;
    public Bitmap alphaBitmap;
    public int alphaPosition;
    public float barHeight;
    /**
     * Bars are centered at multiples of getHeight / heightDivisor: 4 gives three rows in color
     * mode, 3 gives two rows in gray mode.
     */
    public float heightDivisor;
    public LinearGradient saturationGradient;
    public final RectF barRect;
    /**
     * Set when updateSliderPositions runs at width 0; onDraw clears it and repeats the update.
     */
    public boolean pendingLayout;
    public float strokeUnit;

    static {
        NONE = 0;
    }

    public final boolean getSliding() {
        return this.sliding;
    }

    public final void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    public final boolean getActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public final int getPurpose() {
        return this.purpose;
    }

    public final void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public final Function4<Integer, Integer, Boolean, Boolean, Unit> getOnColorChanged() {
        return (Function4<Integer, Integer, Boolean, Boolean, Unit>) this.onColorChanged;
    }

    public final void setOnColorChanged(Function4<? super Integer, ? super Integer, ? super Boolean, ? super Boolean, Unit> onColorChanged) {
        this.onColorChanged = onColorChanged;
    }

    public final boolean getShowAlphaBar() {
        return this.showAlphaBar;
    }

    public final void setShowAlphaBar(boolean showAlphaBar) {
        this.showAlphaBar = showAlphaBar;
    }

    public final boolean getGrayMode() {
        return this.grayMode;
    }

    public final void setGrayMode(boolean grayMode) {
        this.grayMode = grayMode;
    }

    public final int getCurrentColor() {
        return this.currentColor;
    }

    public final void setCurrentColor(int color) {
        this.currentColor = color;
    }

    public ColorPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.hueHandles = new float[6];
        this.grayHandles = new float[4];
        this.paint = new Paint();
        this.hsvBuffer = new float[3];
        this.barRect = new RectF();
        this.showAlphaBar = true;
        this.currentColor = -65383;
        // With filtering off, the quarter-size checker bitmap and the one-pixel-tall hue strip are
        // stretched into their bars with hard pixel edges.
        this.paint.setFilterBitmap(false);
        this.paint.setAntiAlias(false);

        this.touchMargin = context.getResources().getDimensionPixelSize(R.dimen.touch_margin);
        this.sidePadding = context.getResources().getDimensionPixelSize(R.dimen.dp4) * 6f;
        this.barHeight = context.getResources().getDimensionPixelSize(R.dimen.dp4) * 2f;
        this.heightDivisor = 4f;
        this.strokeUnit = context.getResources().getDimensionPixelSize(R.dimen.dp4);
        this.activeSlider = -1;

        this.gestureDetector = new GestureDetector(context, new ColorPickerGestureListener(this));

        ColorPickerRedrawTask colorPickerRedrawTask = new ColorPickerRedrawTask(this);
        // post queues the task on the UI thread, so it runs after the constructor has returned
        // rather than during it.
        this.post(colorPickerRedrawTask);
    }

    public final int hsvColorAt(int idx, int width) {
        float[] hsv = this.hsvBuffer;
        // Pixel idx of a bar width pixels wide maps to hue idx / (width - 1) * 360 at full
        // saturation and value, so the two ends are hue 0 and 360; with width 201, idx 50 gives
        // hue 90.
        float hue = ((float) idx / (width - 1)) * 360f;
        hsv[0] = hue;
        hsv[1] = 1f;
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    public final void createBitmaps() {
        android.graphics.Bitmap bitmap;
        float width = this.getWidth() - (this.sidePadding * 2);
        float height = this.barHeight;

        Bitmap oldAlphaBitmap = this.alphaBitmap;
        if (oldAlphaBitmap != null) {
            oldAlphaBitmap.recycle();
        }

        // The checker bitmap is a quarter of the bar's size and is stretched four times when
        // drawn, so each tile pixel becomes a cell about four pixels across. createBitmap throws
        // IllegalArgumentException if the bar is under 4 px wide or tall, because a dimension then
        // becomes 0.
        this.alphaBitmap = Bitmap.createBitmap((int) (width / 4), (int) (height / 4), Bitmap.Config.ARGB_8888);

        Bitmap checkerBitmap = this.alphaBitmap;

        // Checkerboard backdrop shown behind the alpha bar
        Canvas canvas = new android.graphics.Canvas(checkerBitmap);
        // A two-by-two tile with one color on each diagonal; tiling it with REPEAT gives the
        // checkerboard.
        bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        Canvas tileCanvas = new Canvas(bitmap);
        this.paint.setColor(-7303024);
        tileCanvas.drawPoint(0f, 0f, this.paint);
        tileCanvas.drawPoint(1f, 1f, this.paint);
        this.paint.setColor(-1);
        tileCanvas.drawPoint(1f, 0f, this.paint);
        tileCanvas.drawPoint(0f, 1f, this.paint);

        Shader.TileMode tileMode = android.graphics.Shader.TileMode.REPEAT;

        Shader bitmapShader = new android.graphics.BitmapShader(bitmap,
                tileMode, tileMode);

        this.paint.setShader(bitmapShader);

        // The rect is drawn at full bar size, and the canvas clips it to the quarter-size bitmap.
        canvas.drawRect(0f, 0f, width, height, this.paint);
        // Reset because the same paint draws the bars in onDraw.
        this.paint.setShader(null);

        int barWidth = (int) (this.getWidth() - (this.sidePadding * 2));
        // One pixel tall with one column per bar pixel, so column i holds hsvColorAt(i, barWidth),
        // the same hue that firstPosition i yields in updateColor.
        this.hueBitmap = Bitmap.createBitmap(barWidth, 1, Bitmap.Config.ARGB_8888);
        Bitmap hueStrip = this.hueBitmap;

        Canvas hueCanvas = new android.graphics.Canvas(hueStrip);

        int i = 0;

        while (i < barWidth) {
            this.paint.setColor(this.hsvColorAt(i, barWidth));
            hueCanvas.drawPoint((float) i, 0f, this.paint);
            i += 1;
        }
    }

    /**
     * Middle bar: opaque black, then the hue under firstPosition, then white. This matches how
     * updateColor reads secondPosition.
     */
    public final void updateSaturationGradient() {
        int barWidth = (int) (this.getWidth() - (2 * this.sidePadding));
        // The hue comes from firstPosition, so this bar has to be rebuilt whenever the first
        // handle moves; updateSliderPositions and notifyColorChanged do so.
        int hueColor = this.hsvColorAt(this.firstPosition, barWidth);
        this.saturationGradient = new android.graphics.LinearGradient(this.sidePadding,
                0f, this.sidePadding + barWidth, 0f, new int[] { -16777216, hueColor, -1 }, null, Shader.TileMode.CLAMP);
    }

    /**
     * Turns handle positions into currentColor. Each position is divided by barWidth - 1. For
     * example, with a 201 px bar: firstPosition 100 gives hue 180; secondPosition 150 gives ratio
     * 0.75, so saturation 0.5 and value 1; alphaPosition 200 gives alpha 255. In gray mode,
     * firstPosition 100 gives channel 127.
     */
    public final void updateColor() {
        float maxPosition = (this.getWidth() - (2 * this.sidePadding)) - 1;
        float firstRatio = this.firstPosition / maxPosition;
        float secondRatio = this.secondPosition / maxPosition;
        // The cast truncates, so alpha reaches 255 only at the last pixel.
        int alphaVal = (int) ((this.alphaPosition / maxPosition) * 255f);

        float value;
        float saturation;
        if (this.grayMode) {
            int part = (int) (firstRatio * 255f);
            // The same byte goes into red, green and blue, and alpha fills the top byte; the masks
            // keep each value inside its own byte.
            this.currentColor = ((alphaVal << 24) & -16777216)
            | ((part << 16) & 0xFF0000) | ((part << 8) & 0xFF00) | ((part) & 0xFF);
        } else {
            float hue = firstRatio * 360f;

            // The second bar runs from black through the pure hue to white
            if (secondRatio > 0.5f) {
                saturation = (1f - secondRatio) / 0.5f;
                value = 1f;
            } else {
                // Left half: for example, secondRatio 0.25 gives saturation 1 and value 0.5.
                saturation = 1f;
                value = secondRatio / 0.5f;
            }

            float[] hsv = this.hsvBuffer;
            hsv[0] = hue;
            hsv[1] = saturation;
            hsv[2] = value;
            // Only currentColor changes; nothing here redraws or calls onColorChanged.
            this.currentColor = Color.HSVToColor(alphaVal, hsv);
        }
    }

    public final void notifyColorChanged(int color) {
        // Passing false keeps grayMode as it is, even for a color whose channels are equal.
        this.applyColor(color, false);
        this.updateSaturationGradient();
        Function4<? super Integer, ? super Integer, ? super Boolean, ? super Boolean, Unit> callback = this.onColorChanged;

        if (callback != null) {
            callback.invoke(color, this.purpose, this.gradient, false);
        }
    }

    public final void applyColor(int color, boolean affectMode) {
        this.currentColor = color;

        // grayMode turns on only when red, green and blue are equal. Alpha is ignored, so
        // 0x80808080 and 0xFF808080 both select gray mode while 0xFF808081 does not.
        if (affectMode) {
            int green = (color >> 8) & 255;
            this.grayMode = ((((color >> 16 & 255) == green) && (green == (255 & color))));
        }

        // The divisor has to follow any mode change so that the next draw uses the right number of
        // rows.
        this.updateHeightDivisor();
        this.updateSliderPositions();
        this.invalidate();
    }

    public final void updateHeightDivisor() {
        this.heightDivisor = this.grayMode ? 3f : 4f;
    }

    public final void updateSliderPositions() {
        boolean isGray = this.grayMode;

        // Zero width means the view has not been laid out yet; the flag makes onDraw repeat this
        // call.
        if (this.getWidth() == 0) {
            this.pendingLayout = true;
        } else {
            // Offsets here are scaled by the full bar width, while updateColor divides by width -
            // 1. For example, on a 201 px bar, gray channel 127 gives 127 / 255 * 201, which
            // truncates to 100.
            float width = getWidth() - 2 * this.sidePadding;
            if (isGray) {
                // Gray mode reads the blue byte alone and leaves secondPosition unchanged.
                this.firstPosition = (int) (((this.currentColor & 255) / 255f) * width);
                this.alphaPosition = (int) ((((this.currentColor >> 24) & 255) / 255f) * width);
            } else {
                Color.colorToHSV(this.currentColor, this.hsvBuffer);
                int alpha = (this.currentColor >> 24) & 255;
                float saturation = this.hsvBuffer[1];
                float value = this.hsvBuffer[2];
                float secondRatio;
                // This inverts updateColor's split: full-value colors with some white go to the
                // right half, and all others go to the left half by value. On a 200 px bar,
                // saturation 0.5 and value 1 give ratio 0.75 and offset 150; saturation 1 and
                // value 0.5 give 0.25 and offset 50; black gives 0.
                if (saturation < 1f && value >= 1f) {
                    secondRatio = 1f - (saturation * 0.5f);
                } else {
                    secondRatio = value * 0.5f;
                }

                this.firstPosition = (int) ((this.hsvBuffer[0] / 360f) * width);
                this.secondPosition = (int) (width * secondRatio);
                this.alphaPosition = (int) (width * (alpha / 255f));
            }

            // Clamped so each handle stays inside 0..bar width whatever the rounding gives.
            if (this.firstPosition < 0) {
                this.firstPosition = 0;
            } else if (this.firstPosition > width) {
                this.firstPosition = (int) width;
            }

            if (this.secondPosition < 0) {
                this.secondPosition = 0;
            } else if (this.secondPosition > width) {
                this.secondPosition = (int) width;
            }

            if (this.alphaPosition < 0) {
                this.alphaPosition = 0;
            } else if (this.alphaPosition > width) {
                this.alphaPosition = (int) width;
            }

            // The middle bar depends on the new hue.
            this.updateSaturationGradient();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        android.graphics.LinearGradient linearGradient;

        // This is the first draw after a deferred updateSliderPositions, and the width is now
        // known.
        if (this.pendingLayout) {
            this.pendingLayout = false;
            this.updateSliderPositions();
        }

        float rowHeight;
        if (this.grayMode) {
            // createBitmaps builds the checker and the hue strip together, lazily on the first
            // draw, once the width is known.
            if (this.alphaBitmap == null) {
                this.createBitmaps();
            }

            // Each bar is centered on a row line: with a height of 300 and divisor 3, the gray bar
            // sits at y 100 and the second bar at y 200.
            rowHeight = this.getHeight() / this.heightDivisor;
            float barHeightHalf = this.barHeight / 2f;
            float topY = (rowHeight - barHeightHalf);
            float bottomY = rowHeight + barHeightHalf;
            float startX = this.sidePadding;
            int barWidth = (int) (this.getWidth() - 2 * this.sidePadding);
            this.barRect.set(startX, topY, startX + (float) barWidth, bottomY);

            int[] grayGradient = new int[]{-16777216, -1};
            linearGradient = new LinearGradient(startX, 0f, startX + barWidth, 0f, grayGradient, null, Shader.TileMode.CLAMP);

            this.paint.setShader(linearGradient);
            canvas.drawRect(this.barRect, this.paint);
            this.paint.setShader(null);

            if (this.showAlphaBar) {
                this.barRect.set(startX, topY + rowHeight,
                        startX + (float) barWidth, bottomY + rowHeight);
                android.graphics.Bitmap bitmap = this.alphaBitmap;
                // The checker is drawn first, so the transparent end of the gradient drawn over it
                // shows the pattern.
                canvas.drawBitmap(bitmap, null, this.barRect, this.paint);

                // Runs from fully transparent to the current color with alpha forced to 255,
                // previewing each alpha along the bar.
                int[] alphaGradient = new int[]{0, this.currentColor | -16777216};
                LinearGradient alphaGradientShader = new LinearGradient(startX, 0f, startX + barWidth,
                        0f, alphaGradient, null, Shader.TileMode.CLAMP);

                this.paint.setShader(alphaGradientShader);
                canvas.drawRect(this.barRect, this.paint);
                this.paint.setShader(null);
            } else {
                // Without the alpha bar, the second row shows a plain black-to-white gradient.
                this.barRect.set(startX, topY + rowHeight,
                        startX + (float) barWidth, bottomY + rowHeight);
                int[] alphaGradient = new int[]{-16777216, -1};

                linearGradient = new LinearGradient(startX,
                        0f, startX + barWidth, 0f, alphaGradient, null, Shader.TileMode.CLAMP);
                this.paint.setShader(linearGradient);
                canvas.drawRect(this.barRect, this.paint);
                this.paint.setShader(null);
            }
        } else {
            if (this.alphaBitmap == null) {
                this.createBitmaps();
            }

            // With divisor 4 and a height of 400, the three bars center at y 100, 200 and 300.
            rowHeight = getHeight() / this.heightDivisor;
            float halfBarHeight = barHeight / 2f;
            float topY = rowHeight - halfBarHeight;
            float bottomY = rowHeight + halfBarHeight;

            float sideStart = this.sidePadding;
            int barWidth = (int) (getWidth() - (2 * this.sidePadding));
            this.barRect.set(sideStart, topY, sideStart + (float) barWidth, bottomY);

            Bitmap hueBitmapCheck = this.hueBitmap;
            canvas.drawBitmap(hueBitmapCheck, null,  this.barRect, this.paint);

            int opaqueColor = this.currentColor | -16777216;

            this.barRect.set(sideStart, topY + rowHeight, sideStart + (float) barWidth,
                    bottomY + (rowHeight));

            // Null when nothing has positioned the handles before the first draw.
            if (this.saturationGradient == null) {
                this.updateSaturationGradient();
            }

            this.paint.setShader(this.saturationGradient);

            canvas.drawRect(this.barRect, this.paint);
            this.paint.setShader(null);

            if (this.showAlphaBar) {
                this.barRect.set(sideStart, topY + 2 * rowHeight,
                        sideStart + (float) barWidth, bottomY + 2 * rowHeight);

                android.graphics.Bitmap alphaBitmapCheck = this.alphaBitmap;

                canvas.drawBitmap(alphaBitmapCheck, null,
                        this.barRect, this.paint);

                int[] gradientBar = new int[]{0, opaqueColor};
                linearGradient = new LinearGradient(sideStart, 0f, sideStart + barWidth, 0f,
                        gradientBar, null, Shader.TileMode.CLAMP);

                this.paint.setShader(linearGradient);
                canvas.drawRect(this.barRect, this.paint);
                this.paint.setShader(null);
            } else {
                this.barRect.set(sideStart, topY + 2 * rowHeight,
                        sideStart + (float) barWidth, bottomY + 2 * rowHeight);

                int[] gradientBar  = new int[]{-16777216, -1};

                linearGradient = new LinearGradient(sideStart, 0f, sideStart + barWidth, 0f,
                        gradientBar, null, Shader.TileMode.CLAMP);
                this.paint.setShader(linearGradient);
                canvas.drawRect(this.barRect, this.paint);
                this.paint.setShader(null);
            }
        }
        // Handles are drawn round and antialiased; the square cap and aliased paint used for the
        // bars are put back at the end.
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);

        if (this.grayMode) {
            rowHeight = getHeight() / this.heightDivisor;
            float[] handles = this.grayHandles;
            // A handle's x adds sidePadding to its offset, and its y is the center of that
            // handle's row.
            handles[0] = sidePadding + this.firstPosition;

            handles[1] = rowHeight;
            handles[2] = this.sidePadding + this.alphaPosition;
            handles[3] = 2 * rowHeight;

            this.paint.setColor(-16777216);
            this.paint.setStyle(Paint.Style.STROKE);
            // A black point slightly wider than the white one drawn over it leaves a thin dark
            // ring: with a stroke unit of 10 px, 41 px against 40 px gives half a pixel on each
            // side.
            this.paint.setStrokeWidth(this.strokeUnit * 4.1f);

            float[] handlePoints = this.grayHandles;
            canvas.drawPoints(handlePoints, this.paint);
            this.paint.setColor(-1);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setStrokeWidth(this.strokeUnit * 4f);

            canvas.drawPoints(this.grayHandles, this.paint);
        } else {
            rowHeight = getHeight() / this.heightDivisor;

            float sideStart = sidePadding;
            float[] handles = this.hueHandles;

            handles[0] = firstPosition + sideStart;
            handles[1] = rowHeight;
            handles[2] = secondPosition + sideStart;
            handles[3] = 2 * rowHeight;
            handles[4] = sideStart + alphaPosition;
            handles[5] = 3 * rowHeight;

            paint.setColor(-16777216);
            paint.setStyle(Paint.Style.STROKE);
            // The color-mode ring is twice as thick, 4.2 stroke units against 4.
            paint.setStrokeWidth(strokeUnit * 4.2f);

            float[] hueHandlesArray = this.hueHandles;
            canvas.drawPoints(hueHandlesArray, paint);

            this.paint.setColor(-1);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setStrokeWidth(this.strokeUnit * 4f);

            canvas.drawPoints(this.hueHandles, this.paint);
        }
        this.paint.setStrokeCap(Paint.Cap.SQUARE);
        this.paint.setAntiAlias(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        GestureDetector detector = this.gestureDetector;
        // Every event is reported as handled, so the view keeps receiving the whole gesture; an
        // ACTION_UP that the detector does not consume ends sliding.
        if (detector.onTouchEvent(motionEvent)) {
            return true;
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.sliding = false;
            }
            return true;
        }
    }
}

/*
 * Draws one or more lines of text inside a rotatable rectangle and gives that rectangle a closed
 * four-corner outline. Two points set the box: setPoints or loadFromStrings fills them, and
 * applyPath turns them into textBox and the rotated outline. drawFill then works from textBox
 * alone. It scales textBox into the target rectangle, applies rotation and mirroring to the
 * canvas, and sizes the text so the lines split the box height and the widest line fills the box
 * width. With an outline width set, each line is stroked first and then filled over the stroke,
 * using a solid colour or a gradient.
 */
package app.bezier;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pellania.lannotra.MainActivity;

import app.media.TextStyleConfig;

import app.util.AppUtils;

import java.util.List;

public final class TextShape extends VectorPath {
    /**
     * Passed on to the TextStyleConfig this shape creates, and to the copies that createEmpty
     * makes.
     */
    public final Context context;
    public final PointF[] corners;
    /**
     * Box in the shape's own coordinates. applyPath rebuilds it, and drawFill scales it by the
     * smaller side of the target rectangle.
     */
    public final RectF textBox;
    /**
     * Holds textBox mapped into the target rectangle for the current drawFill call. It is
     * rewritten on every draw.
     */
    public final RectF drawRect;
    public BlurMaskFilter[] blurFilters;
    /**
     * Holds the measured bounds of a single glyph, which drawFill uses to estimate the height of
     * the text block.
     */
    public final android.graphics.Rect textRect;
    /**
     * Only read from and written to the saved fields here; nothing in this class's drawing uses
     * it.
     */
    public boolean fitToParent;
    public TextStyleConfig text;

    public TextShape(Context context) {
        super(9);

        this.context = context;
        this.textBox = new RectF();
        this.drawRect = new RectF();
        this.text = new TextStyleConfig(this.context);
        this.textRect = new android.graphics.Rect();
        // Corner fractions of textBox in outline order: top-left, top-right, bottom-right,
        // bottom-left. applyPath indexes them as 0..3, so the order matters.
        this.corners = new PointF[] {
                new PointF(0.0f, 0.0f),
                new PointF(1.0f, 0.0f),
                new PointF(1.0f, 1.0f),
                new PointF(0.0f, 1.0f)
        };

        // Two outer blur filters of radius 4 and 8, plus an empty third slot.
        this.blurFilters = new BlurMaskFilter[] {
                new BlurMaskFilter(4, BlurMaskFilter.Blur.OUTER),
                new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER),
                null
        };

        // One reusable point per entry in corners. applyPath writes into them by index, so this
        // array must be at least as long as corners.
        this.scratchPoints = new PointF[] {
                new PointF(0, 0), new PointF(0, 0), new PointF(0, 0), new PointF(0, 0)
        };

        // With no lines, drawFill skips all text drawing and only saves and restores the canvas.
        this.text.texts = new String[]{};
        this.fillColor = Color.WHITE;
        this.strokeColor = Color.BLACK;
    }
    
    @Override
    public void setPoints(PointF ...pointFs) {
        // Only the first two given points are used, so callers must pass at least two. The list is
        // appended to, not cleared.
        this.points.add(pointFs[0]);
        this.points.add(pointFs[1]);

        // Rebuilds the outline, which also recomputes textBox, before the tight box is written
        // into bounds.
        VectorPath.applyPathWithDefaults(this, null, false, false, 7, null);
        this.fillTightBox(this.bounds);
    }

    @Override
    public void loadFromStrings(List<String> fields) {
        super.loadFromStrings(fields);

        // Two record layouts are accepted. With 30 fields the text values come from indices 28 and
        // 29. With exactly 28 fields they come from 26 and 27. Any list of 28 fields or fewer
        // takes the second branch, so it must hold at least 28 entries.
        if (fields.size() > 28) {
            this.fitToParent = Boolean.parseBoolean(fields.get(28));
            this.text.parseSettings(fields.get(29));
        }
        else {
            this.fitToParent = Boolean.parseBoolean(fields.get(26));
            this.text.parseSettings(fields.get(27));
        }
    }

    @Override
    public void applyPath(Path bezierPath, boolean reset, boolean clockwise) {

        PointF[] cachedPts = this.scratchPoints;
        assert cachedPts != null;

        // The rotation pivot is the midpoint of the two points, not the centre of textBox.
        float centerX = (this.points.get(1).x + this.points.get(0).x) / 2;
        float centerY = (this.points.get(1).y + this.points.get(0).y) / 2;

        // drawFill reads textBox, so it depends on this method having run since the points last
        // changed.
        this.computeTightBox(this.textBox);

        RectF textBox = this.textBox;
        // Example: textBox (10,20,110,70) and corner (1,1) give (110,70), which is then rotated
        // about the pivot.
        for (int i = 0, cornersLength = corners.length; i < cornersLength; i++) {
            cachedPts[i].x = textBox.left + corners[i].x * textBox.width();
            cachedPts[i].y = textBox.top + corners[i].y * textBox.height();
            AppUtils.rotatePoint(cachedPts[i], centerX, centerY, this.rotation);
        }

        cachedPts = this.scratchPoints;
        assert cachedPts != null;

        // Without reset, no moveTo is issued, so the lines continue from the path's current point.
        // This lets this outline join a path that is already open.
        if (reset) {
            bezierPath.reset();
            // Clockwise traces corners 0→1→2→3. The other direction starts at corner 3 and traces
            // 3→2→1→0, which is the same ring reversed.
            if (clockwise) {
                bezierPath.moveTo(cachedPts[0].x, cachedPts[0].y);
            } else {
                bezierPath.moveTo(cachedPts[3].x, cachedPts[3].y);
            }
        }

        if (clockwise) {
            bezierPath.lineTo(cachedPts[1].x, cachedPts[1].y);
            bezierPath.lineTo(cachedPts[2].x, cachedPts[2].y);
            bezierPath.lineTo(cachedPts[3].x, cachedPts[3].y);
        } else {
            bezierPath.lineTo(cachedPts[2].x, cachedPts[2].y);
            bezierPath.lineTo(cachedPts[1].x, cachedPts[1].y);
            bezierPath.lineTo(cachedPts[0].x, cachedPts[0].y);
        }

        bezierPath.close();
        this.closed = true;
    }

    @Override
    public VectorPath createEmpty(boolean includeChildren) {
        // Despite the method name, the result is a full copy. The points go through copyPointsTo,
        // the other state through copyTo, and the outline is rebuilt so the copy can be drawn at
        // once.
        TextShape textShape = new TextShape(this.context);
        this.copyPointsTo(textShape, includeChildren);
        this.copyTo(textShape);

        VectorPath.applyPathWithDefaults(textShape, null, false, false, 7, null);
        return textShape;
    }

    @Override
    public void drawFill(Canvas canvas, RectF dstRectF) {
        // Example: a target of 800×600 gives a scale of 600, so a textBox of (0.1,0.2,0.5,0.4)
        // maps to a drawRect of (60,120,300,240).
        float scale = Math.min(dstRectF.width(), dstRectF.height());

        this.drawRect.set(
                dstRectF.left + this.textBox.left * scale, dstRectF.top + this.textBox.top * scale,
                dstRectF.left + this.textBox.right * scale, dstRectF.top + this.textBox.bottom * scale
        );

        // The rotation and mirror scales below affect only this shape's drawing, because restore
        // at the end undoes them.
        canvas.save();

        canvas.rotate(-AppUtils.toDegrees(this.rotation), this.drawRect.centerX(), this.drawRect.centerY());

        // Mode 1 flips left–right, mode 2 flips top–bottom and mode 3 flips both, each about the
        // centre of drawRect. Any other value leaves the text unmirrored.
        switch (this.symmetryMode) {
            case 1: {
                canvas.scale(-1.0F, 1.0F, this.drawRect.centerX(), this.drawRect.centerY());
                break;
            }
            case 2: {
                canvas.scale(1.0F, -1.0F, this.drawRect.centerX(), this.drawRect.centerY());
                break;
            }
            case 3: {
                canvas.scale(-1.0F, -1.0F, this.drawRect.centerX(), this.drawRect.centerY());
                break;
            }
        }

        if (this.text.texts.length > 0) {
            // Each line gets an equal share of the box height. For example, a height of 120 with 3
            // lines gives a text size of 40.
            float textSize = this.drawRect.height() / this.text.texts.length;

            this.paint.setTextSize(textSize);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setAntiAlias(true);
            this.paint.setTextAlign(this.text.alignment);
            this.paint.setTypeface(this.text.typeface);

            // Value 1 gives fake bold, 2 gives a slant with a skew of -0.25, and 3 gives both.
            // Every branch sets both properties so no setting carries over from an earlier draw.
            switch (this.text.spacing) {
                case 1: {
                    this.paint.setTextSkewX(0.0f);
                    this.paint.setFakeBoldText(true);
                    break;
                }
                case 2: {
                    this.paint.setTextSkewX(-0.25f);
                    this.paint.setFakeBoldText(false);
                    break;
                }
                case 3: {
                    this.paint.setTextSkewX(-0.25f);
                    this.paint.setFakeBoldText(true);
                    break;
                }
                default: {
                    this.paint.setTextSkewX(0.0f);
                    this.paint.setFakeBoldText(false);
                    break;
                }
            }

            float maxWidth = 0.0F;
            float maxHeight = 0.0F;

            float targetWidth = this.drawRect.width();
            for (int i = 0, textsLength = this.text.texts.length; i < textsLength; i++) {
                float width = this.paint.measureText(this.text.texts[i]);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
            // Stretches or squeezes the glyphs so the widest line matches the box width. For
            // example, a widest line of 200 in a box 240 wide gives a scale of 1.2. If every line
            // is empty, the width stays 0 and the scale is left unchanged.
            if (maxWidth > 0) {
                this.paint.setTextScaleX(targetWidth / maxWidth);
            }

            if (this.text.texts.length > 0) {
                // The glyph whose bounds are measured depends on whether the first line starts
                // with a capital letter. An empty first line counts as lowercase.
                String sym = this.text.texts[0].length() > 0 && Character.isUpperCase(this.text.texts[0].charAt(0)) ? "O" : "o";
                this.paint.getTextBounds(sym, 0, sym.length(), this.textRect);
                // Example: a glyph 28 high, 3 lines and a text size of 40 give 28 + 2×40 = 108.
                maxHeight = textRect.height() + (this.text.texts.length - 1) * textSize;
            }

            float startY = (this.drawRect.height() - maxHeight) / 2;
            float x;
            switch (this.text.alignment) {
                case LEFT:
                    x = this.drawRect.left;
                    break;
                case RIGHT:
                    x = this.drawRect.right;
                    break;
                case CENTER:
                default:
                    x = this.drawRect.centerX();
            }

            // Continuing the example: a box height of 120 gives startY = (120 − 108) / 2 = 6, so
            // the first baseline is at top + 40 − 6 = top + 34. Each later line moves down by one
            // text size.
            float y = this.drawRect.top + textSize - startY;
            for (int i = 0, textsLength = this.text.texts.length; i < textsLength; i++) {
                // A text outline size of 0 means fill only. Any other value draws an outline
                // stroke first and then fills over it, so the fill covers the inner half of the
                // stroke.
                if (this.text.textSize == 0) {
                    if (this.fillGradient == null) {
                        this.paint.setColor(this.fillColor);
                        // The colour's own alpha is scaled by opacity. For example, alpha 255 with
                        // opacity 128 gives 128.
                        this.paint.setAlpha((int) (Color.alpha(this.fillColor) / 255F * this.opacity));
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);
                    } else {
                        assert this.fillGradient != null;
                        this.fillGradient.updateMatrix(
                                dstRectF, this.computeChildBox(), this.bounds.centerX(), this.bounds.centerY(), 0.0F
                        );

                        this.paint.setAlpha(255);
                        this.paint.setShader(this.fillGradient.shader);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);

                        // The shader is cleared after each gradient draw so that solid-colour
                        // draws later in the loop are not tinted by it.
                        this.paint.setShader(null);
                    }
                } else {
                    // The stroke width follows the target's size relative to canvasWidth. For
                    // example, dp1Size 3, text size 2 and a target half as wide as canvasWidth
                    // give 3×2×0.5 = 3.
                    float newSize = dstRectF.width() / this.canvasWidth;
                    float strokeWidth = MainActivity.dp1Size * this.text.textSize * newSize;
                    if (this.strokeGradient == null) {
                        this.paint.setColor(this.strokeColor);
                        this.paint.setAlpha((int) (Color.alpha(this.strokeColor) / 255F * this.opacity));
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(strokeWidth);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);
                    } else {
                        assert this.strokeGradient != null;
                        this.strokeGradient.updateMatrix(
                                dstRectF, this.computeChildBox(), this.bounds.centerX(), this.bounds.centerY(), 0.0F
                        );

                        this.paint.setAlpha(255);
                        this.paint.setShader(this.strokeGradient.shader);
                        this.paint.setStyle(Paint.Style.STROKE);
                        this.paint.setStrokeWidth(strokeWidth);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);

                        this.paint.setShader(null);
                    }

                    if (this.fillGradient == null) {
                        this.paint.setColor(this.fillColor);
                        this.paint.setAlpha((int) (Color.alpha(this.fillColor) / 255F * this.opacity));
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);
                    } else {
                        assert this.fillGradient != null;
                        this.fillGradient.updateMatrix(
                                dstRectF, this.computeChildBox(), this.bounds.centerX(), this.bounds.centerY(), 0
                        );

                        this.paint.setAlpha(255);
                        this.paint.setShader(this.fillGradient.shader);
                        this.paint.setStyle(Paint.Style.FILL);
                        canvas.drawText(this.text.texts[i], x, y, this.paint);

                        this.paint.setShader(null);
                    }
                }

                y += textSize;
            }
            // The shared paint's typeface and width scale go back to their defaults so later users
            // of this paint do not pick them up.
            this.paint.setTypeface(null);
            this.paint.setTextScaleX(1);
        }

        canvas.restore();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\n");
        sb.append(this.fitToParent);
        sb.append("\n");
        sb.append(this.text);
        return sb.toString();
    }
}

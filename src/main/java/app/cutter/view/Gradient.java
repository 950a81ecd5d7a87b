/*
 * Describes a color gradient over normalized start and end points, with parallel color and stop
 * arrays, and keeps an Android Shader built from them; mode 1 is linear, 3 is sweep and any other
 * value is radial. Each mutator ends with updateShader, which rebuilds the shader in unit
 * coordinates with an identity local matrix. updateMatrix then maps that unit space onto a
 * destination rectangle with rotation. toString and parse share a colon-separated text form so a
 * gradient can be stored and restored, and getPoints gives screen positions for each stop.
 */
package app.cutter.view;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import app.util.AppUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.text.StringsKt;

public final class Gradient {
    /**
     * Android's gradient shaders require colors and stops to have equal lengths, so replace both
     * together.
     */
    public int[] colors;
    public PointF end;
    /**
     * One-shot flags: the first setMode to radial (2) or sweep (3) moves start to the center, and
     * later switches keep it where it is.
     */
    public boolean radialCentered;
    public PointF start;
    public float[] stops;
    public boolean sweepCentered;
    public final Matrix matrix;
    public Shader shader;
    public int mode;

    public Gradient(int mode) {
        this.mode = mode;
        this.start = new PointF();
        this.end = new PointF();
        this.stops = new float[3];
        this.colors = new int[3];
        this.matrix = new Matrix();
        this.radialCentered = true;
        this.sweepCentered = true;
        float[] defaultStops = this.stops;
        defaultStops[0] = 0.0f;
        defaultStops[1] = 0.5f;
        defaultStops[2] = 1.0f;
        int[] defaultColors = this.colors;
        defaultColors[0] = Color.RED;
        defaultColors[1] = Color.GREEN;
        defaultColors[2] = Color.BLUE;
        // Linear runs from the left-middle to the right-middle; other modes start at the center,
        // giving a radial radius of 0.5.
        if (this.mode == 1) {
            this.start = new PointF(0.0f, 0.5f);
        } else {
            this.start = new PointF(0.5f, 0.5f);
        }
        this.end = new PointF(1.0f, 0.5f);
        updateShader();
    }

    public final void setMode(int newMode) {
        this.mode = newMode;
        if (newMode == 3) {
            if (this.sweepCentered) {
                this.sweepCentered = false;
                this.start.set(0.5f, 0.5f);
            }
        } else if (newMode == 2 && this.radialCentered) {
            this.radialCentered = false;
            this.start.set(0.5f, 0.5f);
        }
        updateShader();
    }

    public final Gradient copy() {
        // The arrays are copied, so edits to the copy's stops or colors leave this gradient
        // unchanged; points are copied by value through set.
        Gradient gradient = new Gradient(this.mode);
        int currentMode = this.mode;
        float[] currentStops = this.stops;
        int[] currentColors = this.colors;
        gradient.mode = currentMode;
        gradient.stops = Arrays.copyOf(currentStops, currentStops.length);
        gradient.colors = Arrays.copyOf(currentColors, currentColors.length);

        gradient.start.set(this.start);
        gradient.end.set(this.end);
        gradient.updateShader();
        return gradient;
    }

    /**
     * Reflects both points across the line at pivot, x becoming 2 * pivot - x: with pivot 0.5, a
     * start x of 0.2 becomes 0.8.
     */
    public final void mirror(float pivot, boolean horizontal) {
        PointF startPoint = this.start;
        float startX = startPoint.x;
        float startY = startPoint.y;
        PointF endPoint = this.end;
        float endX = endPoint.x;
        float endY = endPoint.y;
        if (horizontal) {
            this.start.set(pivot - startX + pivot, startY);
            this.end.set(pivot - endX + pivot, endY);
        } else {
            this.start.set(startX, pivot - startY + pivot);
            this.end.set(endX, pivot - endY + pivot);
        }
        updateShader();
    }

    /**
     * Returns x, y pairs, one per stop, with start first and end last. Points are scaled by
     * uRectF's size, rotated about its center and offset by its left and top. They are then scaled
     * by dstRectF's shorter side and moved to its corner: dst (0, 0, 200, 100) with unit uRectF
     * and start (0, 0.5) puts the first pair at (0, 50).
     */
    public final float[] getPoints(RectF dstRectF, RectF uRectF, float rotation) {
        float min = Math.min(dstRectF.width(), dstRectF.height());
        PointF startPoint = new PointF(this.start.x * uRectF.width(), this.start.y * uRectF.height());
        PointF endPoint = new PointF(this.end.x * uRectF.width(), this.end.y * uRectF.height());
        PointF center = new PointF(uRectF.width() / 2.0f, uRectF.height() / 2.0f);
        AppUtils.rotatePoint(startPoint, center.x, center.y, rotation);
        AppUtils.rotatePoint(endPoint, center.x, center.y, rotation);
        float[] points = new float[(this.stops.length * 2)];
        points[0] = dstRectF.left + (min * (uRectF.left + startPoint.x));
        points[1] = dstRectF.top + (min * (uRectF.top + startPoint.y));
        points[points.length - 2] = dstRectF.left + (min * (uRectF.left + endPoint.x));
        points[points.length - 1] = dstRectF.top + (min * (uRectF.top + endPoint.y));
        int i = 1;
        int length = this.stops.length - 1;
        // Inner stops lie on the line from start to end at their fraction of its length
        while (i < length) {
            float endX = endPoint.x;
            float startX = startPoint.x;
            float endY = endPoint.y;
            float startY = startPoint.y;
            float angle = (float) Math.atan2(endY - startY, endX - startX);
            float distance = (float) Math.hypot(endX - startX, endY - startY);
            // With start (0, 0.5), end (1, 0.5) and stop 0.5, distance is 1 and angle 0, giving
            // (0.5, 0.5).
            float stopDistance = this.stops[i] * distance;
            float stopX = (((float) Math.cos(angle)) * stopDistance) + startPoint.x;
            float stopY = (stopDistance * ((float) Math.sin(angle))) + startPoint.y;
            int index = i * 2;
            points[index] = dstRectF.left + (min * (uRectF.left + stopX));
            points[index + 1] = dstRectF.top + (min * (uRectF.top + stopY));
            i++;
        }
        return points;
    }

    /**
     * Reads mode:start:end:[stops]:[colors], the form toString writes, so point text must hold no
     * colon. Too few parts, bad numbers or malformed JSON throw, and fields set before the failure
     * keep their new values.
     */
    public final void parse(String str) throws JSONException {
        List<String> parts = StringsKt.split(str, new String[]{":"}, false, 0);
        this.mode = Integer.parseInt(parts.get(0));
        this.start.set(AppUtils.parsePoint(parts.get(1)));
        this.end.set(AppUtils.parsePoint(parts.get(2)));
        String stopsJson = parts.get(3);
        JSONArray stopsArray = new JSONArray(stopsJson);
        int length = stopsArray.length();
        float[] parsedStops = new float[length];
        int colorIndex = 0;
        int stopIndex = 0;
        while (stopIndex < length) {
            // getString accepts both number and string elements, which are then parsed.
            String string = stopsArray.getString(stopIndex);
            parsedStops[stopIndex] = Float.parseFloat(string);
            stopIndex++;
        }
        this.stops = parsedStops;
        String colorsJson = parts.get(4);
        JSONArray colorsArray = new JSONArray(colorsJson);
        int colorsLength = colorsArray.length();
        int[] parsedColors = new int[colorsLength];
        while (colorIndex < colorsLength) {
            String string = colorsArray.getString(colorIndex);
            parsedColors[colorIndex] = Integer.parseInt(string);
            colorIndex++;
        }
        this.colors = parsedColors;
        updateShader();
    }

    @Override
    public boolean equals(Object other) {
        // Compares mode, then the stop and color arrays element by element, then the points; the
        // shader and centering flags are ignored.
        if (other == null || !(other instanceof Gradient) || this.mode != ((Gradient) other).mode || this.stops.length != ((Gradient) other).stops.length) {
            return false;
        }
        int length = this.stops.length;
        for (int i = 0; i < length; i++) {
            if (this.stops[i] != ((Gradient) other).stops[i]) {
                return false;
            }
        }
        if (this.colors.length != ((Gradient) other).colors.length) {
            return false;
        }
        int colorsLength = this.colors.length;
        for (int i = 0; i < colorsLength; i++) {
            if (this.colors[i] != ((Gradient) other).colors[i]) {
                return false;
            }
        }
        return Objects.equals(this.start, ((Gradient) other).start) && Objects.equals(this.end, ((Gradient) other).end);
    }

    /**
     * Mode 1 draws a line from start to end, mode 3 sweeps around start, and other modes draw a
     * circle centered at start that reaches end.
     */
    public final void updateShader() {
        Shader oldShader = this.shader;
        if (oldShader != null) {
            oldShader.setLocalMatrix(null);
        }
        int currentMode = this.mode;
        if (currentMode == 1) {
            this.shader = new LinearGradient(this.start.x, this.start.y, this.end.x, this.end.y, this.colors, this.stops, Shader.TileMode.CLAMP);
        } else if (currentMode != 3) {
            float radius = (float) Math.hypot(this.end.x - this.start.x, this.end.y - this.start.y);
            // RadialGradient rejects a non-positive radius, so coincident points get a tiny one.
            if (radius <= 0) {
                radius = 1.0E-4f;
            }
            PointF center = this.start;
            this.shader = new RadialGradient(center.x, center.y, radius, this.colors, this.stops, Shader.TileMode.CLAMP);
        } else {
            PointF center = this.start;
            this.shader = new SweepGradient(center.x, center.y, this.colors, this.stops);
        }
        // Until updateMatrix runs, the shader draws in unit coordinates.
        this.matrix.reset();
        this.shader.setLocalMatrix(this.matrix);
    }

    /**
     * Scales unit space by uRectF's size times dstRectF's shorter side and shifts it to uRectF's
     * corner within dst. It then rotates by -rotation about (cx, cy) in the same scaled units: dst
     * (0, 0, 200, 100) and a unit uRectF map unit point (1, 0.5) to (100, 50).
     */
    public final void updateMatrix(RectF dstRectF, RectF uRectF, float cx, float cy, float rotation) {
        this.matrix.reset();
        float min = Math.min(dstRectF.width(), dstRectF.height());
        this.matrix.setScale(min * uRectF.width(), min * uRectF.height());
        this.matrix.postTranslate(dstRectF.left + (uRectF.left * min), dstRectF.top + (uRectF.top * min));
        this.matrix.postRotate(-AppUtils.toDegrees(rotation), dstRectF.left + (cx * min), dstRectF.top + (cy * min));
        Shader currentShader = this.shader;
        if (currentShader != null) {
            currentShader.setLocalMatrix(this.matrix);
        }
    }

    @Override
    public String toString() {
        try {
            String prefix = "" + this.mode + ":" + AppUtils.pointToString(this.start) + ":" + AppUtils.pointToString(this.end) + ":";
            JSONArray stopsArray = new JSONArray();
            for (float stop : this.stops) {
                stopsArray.put(stop);
            }
            JSONArray colorsArray = new JSONArray();
            for (int color : this.colors) {
                colorsArray.put(color);
            }
            return prefix + stopsArray.toString() + ":" + colorsArray.toString();
        } catch (JSONException e) {
            // put throws for a NaN or infinite value, and that exception leaves toString as is.
            throw Gradient.<RuntimeException>rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original exception object is thrown; the return type only
        // lets callers write throw.
        throw (T) thrown;
    }
}

/*
 * Holds a selection as an initial and a current rectangle plus a rotation, with value equality,
 * hashing and text over all three. The copy constructor duplicates both rectangles, so the copy
 * can change without touching the source. The no-argument constructor gives two empty rectangles
 * and zero rotation.
 */
package app.cutter.view;

import android.graphics.RectF;

import java.util.Objects;

import app.util.strings.StringUtils;

public final class Selector {

    public final RectF currentRect;
    public final RectF initialRect;
    public float rotation;

    // Bits of defaultsMask select which arguments take their default value
    public Selector(RectF initialRect, RectF currentRect, float rotation, int defaultsMask) {
        // Mask 7 replaces all three arguments; mask 4 keeps the given rectangles and only zeroes
        // rotation.
        if ((defaultsMask & 1) != 0) {
            initialRect = new RectF();
        }
        if ((defaultsMask & 2) != 0) {
            currentRect = new RectF();
        }
        if ((defaultsMask & 4) != 0) {
            rotation = 0.0f;
        }
        this.initialRect = initialRect;
        this.currentRect = currentRect;
        this.rotation = rotation;
    }

    public Selector(Selector selector) {
        RectF iniRect = new RectF(selector.initialRect);
        RectF currRect = new RectF(selector.currentRect);
        float selectorRotation = selector.rotation;
        this.initialRect = iniRect;
        this.currentRect = currRect;
        this.rotation = selectorRotation;
    }

    public Selector() {
        this(null, null, 0.0f, 7);
    }

    @Override
    public boolean equals(Object other) {
        // Float.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, matching
        // floatToIntBits in hashCode.
        return this == other || ((other instanceof Selector) && Objects.equals(this.initialRect, ((Selector) other).initialRect) && Objects.equals(this.currentRect, ((Selector) other).currentRect) && Float.compare(this.rotation, ((Selector) other).rotation) == 0);
    }

    @Override
    public int hashCode() {
        RectF iniRect = this.initialRect;
        int i = 0;
        // Null rectangles hash as 0.
        int hashCode = (iniRect != null ? iniRect.hashCode() : 0) * 31;
        RectF currRect = this.currentRect;
        if (currRect != null) {
            i = currRect.hashCode();
        }
        return ((hashCode + i) * 31) + Float.floatToIntBits(this.rotation);
    }

    @Override
    public String toString() {
        return StringUtils.newBuilderFrom("Selector(iniRectF=").append(this.initialRect).append(", currRectF=").append(this.currentRect).append(", rotation=").append(this.rotation).append(")").toString();
    }
}

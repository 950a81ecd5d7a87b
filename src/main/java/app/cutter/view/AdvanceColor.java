/*
 * Value holder pairing a packed color int with an optional Gradient, compared and hashed by both
 * fields; equals delegates the gradient check to Gradient.equals, and a null gradient only matches
 * another null.
 */
package app.cutter.view;

import java.util.Objects;

import app.util.strings.StringUtils;

public final class AdvanceColor {

    public final int color;
    public final Gradient gradient;

    public AdvanceColor(int color, Gradient gradient) {
        this.color = color;
        this.gradient = gradient;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || ((other instanceof AdvanceColor) && this.color == ((AdvanceColor) other).color && Objects.equals(this.gradient, ((AdvanceColor) other).gradient));
    }

    @Override
    public int hashCode() {
        // A null gradient adds nothing, so color 2 without a gradient hashes to 62.
        int hashCode = this.color * 31;
        Gradient gradient = this.gradient;
        if (gradient != null) {
            return hashCode + gradient.hashCode();
        }
        return hashCode;
    }

    @Override
    public String toString() {
        return StringUtils.newBuilderFrom("AdvanceColor(color=").append(this.color).append(", gradient=").append(this.gradient).append(")").toString();
    }
}

/*
 * Lookup table that turns Paint.Align ordinals into case numbers: LEFT gives 1, RIGHT gives 2, and
 * any other alignment keeps the array default 0.
 */
package app.bezier;

import android.graphics.Paint;

/**
 * @brief Maps Paint.Align values to switch case indexes.
 */
public final class PaintAlignMap {

    public static final int[] $SwitchMap$android$graphics$Paint$Align = new int[Paint.Align.values().length];

    static {
        $SwitchMap$android$graphics$Paint$Align[Paint.Align.LEFT.ordinal()] = 1;
        $SwitchMap$android$graphics$Paint$Align[Paint.Align.RIGHT.ordinal()] = 2;
    }
}

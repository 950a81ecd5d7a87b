/*
 * Holds lookup tables that turn an ordinal of Paint.Cap, Paint.Join or Path.FillType into a small
 * case number for switch statements. Entries that are not set stay 0. For example, Cap SQUARE maps
 * to 1, ROUND to 2 and BUTT to 0; Join MITER maps to 1, ROUND to 2 and BEVEL to 0; FillType
 * EVEN_ODD maps to 1 and every other fill type to 0.
 */
package app.bezier;

import android.graphics.Paint;
import android.graphics.Path;

public final class PaintSwitchMap {
    public static final int[] $SwitchMap$android$graphics$Paint$Cap = new int[Paint.Cap.values().length];
    public static final int[] $SwitchMap$android$graphics$Paint$Join;
    /**
     * This pair has the same content as the first Cap and Join tables.
     */
    public static final int[] $SwitchMap$android$graphics$Paint$Cap$;
    public static final int[] $SwitchMap$android$graphics$Paint$Join$;
    public static final int[] $SwitchMap$android$graphics$Path$FillType;

    static {
        $SwitchMap$android$graphics$Paint$Cap[Paint.Cap.SQUARE.ordinal()] = 1;
        $SwitchMap$android$graphics$Paint$Cap[Paint.Cap.ROUND.ordinal()] = 2;
        $SwitchMap$android$graphics$Paint$Join = new int[Paint.Join.values().length];
        $SwitchMap$android$graphics$Paint$Join[Paint.Join.MITER.ordinal()] = 1;
        $SwitchMap$android$graphics$Paint$Join[Paint.Join.ROUND.ordinal()] = 2;
        $SwitchMap$android$graphics$Paint$Cap$ = new int[Paint.Cap.values().length];
        $SwitchMap$android$graphics$Paint$Cap$[Paint.Cap.SQUARE.ordinal()] = 1;
        $SwitchMap$android$graphics$Paint$Cap$[Paint.Cap.ROUND.ordinal()] = 2;
        $SwitchMap$android$graphics$Paint$Join$ = new int[Paint.Join.values().length];
        $SwitchMap$android$graphics$Paint$Join$[Paint.Join.MITER.ordinal()] = 1;
        $SwitchMap$android$graphics$Paint$Join$[Paint.Join.ROUND.ordinal()] = 2;
        $SwitchMap$android$graphics$Path$FillType = new int[Path.FillType.values().length];
        $SwitchMap$android$graphics$Path$FillType[Path.FillType.EVEN_ODD.ordinal()] = 1;
    }
}

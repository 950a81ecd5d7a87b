/*
 * Maps each Paint.Align ordinal to a small case number, LEFT to 1 and CENTER to 2, while RIGHT and
 * any other value stay 0.
 */
package app.media;

import android.graphics.Paint;

public final class PaintAlignMapping {
   public static final int[] $SwitchMap$android$graphics$Paint$Align = new int[Paint.Align.values().length];

   static {
      $SwitchMap$android$graphics$Paint$Align[Paint.Align.LEFT.ordinal()] = 1;
      $SwitchMap$android$graphics$Paint$Align[Paint.Align.CENTER.ordinal()] = 2;
   }

   public PaintAlignMapping() {
   }
}

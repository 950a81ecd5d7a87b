/*
 * Turns touch gestures on a ColorPicker into slider moves. onDown finds which slider thumb lies
 * under the finger and stores it in activeSlider and sliding; onScroll then drags that slider, and
 * onSingleTapUp jumps a slider to the tapped x. Positions are pixel offsets from sidePadding, kept
 * within 0 to width minus twice sidePadding minus 1. After a move the picker recomputes its color,
 * redraws and reports to onColorChanged. Gray mode has only the first and alpha sliders.
 */
package app.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pellania.lannotra.views.ColorPicker;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ColorPickerGestureListener extends GestureDetector.SimpleOnGestureListener {
   public final ColorPicker picker;

   public ColorPickerGestureListener(ColorPicker picker) {
      this.picker = picker;
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // The first scroll after a touch down only clears the flag set in onDown
      if (this.picker.firstScroll) {
         this.picker.firstScroll = false;
      } else if (this.picker.getSliding()) {
         // distanceX is previous x minus current x, so negating it gives the finger's movement: a
         // drag 12 px to the right gives distanceX -12 and moves the slider +12.
         float delta = -distanceX;
         // Highest position a thumb may take; e.g. width 500 and sidePadding 20 give 500 - 40 - 1
         // = 459.
         int maxPosition = (int) (this.picker.getWidth() - 2 * this.picker.sidePadding) - 1;
         // Gray mode has no second slider, so activeSlider 1 changes nothing here.
         if (this.picker.grayMode) {
            switch (this.picker.activeSlider) {
               case 0:
                  // The cast truncates toward zero, so a move of under one pixel in a single
                  // event, such as 0.7, adds 0.
                  this.picker.firstPosition += (int) delta;
                  if (this.picker.firstPosition < 0) {
                     this.picker.firstPosition = 0;
                  } else if (this.picker.firstPosition > maxPosition) {
                     this.picker.firstPosition = maxPosition;
                  }
                  break;
               case 2:
                  this.picker.alphaPosition += (int) delta;
                  if (this.picker.alphaPosition < 0) {
                     this.picker.alphaPosition = 0;
                  } else if (this.picker.alphaPosition > maxPosition) {
                     this.picker.alphaPosition = maxPosition;
                  }
                  break;
            }
         } else {
            switch (this.picker.activeSlider) {
               case 0:
                  this.picker.firstPosition += (int) delta;
                  if (this.picker.firstPosition < 0) {
                     this.picker.firstPosition = 0;
                  } else if (this.picker.firstPosition > maxPosition) {
                     this.picker.firstPosition = maxPosition;
                  }
                  // Moving the first slider is the only case that rebuilds the saturation gradient
                  // before the color is recomputed.
                  this.picker.updateSaturationGradient();
                  break;
               case 1:
                  this.picker.secondPosition += (int) delta;
                  if (this.picker.secondPosition < 0) {
                     this.picker.secondPosition = 0;
                  } else if (this.picker.secondPosition > maxPosition) {
                     this.picker.secondPosition = maxPosition;
                  }
                  break;
               case 2:
                  this.picker.alphaPosition += (int) delta;
                  if (this.picker.alphaPosition < 0) {
                     this.picker.alphaPosition = 0;
                  } else if (this.picker.alphaPosition > maxPosition) {
                     this.picker.alphaPosition = maxPosition;
                  }
                  break;
            }
         }

         // Runs after every drag step, even when activeSlider matched no case.
         this.picker.updateColor();
         this.picker.invalidate();
         Function4<Integer, Integer, Boolean, Boolean, Unit> onColorChanged = this.picker.getOnColorChanged();
         if (onColorChanged != null) {
            onColorChanged.invoke(this.picker.getCurrentColor(), this.picker.getPurpose(), this.picker.gradient, Boolean.TRUE);
         }
      }

      // Always reports the scroll as handled, even on the skipped first event or when no thumb is
      // held.
      return true;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      this.picker.firstScroll = true;
      float x = e.getX();
      float y = e.getY();
      // Slider under the touch: 0 and 1 for the color sliders, 2 for the alpha slider, -1 for none
      int pointer;
      float rowHeight;
      float rowReach;
      if (this.picker.grayMode) {
         // Slider centers sit at multiples of rowHeight: the first at rowHeight, alpha at twice
         // it.
         rowHeight = this.picker.getHeight() / this.picker.heightDivisor;
         float touchMargin = this.picker.touchMargin;
         // Vertically a touch must lie within half a row or touchMargin, whichever is smaller, so
         // adjacent rows' zones never overlap; horizontally it must be within touchMargin of the
         // thumb. E.g. height 400 with divisor 4 gives rowHeight 100; with touchMargin 30,
         // rowReach is 30.
         rowReach = Math.min(rowHeight / 2.0F, touchMargin);
         float firstDx = Math.abs(x - (this.picker.sidePadding + this.picker.firstPosition));
         float firstDy = Math.abs(y - rowHeight);
         float alphaDx = Math.abs(x - (this.picker.sidePadding + this.picker.alphaPosition));
         float alphaDy = Math.abs(y - 2 * rowHeight);
         if (firstDx < touchMargin && firstDy < rowReach) {
            pointer = 0;
         } else if (alphaDx < touchMargin && alphaDy < rowReach) {
            pointer = 2;
         } else {
            pointer = -1;
         }
      } else {
         // Three sliders, centered at one, two and three quarters of the view height.
         rowHeight = this.picker.getHeight() / 4.0F;
         float touchMargin = this.picker.touchMargin;
         rowReach = Math.min(rowHeight / 2.0F, touchMargin);
         float firstDx = Math.abs(x - (this.picker.sidePadding + this.picker.firstPosition));
         float firstDy = Math.abs(y - rowHeight);
         float secondDx = Math.abs(x - (this.picker.sidePadding + this.picker.secondPosition));
         float secondDy = Math.abs(y - 2 * rowHeight);
         float alphaDx = Math.abs(x - (this.picker.sidePadding + this.picker.alphaPosition));
         float alphaDy = Math.abs(y - 3 * rowHeight);
         // E.g. height 400: y 210 is 10 from the second row at 200; with x within touchMargin of
         // that thumb, slider 1 is chosen.
         if (firstDx < touchMargin && firstDy < rowReach) {
            pointer = 0;
         } else if (secondDx < touchMargin && secondDy < rowReach) {
            pointer = 1;
         } else if (alphaDx < touchMargin && alphaDy < rowReach) {
            pointer = 2;
         } else {
            pointer = -1;
         }
      }

      this.picker.activeSlider = pointer;
      // sliding is true only when a thumb was hit, and onScroll moves nothing while it is false.
      this.picker.setSliding(this.picker.activeSlider != -1);
      return this.picker.getSliding();
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      ColorPicker target = this.picker;
      float tapX = e.getX();
      float tapY = e.getY();
      // Same bound as in onScroll: width minus both side paddings minus 1.
      int maxPosition = (int) (target.getWidth() - target.sidePadding * 2) - 1;
      float rowHeight;
      int position;
      if (target.grayMode) {
         // Unlike onDown, a tap needs no horizontal closeness to a thumb: y alone picks the row,
         // and that slider jumps to the tapped x.
         rowHeight = target.getHeight() / 3.0F;
         float rowReach = Math.min(rowHeight / 2.0F, target.touchMargin);
         float firstDy = Math.abs(tapY - rowHeight);
         float secondDy = Math.abs(tapY - 2 * rowHeight);
         // x measured from the slider start; e.g. tap x 25 with sidePadding 20 gives 5, while a
         // tap inside the left padding gives a negative value that is clamped to 0 below.
         position = (int) (tapX - target.sidePadding);
         if (firstDy < rowReach) {
            target.firstPosition = position;
         } else if (secondDy < rowReach) {
            target.alphaPosition = position;
         }
      } else {
         rowHeight = target.getHeight() / 4.0F;
         float rowReach = Math.min(rowHeight / 2.0F, target.touchMargin);
         float firstDy = Math.abs(tapY - rowHeight);
         float secondDy = Math.abs(tapY - 2 * rowHeight);
         float thirdDy = Math.abs(tapY - 3 * rowHeight);
         position = (int) (tapX - target.sidePadding);
         if (firstDy < rowReach) {
            target.firstPosition = position;
         } else if (secondDy < rowReach) {
            target.secondPosition = position;
         } else if (thirdDy < rowReach) {
            target.alphaPosition = position;
         }
      }

      // All three positions are clamped, including ones this tap did not change.
      if (target.firstPosition < 0) {
         target.firstPosition = 0;
      } else if (target.firstPosition > maxPosition) {
         target.firstPosition = maxPosition;
      }

      if (target.secondPosition < 0) {
         target.secondPosition = 0;
      } else if (target.secondPosition > maxPosition) {
         target.secondPosition = maxPosition;
      }

      if (target.alphaPosition < 0) {
         target.alphaPosition = 0;
      } else if (target.alphaPosition > maxPosition) {
         target.alphaPosition = maxPosition;
      }

      // Runs even when the tap hit no row, so onColorChanged is called with an unchanged color.
      this.picker.updateColor();
      this.picker.invalidate();
      Function4<Integer, Integer, Boolean, Boolean, Unit> onColorChanged = this.picker.getOnColorChanged();
      if (onColorChanged != null) {
         onColorChanged.invoke(this.picker.getCurrentColor(), this.picker.getPurpose(), this.picker.gradient, Boolean.TRUE);
      }

      return true;
   }
}

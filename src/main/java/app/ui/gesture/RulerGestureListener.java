package app.ui.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.OverScroller;

import com.pellania.lannotra.views.Ruler;

public final class RulerGestureListener extends GestureDetector.SimpleOnGestureListener {
   public final Ruler ruler;

   public RulerGestureListener(Ruler ruler) {
      this.ruler = ruler;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      // A touch stops any fling or animation, so the ruler stays where the finger lands.
      // firstScroll marks the next scroll as the first one.
      OverScroller scroller = this.ruler.scroller;
      scroller.forceFinished(true);
      this.ruler.animating = false;
      this.ruler.flinging = false;
      this.ruler.firstScroll = true;
      return true;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Ruler target = this.ruler;
      int startOffset = target.scrollOffset;
      OverScroller scroller = target.scroller;
      scroller.forceFinished(true);
      scroller = target.scroller;
      // Velocity is negated because the offset moves against the finger. The fling is limited to
      // minScroll..maxScroll, and y is held at 0.
      scroller.fling(startOffset, 0, -((int) velocityX), (int) velocityY, target.minScroll, target.maxScroll, 0, 0);
      target.flinging = true;
      target.postInvalidateOnAnimation();
      return true;
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // The first scroll after a touch down moves by nothing
      if (this.ruler.firstScroll) {
         this.ruler.firstScroll = false;
         // The first scroll step moves by zero instead of by distanceX.
         Ruler.scrollBy(this.ruler, 0.0F);
      } else {
         Ruler.scrollBy(this.ruler, distanceX);
      }

      return true;
   }
}

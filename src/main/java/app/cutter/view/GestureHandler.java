/*
 * Turns raw touches on one view into higher-level GestureListener callbacks: down, drag start,
 * move and end, pinch begin, update and end, fling, long press, double tap, delayed single press
 * and release. The view's touch listener feeds each event to a GestureDetectorCompat that calls
 * back into this object. When two or more pointers are down, it also feeds the event to a
 * ScaleGestureDetector. The scrolling, dragging and scaling flags shared by these callbacks keep a
 * drag and a pinch from being reported at once. Single taps are reported after a delay on a
 * Handler, so a quick second tap can take their place.
 */
package app.cutter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@SuppressLint("ClickableViewAccessibility")
public final class GestureHandler implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {
    public final GestureDetectorCompat panDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Pixel distance a second tap may stray and still count: eight times the dp4 dimension, e.g.
     * 64 when dp4 is 8 pixels.
     */
    public int slop;
    public float pressX;
    public float pressY;
    public float lastTapX;
    public float lastTapY;
    public float spanStart;
    public float lastX;
    public float lastY;
    /**
     * Set on every down so the first scroll after it is swallowed without starting a drag.
     */
    public boolean skipScroll;
    public long pressTime;
    public long lastTapTime;
    /**
     * True from a down until onSingleTapUp; the delayed press reports only while it is false, so a
     * new down cancels a pending one.
     */
    public boolean pressPending;
    public boolean scrolling;
    public boolean dragging;
    public boolean scaling;
    public Handler handler;
    public Function0<Unit> delayedPressAction;
    public final GestureListener listener;

    public GestureHandler(Context context, View view, GestureListener listener) {
        this.listener = listener;
        this.panDetector = new GestureDetectorCompat(context, this);
        this.scaleDetector = new ScaleGestureDetector(context, this);
        // The no-argument Handler binds to the constructing thread's Looper, which must exist.
        this.handler = new Handler();
        this.delayedPressAction = new DelayedPressAction();

        this.slop = context.getResources().getDimensionPixelSize(R.dimen.dp4) * 8;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent motionEvent) {
                int actionMasked = motionEvent.getActionMasked();
                // The && short-circuits, so the scale detector sees only multi-pointer events,
                // while the pan detector below sees every event.
                boolean scaleHandled = motionEvent.getPointerCount() > 1 && GestureHandler.this.scaleDetector.onTouchEvent(motionEvent);
                boolean handled = GestureHandler.this.panDetector.onTouchEvent(motionEvent) || scaleHandled;
                // Release is reported on every final lift or cancel, and drag end only when a
                // single-pointer drag was active.
                if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                    GestureHandler.this.listener.onRelease(motionEvent.getX(), motionEvent.getY());
                    if (motionEvent.getPointerCount() == 1 && GestureHandler.this.dragging) {
                        GestureHandler.this.dragging = false;
                        GestureHandler.this.listener.onDragEnd(motionEvent.getX(), motionEvent.getY());
                    }
                }
                return handled;
            }
        });
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Each down resets the drag state and stamps the press time used to shorten the delayed
        // press.
        this.scrolling = false;
        this.skipScroll = true;
        this.pressTime = System.currentTimeMillis();
        this.pressPending = true;
        this.listener.onDown(motionEvent.getX(), motionEvent.getY());
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent moveEvent, float vX, float vY) {
        this.listener.onFling(vX, vY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        this.listener.onLongPress(motionEvent.getX(), motionEvent.getY());
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Scale is relative to the span at pinch start: fingers moving from 200 to 300 pixels
        // apart report 1.5.
        this.listener.onScale(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getCurrentSpan() / this.spanStart);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // A pinch ends any running drag first, reporting the end at the last scroll position.
        if (this.dragging) {
            this.dragging = false;
            this.scrolling = false;
            this.listener.onDragEnd(this.lastX, this.lastY);
        }
        this.scaling = true;
        this.spanStart = scaleGestureDetector.getCurrentSpan();
        this.listener.onScaleBegin(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), 1.0f);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.scaling = false;
        this.listener.onScaleEnd(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY(), scaleGestureDetector.getCurrentSpan() / this.spanStart);
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent moveEvent, float dX, float dY) {
        if (this.skipScroll) {
            this.skipScroll = false;
            return true;
        } else if (this.scaling) {
            return false;
        } else {
            // dX and dY are previous minus current positions, so negating them gives the finger's
            // movement; multi-pointer scrolls update lastX and lastY but report nothing.
            boolean singlePointer = moveEvent.getPointerCount() == 1;
            this.lastX = moveEvent.getX();
            this.lastY = moveEvent.getY();
            if (singlePointer) {
                if (!this.scrolling) {
                    this.scrolling = true;
                    this.dragging = true;
                    this.listener.onDragStart(this.lastX, this.lastY);
                }
                this.listener.onDrag(-dX, -dY);
            }
            return true;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // A second tap close in time and place counts as a double tap
        if ((System.currentTimeMillis() - this.lastTapTime) / 1000.0f < 0.25f && Math.abs(motionEvent.getX() - this.lastTapX) < this.slop && Math.abs(motionEvent.getY() - this.lastTapY) < this.slop) {
            // The second tap posts nothing, and its own down has set pressPending, so the first
            // tap's delayed press is suppressed if it has not run yet.
            this.listener.onTap(motionEvent.getX(), motionEvent.getY());
            this.lastTapX = motionEvent.getX();
            this.lastTapY = motionEvent.getY();
            this.lastTapTime = System.currentTimeMillis();
            return true;
        }
        // The delay counts from the press: a press lasting 50 ms waits 150 ms more, and one held
        // over 200 ms gets a non-positive delay and runs at the next chance.
        long elapsed = System.currentTimeMillis() - this.pressTime;
        this.pressPending = false;
        this.pressX = motionEvent.getX();
        this.pressY = motionEvent.getY();
        Handler tapHandler = this.handler;
        Function0<Unit> action = this.delayedPressAction;
        tapHandler.postDelayed(action != null ? new FunctionRunnable(action) : null, 200 - elapsed);
        // Single and double taps alike record their time and place for the next comparison.
        this.lastTapX = motionEvent.getX();
        this.lastTapY = motionEvent.getY();
        this.lastTapTime = System.currentTimeMillis();
        return true;
    }

    public interface GestureListener {
        void onScaleBegin(float focusX, float focusY, float scale);

        void onDown(float x, float y);

        void onDragEnd(float x, float y);

        void onTap(float x, float y);

        void onDrag(float dx, float dy);

        void onLongPress(float x, float y);

        void onScaleEnd(float focusX, float focusY, float scale);

        void onDragStart(float x, float y);

        void onScale(float focusX, float focusY, float scale);

        void onPressDelayed(float x, float y);

        void onRelease(float x, float y);

        void onFling(float velocityX, float velocityY);
    }

    /**
     * Runs on the Handler after a single tap and reports onPressDelayed at the stored tap point
     * unless a new down has arrived.
     */
    public class DelayedPressAction extends Lambda<Unit> implements Function0<Unit> {
        public DelayedPressAction() {
            super(0);
        }

        @Override
        public Unit invoke() {
            if (!GestureHandler.this.pressPending) {
                GestureHandler.this.listener.onPressDelayed(GestureHandler.this.pressX, GestureHandler.this.pressY);
            }
            return Unit.INSTANCE;
        }
    }
}

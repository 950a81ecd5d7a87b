/*
 * Keeps the mutable geometry of a crop box over a bitmap: its rectangle, rotation and mode, and
 * the positions of its touch anchor and handle. The constructor sizes the box to the whole bitmap
 * and records the render view size. setMode reshapes the box and its pivot offsets, and
 * updateHandles derives the anchor and handle from those, so handle values are current only after
 * it runs. Callers read and write the public fields directly.
 */
package app.cutter.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.SurfaceView;

import app.util.AppUtils;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

public final class CutterState {
    public final Bitmap bitmap;
    public RectF cropRect;
    public boolean ready;
    public float rotation;
    public int mode;
    public boolean smoothMode;
    public boolean bodyTouched;
    public boolean moveTouched;
    public boolean rotateTouched;
    public final Paint paint;
    public float anchorX;
    public float anchorY;
    public float handleX;
    public float handleY;
    /**
     * Pixel size of the dp54 dimension; half of it is the on-screen margin.
     */
    public final int handleSize;
    public float offsetX;
    public float offsetY;
    public int viewHeight;
    public int viewWidth;
    public float ratioX;
    public float ratioY;
    public float dragX;
    public float dragY;
    public float startRotation;
    public float touchAngle;
    public Point touch;
    public PointF touchPointF;

    public CutterState(MainFragment fragment) {
        this.bitmap = MainActivity.cropBmp;

        this.paint = new Paint();
        this.cropRect = new RectF();
        this.handleSize = fragment.getResources().getDimensionPixelSize(R.dimen.dp54);

        this.ready = true;
        this.touch = new Point();
        this.touchPointF = new PointF();

        SurfaceView renderView = fragment.getRenderView();
        // Falls back to 100 pixels when the fragment has no render view; width and height are
        // looked up separately.
        this.viewWidth = renderView != null ? renderView.getWidth() : 100;

        SurfaceView heightView = fragment.getRenderView();
        this.viewHeight = heightView != null ? heightView.getHeight() : 100;

        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setAntiAlias(true);

        // The crop starts as the whole bitmap, which is taken from MainActivity.cropBmp and must
        // be non-null here.
        this.cropRect.set(0.0f, 0.0f, (float) this.bitmap.getWidth(), (float) this.bitmap.getHeight());
    }

    /**
     * Angle of (x, y) seen from the crop's top-left corner, with the y difference flipped so
     * points above the corner give positive angles; corner (10, 20) and point (10, 10) give
     * atan2(10, 0) = π/2.
     */
    public final float angleTo(float x, float y) {
        return (float) Math.atan2(this.cropRect.top - y, x - this.cropRect.left);
    }

    /**
     * Zeroes rotation and reshapes the crop about its fixed top-left corner. Modes 0 and 1 take
     * the bitmap's size, pivoting at the top-left or top-right corner. Other modes take a square
     * of the shorter side pivoting at its center, so 400 by 300 at (10, 20) becomes (10, 20, 310,
     * 320) with offsets 150 and 150.
     */
    public final void setMode(int newMode) {
        this.mode = newMode;
        this.rotation = 0.0f;
        if (newMode != 0) {
            if (newMode != 1) {
                float min = Math.min(this.cropRect.width(), this.cropRect.height());
                RectF rect = this.cropRect;
                float left = rect.left;
                float top = rect.top;
                rect.set(left, top, left + min, min + top);
                this.offsetX = this.cropRect.width() / 2.0f;
                this.offsetY = this.cropRect.height() / 2.0f;
                this.ratioX = 0.5f;
                this.ratioY = 0.5f;
                return;
            }
            RectF rect = this.cropRect;
            float left = rect.left;
            rect.set(left, rect.top, ((float) this.bitmap.getWidth()) + left, this.cropRect.top + ((float) this.bitmap.getHeight()));
            this.offsetX = this.cropRect.width();
            this.offsetY = 0.0f;
            this.ratioX = 0.26419997f;
            this.ratioY = 0.6863f;
            return;
        }
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        RectF rect = this.cropRect;
        float left = rect.left;
        rect.set(left, rect.top, ((float) this.bitmap.getWidth()) + left, this.cropRect.top + ((float) this.bitmap.getHeight()));
        this.ratioX = 0.7358f;
        this.ratioY = 0.6863f;
    }

    /**
     * The anchor starts at the crop's top-right corner, or top-left in mode 1, and the pivot is
     * the crop's top-left plus the offsets.
     */
    public final void updateHandles() {
        if (this.mode == 1) {
            this.anchorX = this.cropRect.left;
        } else {
            this.anchorX = this.cropRect.right;
        }
        this.anchorY = this.cropRect.top;
        // With handleSize 108 the margin is 54, so in a 1080-wide view the rotated x is kept
        // between 54 and 1026.
        float margin = ((float) this.handleSize) / 2.0f;
        float pivotX = this.cropRect.left + this.offsetX;
        float pivotY = this.offsetY + this.cropRect.top;
        this.touchPointF.set(this.anchorX, this.anchorY);
        // Clamp the rotated anchor to the view bounds, then rotate it back
        AppUtils.rotatePoint(this.touchPointF, pivotX, pivotY, this.rotation);
        float x = this.touchPointF.x;
        if (x < margin) {
            this.touchPointF.x = margin;
        } else if (x > ((float) this.viewWidth) - margin) {
            this.touchPointF.x = ((float) this.viewWidth) - margin;
        }
        float y = this.touchPointF.y;
        if (y < margin) {
            this.touchPointF.y = margin;
        } else if (y > ((float) this.viewHeight) - margin) {
            this.touchPointF.y = ((float) this.viewHeight) - margin;
        }
        AppUtils.rotatePoint(this.touchPointF, pivotX, pivotY, -this.rotation);
        PointF point = this.touchPointF;
        this.anchorX = point.x;
        this.anchorY = point.y;
        // The handle sits one handleSize to the right of the anchor in mode 0 and one to the left
        // in mode 1, at the anchor's height.
        this.handleX = this.anchorX;
        int currentMode = this.mode;
        this.handleX += currentMode == 0 ? this.handleSize : currentMode == 1 ? -this.handleSize : Integer.MAX_VALUE;
        this.handleY = this.anchorY;
    }
}

package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import app.bezier.ImagePath;
import app.edit.undo.AddMyPathTask;
import app.edit.undo.PathAction;
import app.media.MyPath;
import com.pellania.lannotra.views.PreviewBall;
import com.pellania.lannotra.views.Ruler;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: the mask brush erases and paints over a clipping picture, is undone, and a cut makes a new layer. */
@RunWith(RobolectricTestRunner.class)
public class MaskBrushTest {
    /** A finger drawn across the canvas centre, from dx0 to dx1 px. */
    static void stroke(View view, float dx0, float dx1) throws InterruptedException {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        stroke(view, x + dx0, y, x + dx1, y, 10);
    }

    /** A finger drawn from (x0, y0) to (x1, y1) in even moves, each let through before the next. */
    static void stroke(View view, float x0, float y0, float x1, float y1, int moves) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= moves; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves, 0));
            Screens.idleUntil(() -> false, 30);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * moves + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static MyPath lastStroke(MainActivity activity, int count) throws InterruptedException {
        List<PathAction> tasks = activity.getRunningTasks();
        assertTrue(Screens.idleUntil(() -> tasks.size() == count, 3000));
        return ((AddMyPathTask) tasks.get(count - 1)).getMyPath();
    }

    /** A 400x300 picture put in the media store, picked from the grid as a clipping; its mask is ready. */
    static void openClipping(MainActivity activity) throws Exception {
        Screens.putPicture(activity.getContentResolver(), "leaf.png", 400, 300);
        Screens.tapAction(activity, R.id.action_add_clipping);
        Screens.pickFromGrid(activity);
        assertTrue(Screens.idleUntil(() -> activity.getCloneMask() != null, 2000));
    }

    @Test
    public void maskIsErasedPaintedUndoneAndCutIntoANewLayer() throws Exception {
        MainActivity activity = Screens.start().get();
        openClipping(activity);
        assertEquals(400, activity.getCloneMask().maskBitmap.getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_buttons).getVisibility());

        // Brush width and blur, kept with OK; the overlay colour steps on.
        Screens.tapAction(activity, R.id.action_brush);
        ((SeekBar) activity.findViewById(R.id.stroke_width_slider)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.stroke_blur_slider)).setProgress(20);
        // The preview shows the brush as wide as it paints on screen: 48 dp at a quarter.
        PreviewBall ball = activity.findViewById(R.id.preview_ball);
        assertEquals(12f, ball.getPathThickness() * ball.getScaleFactor(), 0.01f);
        activity.findViewById(R.id.stroke_width_ok).performClick();
        assertEquals(0.25f, MainActivity.brushWidth, 1e-6f);
        assertEquals(0.2f, MainActivity.brushBlur, 1e-6f);
        int overlay = activity.cloneMaskState;
        activity.findViewById(R.id.change_fg_color).performClick();
        assertEquals((overlay + 1) % activity.shadowColors.length, activity.cloneMaskState);

        View canvas = activity.findViewById(R.id.render_view);
        // The picture shows under the mask, tinted with the overlay colour.
        String drawn = Screens.drawn(canvas);
        assertTrue(drawn.contains("/images/leaf.png") && drawn.contains("draw color " + activity.shadowColors[activity.cloneMaskState]));
        stroke(canvas, -60, 60);
        MyPath erased = lastStroke(activity, 1);
        assertTrue(erased.erase);
        assertTrue(erased.points.length >= 4 && erased.bounds.width() > 50);
        // The brush is 48 dp at full width on screen, in picture pixels.
        assertEquals(48 * 0.25f / MainActivity.displayScale, erased.strokeWidth, 0.01f);
        assertEquals(0.2f, erased.blurScale, 1e-6f);
        Screens.tapAction(activity, R.id.action_paint);
        stroke(canvas, -20, 20);
        assertFalse(lastStroke(activity, 2).erase);

        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(1, activity.getRunningTasks().size());
        assertTrue(activity.getDeferredTasks().get(0) instanceof AddMyPathTask);

        activity.findViewById(R.id.btn_edit_ok).performClick();
        assertTrue(Screens.idleUntil(() -> activity.getLayers().size() == 1, 5000));
        assertTrue(activity.getLayers().get(0) instanceof ImagePath);
        assertNull(activity.baseImage);
        assertTrue(Screens.drawn(canvas).contains("compressed as PNG"));
        ImagePath cut = (ImagePath) activity.getLayers().get(0);
        assertTrue(MainActivity.bitmapCache.containsKey(cut.resourceId));
        // Its soft edge is blurred through RenderScript.
        Screens.tapAction(activity, R.id.action_image_mode);
        ((Ruler) activity.findViewById(R.id.ruler)).setCurrentValue(10);
        assertEquals(10, cut.mode);
        assertNotNull(activity.getRenderScriptBlur());
    }
}

package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J7: a point of a shape is dragged, and the shape is drawn anew around it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointEditTest {
    @Test
    public void draggedPointReshapesTheBubble() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        RenderView canvas = ((MainFragment) activity.activeEditor).getRenderView();
        Screens.pickShape(activity, R.id.action_bubbles, 0);
        Screens.tap(canvas, 10, 10);
        Screens.tap(canvas, 300, 10);
        RectF rect = activity.getCanvasRect();
        float side = rect.width();
        Screens.tap(canvas, rect.left + 0.5f * side, rect.top + 0.4f * side);
        VectorPath bubble = activity.getSelectedBox();
        assertSame(activity.getLayers().get(0), bubble);
        Bitmap before = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(before));

        // The body's lower right corner, at (0.8, 0.55), is pulled down by 32 px, a fifth of the canvas.
        Screens.drag(canvas, rect.left + 0.8f * side, rect.top + 0.55f * side, 0, 32);
        assertEquals(0.8f, bubble.points.get(2).x, 0.01f);
        assertEquals(0.75f, bubble.points.get(2).y, 0.01f);
        Bitmap after = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(after));
        // (0.75, 0.65) was outside the cut-out, dimmed; now it is inside.
        int px = (int) (rect.left + 0.75f * side), py = (int) (rect.top + 0.65f * side);
        assertTrue(Color.green(after.getPixel(px, py)) > Color.green(before.getPixel(px, py)));
    }
}

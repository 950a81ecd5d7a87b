package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import app.bezier.ImagePath;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J7: a point of a shape in no group, a picture cut from a clipping, is dragged, drawn anew around it, undone, and OK ends its editing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PointEditTest {
    @Test
    public void draggedPointReshapesThePictureLayer() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        activity.findViewById(R.id.tutorial_understood).performClick();
        SaveProjectTest.clip(activity);
        RenderView canvas = ((MainFragment) activity.activeEditor).getRenderView();
        ImagePath picture = (ImagePath) activity.getLayers().get(0);
        RectF rect = activity.getCanvasRect();
        float side = Math.min(rect.width(), rect.height());
        // A tap picks it alone, for its points.
        Screens.tap(canvas, 10, 10);
        Screens.tap(canvas, 300, 10);
        Screens.tap(canvas, rect.left + picture.bounds.centerX() * side, rect.top + picture.bounds.centerY() * side);
        assertSame(picture, activity.getSelectedBox());

        // Its lower right corner is pulled down by 32 px, a fifth of the canvas.
        PointF corner = new PointF(picture.points.get(1).x, picture.points.get(1).y);
        Screens.drag(canvas, rect.left + corner.x * side, rect.top + corner.y * side, 0, 32);
        assertEquals(corner.x, picture.points.get(1).x, 0.01f);
        assertEquals(corner.y + 0.2f, picture.points.get(1).y, 0.01f);
        assertTrue(Screens.painted(canvas).contains("bitmap"));
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(corner.y, picture.points.get(1).y, 0.01f);
        // OK ends the point editing.
        Screens.tapAction(activity, R.id.action_ok);
        assertNull(activity.getSelectedBox());
    }
}

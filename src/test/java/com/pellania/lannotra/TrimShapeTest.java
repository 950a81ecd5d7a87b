/*
 * Covers the trim tool on a clipping that MaskBrushTest.openClipping opens. In the first test the
 * cut is confirmed with nothing uncovered. The base image is then dropped and a failure toast
 * shows, no layer is added, and the erase and brush actions leave the toolbar. In the second test
 * a stroke is erased across the picture and the tool is switched to trim. The stencil is dragged
 * twice, and the trim shape must gain points, draw its outline, undo and redo, and survive a pause
 * and a fresh start through session.txt. The cut must then give a single layer narrower than the
 * erased stroke.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import app.bezier.ImagePath;
import app.cutter.view.CutterState;
import app.media.MyPath;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** J7, J13: the trim stencil dragged over a clipping adds points to the trim shape, and the cut keeps only its inside. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimShapeTest {
    /** Drags the stencil by its centre. */
    static void dragStencil(MainActivity activity, View canvas, float dx, float dy) {
        CutterState stencil = activity.getCutterState();
        // The start point is the crop rectangle's top-left corner moved by the offsets; with left
        // 100 and offsetX 50 the drag starts at x 150. The state is read anew on each call.
        Screens.drag(canvas, stencil.cropRect.left + stencil.offsetX, stencil.cropRect.top + stencil.offsetY, dx, dy);
    }

    @Test
    public void okWithNothingUncoveredCutsNothingAndTheToolbarLeavesTheMaskTools() throws Exception {
        MainActivity activity = Screens.start().get();
        MaskBrushTest.openClipping(activity);
        activity.findViewById(R.id.btn_edit_ok).performClick();
        // A null base image shows that the cut has finished; the toast is checked only after that.
        assertTrue(Screens.idleUntil(() -> activity.baseImage == null, 5000));
        assertEquals(activity.getString(R.string.operation_could_not_be_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getLayers().isEmpty());
        // Waits up to 1000 until neither the erase nor the brush action is offered.
        assertTrue(Screens.idleUntil(() -> !MyProjectsTest.offers(activity, R.id.action_erase) && !MyProjectsTest.offers(activity, R.id.action_brush), 1000));
        View canvas = activity.findViewById(R.id.render_view);
        // There is no assertion: a drag after leaving the mask tools only has to run without an
        // exception.
        Screens.drag(canvas, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 60, 0);
    }

    @Test
    public void stencilAddsPointsUndoneAndTheCutKeepsTheInside() throws Exception {
        ActivityController<MainActivity> first = Screens.start();
        MainActivity activity = first.get();
        MaskBrushTest.openClipping(activity);
        View canvas = activity.findViewById(R.id.render_view);
        // The mask is erased across the whole picture: a mask-only cut is about as wide as this stroke.
        MaskBrushTest.stroke(canvas, -100, 100);
        // The bounds of this stroke later set the upper limit on the width of the cut.
        MyPath erased = MaskBrushTest.lastStroke(activity, 1);

        Screens.tapAction(activity, R.id.action_trim);
        assertEquals(2, activity.getBrushMode());
        dragStencil(activity, canvas, 60, 0);
        // The first drag must already add points, and the second must add more, so each drag grows
        // the shape.
        int one = activity.getActiveBox().getPointCount();
        assertTrue(one > 0);
        dragStencil(activity, canvas, 0, 60);
        int two = activity.getActiveBox().getPointCount();
        assertTrue(two > one);
        // The trim shape's outline is drawn over the picture.
        assertTrue(Screens.painted(canvas).contains("path ff007785 STROKE"));
        // Undo goes back to the count after the first drag, and redo restores the count after the
        // second.
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(one, activity.getActiveBox().getPointCount());
        Screens.tapAction(activity, R.id.action_redo);
        assertEquals(two, activity.getActiveBox().getPointCount());

        // Paused and started anew, the trim shape is back with its stencil.
        File session = new File(activity.getFilesDir(), "session.txt");
        // The old file is deleted first, so its existence after the pause proves the pause wrote
        // it.
        session.delete();
        first.pause();
        assertTrue(Screens.idleUntil(session::exists, 3000));
        // A second activity is started while the first is only paused, and must restore the trim
        // state from the session.
        MainActivity next = Screens.start().get();
        assertTrue(Screens.idleUntil(() -> next.getCutterState() != null, 5000));
        assertEquals(two, next.getActiveBox().getPointCount());

        next.findViewById(R.id.btn_edit_ok).performClick();
        assertTrue(Screens.idleUntil(() -> next.getLayers().size() == 1, 5000));
        ImagePath cut = (ImagePath) next.getLayers().get(0);
        Bitmap bitmap = MainActivity.bitmapCache.get(cut.resourceId).bitmap;
        // With erased bounds 500 wide the cut must be 1 to 299 wide, well below the roughly
        // stroke-wide cut that the mask alone would give.
        assertTrue(bitmap.getWidth() > 0 && bitmap.getWidth() < erased.bounds.width() * 0.6f);
        // After the cut both the trim shape and the stencil state are cleared.
        assertNull(next.getActiveBox());
        assertNull(next.getCutterState());
    }
}

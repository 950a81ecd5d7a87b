/*
 * Makes a series of edits and records a snapshot of the layers after each one. A bubble gets new
 * opacity and stroke width. Then a face is moved, resized, rotated, flipped, copied, sent back and
 * deleted. The states list keeps the snapshots in order, and edited() checks that the running
 * tasks grow by exactly one per edit. Undo is then tapped once per edit, and each step is compared
 * with its snapshot until no layer is left. Redo walks forward the same way.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.DialogFragment;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J6: undo walks every edit back, one step a tap, and redo walks them forth again. */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoTest {
    private MainActivity activity;
    private RenderView canvas;
    /**
     * Entry i is the snapshot after i edits; entry 0 is taken before any edit, with no tasks.
     */
    private final List<List<Float>> states = new ArrayList<>();

    private float x(float u) { return activity.getCanvasRect().left + u * activity.getCanvasRect().width(); }
    private float y(float v) { return activity.getCanvasRect().top + v * activity.getCanvasRect().width(); }

    private void edited() {
        states.add(Screens.shapes(activity.getLayers()));
        // The snapshot count minus one must equal the running tasks. There are 12 snapshots in
        // all, so 11 edits fill the history exactly.
        assertEquals(states.size() - 1, activity.getRunningTasks().size());
    }

    private void dragHandle(int i, float dx, float dy) {
        float[] handles = canvas.pathTransformer.getCorners();
        // getCorners gives x, y pairs in one array, so handle 8 reads entries 16 and 17.
        Screens.drag(canvas, handles[2 * i], handles[2 * i + 1], dx, dy);
        edited();
    }

    @Test
    public void undoAndRedoWalkEveryEditBackAndForth() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        canvas = ((MainFragment) activity.activeEditor).getRenderView();
        // The tutorial is dismissed before the first snapshot, so the dismissal is not one of the
        // edits.
        activity.findViewById(R.id.tutorial_understood).performClick();
        edited();

        // A bubble from the pool (the history keeps 11 steps): inserted, its opacity and stroke width
        // set on the ruler, each kept as the ruler closes.
        Screens.pickShape(activity, R.id.action_bubbles, 0);
        edited();
        RulerOptionsTest.slide(activity, R.id.action_opacity, -10);
        Screens.tap(canvas, 300, 10);
        edited();
        RulerOptionsTest.slide(activity, R.id.action_stroke_width, 10);
        Screens.tap(canvas, 300, 10);
        edited();
        Screens.tap(canvas, 300, 10); // ends the bubble's frame

        // A face in its frame: inserted, moved, resized, rotated, flipped, copied, sent back, deleted.
        Screens.pickShape(activity, R.id.action_faces, 2);
        edited();
        dragHandle(8, 16, 0);
        dragHandle(7, 16, 16);
        dragHandle(9, 0, 40);
        Screens.tapAction(activity, R.id.action_flip);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FlipDialog"))
                .requireView().findViewById(R.id.flip_vertical).performClick();
        // Waits 100 so that the flip is applied before its snapshot is taken.
        Screens.idleUntil(() -> false, 100);
        edited();
        for (int action : new int[] {R.id.action_duplicate, R.id.action_z_down, R.id.action_delete}) {
            Screens.tapAction(activity, action);
            edited();
        }

        // Each step compares the current layers with snapshot i and then undoes. After all 11
        // undos the layers must match the empty start.
        for (int i = states.size() - 1; i > 0; i--) {
            assertTrue("before undo " + i, Screens.sameShapes(states.get(i), Screens.shapes(activity.getLayers())));
            Screens.tapAction(activity, R.id.action_undo);
        }
        assertTrue(activity.getLayers().isEmpty());
        // Redo number i must give back snapshot i exactly.
        for (int i = 1; i < states.size(); i++) {
            Screens.tapAction(activity, R.id.action_redo);
            assertTrue("after redo " + i, Screens.sameShapes(states.get(i), Screens.shapes(activity.getLayers())));
        }
    }
}

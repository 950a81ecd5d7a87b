package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J5: shapes are selected by a tap or a rubber band, moved, resized, rotated, flipped, copied, reordered and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SelectTransformTest {
    private MainActivity activity;
    private RenderView canvas;
    private PathTransformer frame;

    private float x(float u) { return activity.getCanvasRect().left + u * activity.getCanvasRect().width(); }
    private float y(float v) { return activity.getCanvasRect().top + v * activity.getCanvasRect().width(); }

    /** Drags frame handle i (0-7 sides and corners, 8 move, 9 rotate) by (dx, dy) pixels. */
    private void dragHandle(int i, float dx, float dy) {
        float[] handles = frame.getCorners();
        Screens.drag(canvas, handles[2 * i], handles[2 * i + 1], dx, dy);
    }

    private void flip(int option) throws Exception {
        Screens.tapAction(activity, R.id.action_flip);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FlipDialog");
        assertEquals(activity.getString(R.string.flip), ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
        Screens.tapMiddle(dialog.requireView().findViewById(option));
        Screens.idleUntil(() -> false, 100);
    }

    @Test
    public void shapesAreSelectedMovedResizedRotatedFlippedCopiedReorderedAndDeleted() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        canvas = ((MainFragment) activity.activeEditor).getRenderView();
        frame = canvas.pathTransformer;
        List<VectorPath> layers = activity.getLayers();

        // A face, then a bubble from the pool over it: the bubble's text and outline in one group,
        // flipped in its frame.
        Screens.pickShape(activity, R.id.action_faces, 0);
        VectorPath face = layers.get(0);
        Screens.tap(canvas, 10, 10);
        Screens.tap(canvas, 300, 10);
        Screens.pickShape(activity, R.id.action_bubbles, 0);
        VectorPath text = layers.get(1), bubble = layers.get(2);
        flip(R.id.flip_horizontal);
        assertEquals(0.7f, bubble.points.get(4).x, 0.01f); // the tail, at 0.3 in the pool, mirrored about 0.5
        Screens.tap(canvas, 10, 10);
        Screens.tap(canvas, 300, 10);
        assertFalse(frame.isTransforming);
        // A tap where the bubble lies over the face takes the topmost: the bubble's group.
        Screens.tap(canvas, x(0.5f), y(0.4f));
        assertEquals(List.of(text, bubble), frame.getSelectedPaths());
        Screens.tap(canvas, 300, 10);
        assertFalse(frame.isTransforming);

        // The face: a tap below the bubble selects its group; the handles move, resize and rotate it.
        Screens.tap(canvas, x(0.5f), y(0.78f));
        assertTrue(frame.isTransforming && frame.getSelectedPaths().contains(face));
        assertFalse(activity.actionItems.get(R.id.action_ok).visible); // a framed group has no OK
        RectF box = new RectF(frame.getTransformState().currentRect);
        RectF faceBox = new RectF(face.bounds);
        // A move that a cancel ends (a parent took the touch) is an undo step like one let go.
        float[] handles = frame.getCorners();
        Screens.drag(canvas, handles[16], handles[17], 16, 0, MotionEvent.ACTION_CANCEL);
        assertEquals(faceBox.left + 0.1f, face.bounds.left, 0.01f);
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(faceBox.left, face.bounds.left, 0.01f);
        dragHandle(8, 16, 0);
        assertEquals(box.left + 0.1f, frame.getTransformState().currentRect.left, 0.01f);
        assertEquals(faceBox.left + 0.1f, face.bounds.left, 0.01f);
        dragHandle(7, 16, 16);
        assertEquals(box.width() + 0.1f, frame.getTransformState().currentRect.width(), 0.01f);
        dragHandle(9, 0, 40);
        assertTrue(frame.getTransformState().rotation < -0.1f);
        assertEquals(frame.getTransformState().rotation, face.rotation, 1e-4f);

        // Copied (the copy is selected and offset), sent below the bubble, brought up again, deleted.
        Screens.tapAction(activity, R.id.action_duplicate);
        VectorPath copy = layers.get(3);
        assertEquals(List.of(copy), frame.getSelectedPaths());
        assertTrue(copy.bounds.left > face.bounds.left);
        Screens.tapAction(activity, R.id.action_z_down);
        assertEquals(List.of(face, copy, text, bubble), layers);
        Screens.tapAction(activity, R.id.action_z_up);
        assertEquals(List.of(face, text, bubble, copy), layers);
        Screens.tapAction(activity, R.id.action_delete);
        assertEquals(List.of(face, text, bubble), layers);

        // Multiple selection: a rubber band over the canvas takes all the shapes, then frames them.
        Screens.tapAction(activity, R.id.action_enable_multi_select);
        Screens.drag(canvas, x(0.02f), y(0.02f), x(0.9f) - x(0.02f), y(0.9f) - y(0.02f));
        assertTrue(frame.getSelectedPaths().containsAll(List.of(face, text, bubble)));
        Screens.tapAction(activity, R.id.action_enable_multi_select);
        assertTrue(frame.isTransforming && frame.getSelectedPaths().size() == 3);
        Screens.tapAction(activity, R.id.action_delete);
        assertTrue(layers.isEmpty());
    }
}

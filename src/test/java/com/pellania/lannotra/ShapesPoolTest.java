package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.bezier.TextShape;
import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J4: a speech bubble and a face from the shapes pool land on the canvas, selected. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapesPoolTest {
    private MainActivity activity;
    private RenderView canvas;

    @Test
    public void bubbleAndFaceFromThePoolLandOnTheCanvasSelected() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        canvas = ((MainFragment) activity.activeEditor).getRenderView();
        PathTransformer frame = canvas.pathTransformer;

        // The thought bubble comes whole, as its pool picture shows it: its text first, then the
        // hollow outline and the two dots, in one group, framed.
        Screens.pickShape(activity, R.id.action_bubbles, 2);
        List<VectorPath> layers = activity.getLayers();
        assertEquals(4, layers.size());
        assertTrue(layers.get(0) instanceof TextShape);
        for (VectorPath path : layers) assertEquals(layers.get(0).groupId, path.groupId);
        assertEquals(layers, frame.getSelectedPaths());
        assertTrue(frame.isTransforming && frame.isGroupable);
        String painted = Screens.painted(canvas);
        assertTrue(painted, painted.contains("text Text ffffffff FILL"));
        assertEquals(3, painted.split("path ff000000 STROKE", -1).length - 1);

        Screens.tap(canvas, 10, 10); // closes the "more" list
        Screens.tap(canvas, 300, 10); // ends the bubble's frame
        assertFalse(frame.isTransforming);
        Screens.pickShape(activity, R.id.action_faces, 0);
        VectorPath face = activity.getLayers().get(4);
        assertEquals(10, face.kind); // a shape drawn from its control points
        assertEquals(Collections.singletonList(face), frame.getSelectedPaths());
        assertTrue(frame.isTransforming && frame.isGroupable);
        // The face is drawn with its white fill.
        assertTrue(Screens.painted(canvas).contains("path ffffffff FILL"));
    }
}

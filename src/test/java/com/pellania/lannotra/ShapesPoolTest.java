package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import app.bezier.PolylinePath;
import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;
import java.util.Collections;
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

    private Bitmap drawn() {
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pixel at canvas units (u, v); 1 unit is the canvas's shorter side. */
    private int at(Bitmap bitmap, float u, float v) {
        RectF rect = activity.getCanvasRect();
        return bitmap.getPixel((int) (rect.left + u * rect.width()), (int) (rect.top + v * rect.width()));
    }

    @Test
    public void bubbleAndFaceFromThePoolLandOnTheCanvasSelected() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        canvas = ((MainFragment) activity.activeEditor).getRenderView();
        PathTransformer frame = canvas.ca;
        Bitmap empty = drawn();

        Screens.pickShape(activity, R.id.action_bubbles, 0);
        VectorPath bubble = activity.getLayers().get(0);
        // The entry's second path, the outline with the tail, becomes a cut-out shape in no group.
        assertTrue(bubble instanceof PolylinePath && bubble.subtractive && bubble.paintStyle == -1);
        assertEquals(Collections.singletonList(bubble), frame.getSelectedPaths());
        assertTrue(frame.isTransforming);
        Bitmap withBubble = drawn();
        // Outside the outline the canvas is dimmed, inside it is as before.
        assertTrue(Color.green(at(withBubble, 0.05f, 0.9f)) < Color.green(at(empty, 0.05f, 0.9f)));
        assertEquals(at(empty, 0.5f, 0.4f), at(withBubble, 0.5f, 0.4f));

        Screens.tap(canvas, 10, 10); // closes the "more" list
        Screens.tap(canvas, 300, 10); // ends the bubble's frame
        assertFalse(frame.isTransforming);
        Screens.pickShape(activity, R.id.action_faces, 0);
        VectorPath face = activity.getLayers().get(1);
        assertEquals(10, face.kind); // a shape drawn from its control points
        assertEquals(Collections.singletonList(face), frame.getSelectedPaths());
        assertTrue(frame.isTransforming && frame.isGroupable);
        // The face's white fill covers the dimmed canvas below the bubble.
        assertEquals(Color.WHITE, at(drawn(), 0.5f, 0.7f));
        assertTrue(Color.green(at(withBubble, 0.5f, 0.7f)) < 255);
    }
}

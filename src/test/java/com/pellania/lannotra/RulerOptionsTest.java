package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.bezier.ImagePath;
import app.bezier.TextShape;
import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;
import java.util.function.IntSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J10: the ruler sets opacity, relative stroke width, image alpha, image mode and text outline. */
@RunWith(RobolectricTestRunner.class)
public class RulerOptionsTest {
    private MainActivity activity;
    private MainFragment editor;

    /** Opens the option from the toolbar and slides the ruler by a number of ticks (to the left: more). */
    static void slide(MainActivity activity, int action, int ticks) throws Exception {
        Screens.tapAction(activity, action);
        Ruler ruler = activity.findViewById(R.id.ruler);
        assertTrue(ruler.isShown());
        Screens.drag(ruler, ruler.getWidth() / 2f, ruler.getHeight() / 2f, -ticks * ruler.tickWidth, 0);
    }

    private void slide(int action, int ticks) throws Exception {
        slide(activity, action, ticks);
    }

    /** Undo, then redo, from the toolbar: the value read goes back to before, then to after. */
    private void undoRedo(IntSupplier value, int before, int after) throws Exception {
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(before, value.getAsInt());
        Screens.tapAction(activity, R.id.action_redo);
        assertEquals(after, value.getAsInt());
    }

    private String painted() {
        return Screens.painted(editor.getRenderView());
    }

    private static float width(String painted, String line) {
        Matcher m = Pattern.compile(Pattern.quote(line) + " ([0-9.]+)").matcher(painted);
        assertTrue(painted, m.find());
        return Float.parseFloat(m.group(1));
    }

    @Test
    public void theRulerChangesOpacityStrokeWidthTextOutlineImageAlphaAndImageMode() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        editor = (MainFragment) activity.activeEditor;
        // A bubble from the pool: its text and its outline, framed together.
        Screens.pickShape(activity, R.id.action_bubbles, 0);
        TextShape text = (TextShape) activity.getLayers().get(0);
        VectorPath bubble = activity.getLayers().get(1);

        float stroke = width(painted(), "path ff000000 STROKE");
        // Each edit is one undo step, taken when the ruler closes (here as Undo is tapped).
        slide(R.id.action_opacity, -10);
        assertEquals(230, bubble.opacity);
        assertEquals(230, text.opacity);
        assertTrue(painted(), painted().contains("path e6000000 STROKE"));
        undoRedo(() -> bubble.opacity, 255, 230);
        slide(R.id.action_stroke_width, 10);
        assertEquals(0.02f, bubble.relativeStrokeWidth, 1e-6f);
        assertEquals(2 * stroke, width(painted(), "path e6000000 STROKE"), 0.1f);
        undoRedo(() -> Math.round(bubble.relativeStrokeWidth * 1000), 10, 20);

        float outline = width(painted(), "text Text e6000000 STROKE");
        slide(R.id.action_text_outline, 4);
        assertEquals(6, text.text.textSize);
        assertEquals(3 * outline, width(painted(), "text Text e6000000 STROKE"), 0.01f);

        // An image layer as the clipping mode adds one; the ruler's alpha and mode render its working copy anew.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ImagePath image = Screens.addImage(editor, 78, bitmap);
        slide(R.id.action_image_alpha, 5);
        assertEquals(25, image.alpha);
        Screens.PaintLog rendered = new Screens.PaintLog(MainActivity.bitmapCache.get(image.secondaryId).bitmap);
        activity.setDrawCanvas(rendered);
        slide(R.id.action_image_alpha, 5);
        assertEquals(30, image.alpha);
        assertTrue(rendered.log.toString(), rendered.log.toString().endsWith("bitmap 100x100 alpha 255 1.75 0.0 0.0 0.0 0.0 0.0 1.75 0.0 0.0 0.0 0.0 0.0 1.75 0.0 0.0 0.0 0.0 0.0 1.0 0.0\n"));
        rendered.log.setLength(0);
        slide(R.id.action_image_mode, 5);
        assertEquals(5, image.mode);
        // Soft edges: over the tinted picture goes its blurred copy (64 px and a 25 px border a side).
        assertTrue(rendered.log.toString(), rendered.log.toString().endsWith("1.0 0.0\nbitmap 114x114 alpha 255\n"));
        // The mode and the second alpha change are a step each.
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(0, image.mode);
        undoRedo(() -> image.alpha, 25, 30);
        Screens.tapAction(activity, R.id.action_redo);
        assertEquals(5, image.mode);
    }
}

/*
 * Drives the background and canvas-size dialogs from the toolbar. The first test sets a green
 * background colour and clears it, then takes an 800×400 picture as the background. It then
 * resizes the canvas to 1600×900 and back to the picture's size, checking VectorPath's canvas size
 * and the ratio of getCanvasRect. The second test feeds the size dialog six bad width and height
 * pairs and checks each message, the field it lands on, and that the canvas stays as it was. Every
 * helper uses the activity field that start sets, so each test calls start first.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J12: the background dialog (picture, clear, colour) and the canvas-size dialog with its checks. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAndCanvasSizeTest {
    /**
     * Set by start; open and painted read it.
     */
    private MainActivity activity;

    private MainActivity start() throws Exception {
        activity = Screens.start().get();
        // The 300 idle lets the editor settle before the first painting is read.
        Screens.idleUntil(() -> false, 300);
        return activity;
    }

    /** Opens a dialog from the toolbar and returns it. */
    private Dialog open(int action) throws Exception {
        Screens.tapAction(activity, action);
        // Takes the dialog shown most recently, which the tapped action is expected to have
        // opened, and insists it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String painted() {
        // The cast means this works only while MainFragment is the active editor.
        return Screens.painted(((MainFragment) activity.activeEditor).getRenderView());
    }

    @Test
    public void theBackgroundTurnsAColourAndBackThenAPictureAndTheCanvasTakesItsSize() throws Exception {
        start();
        // The painting with no background colour, kept so the clear step can be compared with it.
        String plain = painted();
        open(R.id.action_background).findViewById(R.id.color).performClick();
        ((EditText) activity.findViewById(R.id.hex_input)).setText("0f0");
        activity.findViewById(R.id.color_picker_ok).performClick();
        assertEquals(0xff00ff00, activity.getBgBox().fillColor);
        assertTrue(painted().startsWith("rect ff00ff00 FILL"));

        open(R.id.action_background).findViewById(R.id.clear).performClick();
        // Clearing sets fillColor to 0, and the painting must match the first one exactly, not
        // just lack the green.
        assertEquals(0, activity.getBgBox().fillColor);
        assertEquals(plain, painted());

        // An 800×400 picture chosen from the grid sets the canvas width to 800.
        Screens.putPicture(activity.getContentResolver(), "sea.png", 800, 400);
        open(R.id.action_background).findViewById(R.id.bg_image).performClick();
        Screens.pickFromGrid(activity);
        assertEquals(800f, VectorPath.canvasWidth, 0f);

        Dialog size = open(R.id.action_canvas_size);
        EditText width = size.findViewById(R.id.width);
        EditText height = size.findViewById(R.id.height);
        // The dialog opens with the current width, 800.
        assertEquals("800", width.getText().toString());
        // With 1600 by 900 the canvas rect keeps 16:9, about 1.78, within 0.01.
        width.setText("1600");
        height.setText("900");
        size.findViewById(R.id.ok).performClick();
        assertFalse(size.isShowing());
        assertEquals(1600f, VectorPath.canvasWidth, 0f);
        RectF canvas = activity.getCanvasRect();
        assertEquals(16 / 9f, canvas.width() / canvas.height(), 0.01f);

        size = open(R.id.action_canvas_size);
        // The checkbox shows now that a background picture exists; clicking it refills the width
        // from the picture, 800, and OK gives 800×400, a ratio of 2.
        assertEquals(View.VISIBLE, size.findViewById(R.id.same_as_bg_img_chk).getVisibility());
        size.findViewById(R.id.same_as_bg_img_chk).performClick();
        assertEquals("800", ((EditText) size.findViewById(R.id.width)).getText().toString());
        size.findViewById(R.id.ok).performClick();
        assertEquals(800f, VectorPath.canvasWidth, 0f);
        assertEquals(400f, VectorPath.canvasHeight, 0f);
        assertEquals(2f, activity.getCanvasRect().width() / activity.getCanvasRect().height(), 0.01f);
    }

    @Test
    public void anEmptyFieldTextThatIsNoNumberAndSizesNotAboveZeroEachGetTheirMessage() throws Exception {
        start();
        // Kept so each failed OK can be shown to leave the canvas width alone.
        float before = VectorPath.canvasWidth;
        Dialog size = open(R.id.action_canvas_size);
        EditText width = size.findViewById(R.id.width);
        EditText height = size.findViewById(R.id.height);
        // Each row: width text, height text, the field that must carry the error ("w" or "h"), and
        // its message; "." is neither empty nor a number, and "0" is a number but not above zero.
        String[][] cases = {
            {"", "500", "w", "This field is empty"},
            {"500", "", "h", "This field is empty"},
            {".", "500", "w", "Enter a number"},
            {"500", ".", "h", "Enter a number"},
            {"0", "500", "w", "Must be greater than zero"},
            {"500", "0", "h", "Must be greater than zero"},
        };
        // The same dialog is refilled each round, and the other field always holds a valid 500, so
        // only the marked field can be at fault.
        for (String[] c : cases) {
            width.setText(c[0]);
            height.setText(c[1]);
            size.findViewById(R.id.ok).performClick();
            EditText marked = c[2].equals("w") ? width : height;
            // The assertion message is the pair, for example "0 x 500", so a failing row can be
            // named.
            assertEquals(c[0] + " x " + c[1], c[3], String.valueOf(marked.getError()));
            assertTrue(size.isShowing());
            assertEquals(before, VectorPath.canvasWidth, 0f);
        }
    }
}

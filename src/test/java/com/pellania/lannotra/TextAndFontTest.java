/*
 * Inserts the first bubble from the bubble pool, selects its text with a tap, edits the words in
 * the top input field and then picks a font from the font dialog. After each change the test reads
 * the drawing log from Screens.painted. After the edit it expects two filled text lines, one on
 * each side of the newline. After the font pick it expects the chosen typeface at the end of a
 * text entry. Before the list is used, it checks that there are as many preview files under
 * "typefaces" as there are typeface names.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;
import android.widget.EditText;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.bezier.TextShape;
import com.pellania.lannotra.fragments.MainFragment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11: the text of a bubble from the pool edited in the top field; its font picked from the previews list. */
@RunWith(RobolectricTestRunner.class)
public class TextAndFontTest {
    @Test
    public void aTextsWordsAndFontChange() throws Exception {
        MainActivity activity = Screens.start().get();
        // The condition never holds, so this waits the full 300 before the editor is read.
        Screens.idleUntil(() -> false, 300);
        MainFragment editor = (MainFragment) activity.activeEditor;
        Screens.pickShape(activity, R.id.action_bubbles, 0);

        // A tap on the bubble picks its group, its text first: the top field shows the words.
        RectF canvas = activity.getCanvasRect();
        float side = Math.min(canvas.width(), canvas.height());
        Screens.tap(editor.getRenderView(), 10, 10);
        Screens.tap(editor.getRenderView(), 300, 10);
        // The tap lands half the shorter canvas side to the right and 0.4 of it down; for a 1000
        // by 800 canvas at (0, 0), side is 800 and the tap is at (400, 320).
        Screens.tap(editor.getRenderView(), canvas.left + 0.5f * side, canvas.top + 0.4f * side);
        // The text shape must come first in the selection, or this cast fails.
        TextShape text = (TextShape) editor.getRenderView().getPathTransformer().getSelectedPaths().get(0);
        EditText top = activity.findViewById(R.id.top_input_text);
        assertTrue(top.isShown());
        assertEquals("Text", top.getText().toString());

        top.setText("Hi\nthere");
        String painted = Screens.painted(editor.getRenderView());
        // The newline splits the words into two white filled text entries; the log is the failure
        // message, so a miss shows what was drawn.
        assertTrue(painted, painted.contains("text Hi ffffffff FILL") && painted.contains("text there ffffffff FILL"));

        activity.findViewById(R.id.text_font).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        File previews = new File(activity.getFilesDir(), "typefaces");
        // list() gives null when the folder is missing, which fails here with an exception rather
        // than an assertion.
        assertEquals(MainActivity.typefaceNames.size(), previews.list().length);
        assertTrue(new File(previews, "roboto.webp").length() > 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(MainActivity.typefaceNames.size(), list.getAdapter().getCount());
        int lora = MainActivity.typefaceNames.indexOf("lora.ttf");
        // The click uses the index in typefaceNames as the list position, so the adapter must keep
        // that order.
        shadowOf(list).performItemClick(lora);
        assertEquals("lora.ttf", text.text.fontName);
        assertNotNull(text.text.typeface);
        painted = Screens.painted(editor.getRenderView());
        // (?s) lets .* cross newlines; the entry must end with a number and then the typeface's
        // string form.
        assertTrue(painted, painted.matches("(?s).*text there ffffffff FILL [0-9.]+ " + text.text.typeface + "\n.*"));
    }
}

package com.pellania.lannotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.bezier.VectorPath;
import app.cutter.view.Gradient;
import com.pellania.lannotra.fragments.MainFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J9: gradients switched on and off, stops added, removed and selected, linear, radial or sweep. */
@RunWith(RobolectricTestRunner.class)
public class GradientTest {
    private MainActivity activity;
    private MainFragment editor;
    private RecyclerView stops;

    /** A bubble from the shapes pool's callback, its fill picker open with the gradient switched on. */
    private VectorPath bubbleWithFillGradient() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        editor = (MainFragment) activity.activeEditor;
        VectorPath bubble = Screens.insertBubble(editor);
        Screens.tapAction(activity, R.id.action_fill_color);
        activity.findViewById(R.id.color_picker_gradient).performClick();
        stops = activity.findViewById(R.id.recycler_gradient);
        settle();
        return bubble;
    }

    /** Lets the list's add and remove animations run out. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void tapChip(String label) {
        for (int i = 0; i < stops.getChildCount(); i++) {
            TextView chip = stops.getChildAt(i).findViewById(R.id.text);
            if (chip.getText().toString().equals(label)) {
                stops.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no chip " + label);
    }

    private String chips() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < stops.getChildCount(); i++) out.append(((TextView) stops.getChildAt(i).findViewById(R.id.text)).getText());
        return out.toString();
    }

    /** Whether the canvas paints a filled path with the shader named (or, for "", none) and, when given, the colour. */
    private boolean paintsFill(String colour, String shader) {
        return Screens.painted(editor.getRenderView()).matches("(?s).*path " + colour + " FILL [0-9.]+" + shader + "\n.*");
    }

    @Test
    public void aGradientWithThreeStopsIsSetAndSwitchedBetweenItsThreeKinds() throws Exception {
        VectorPath bubble = bubbleWithFillGradient();
        assertTrue(activity.findViewById(R.id.gradient_cont).isShown());
        assertEquals("123-+", chips());
        assertTrue(paintsFill("\\w+", " LinearGradient"));

        tapChip("+");
        assertEquals("1234-+", chips());
        tapChip("2");
        EditText hex = activity.findViewById(R.id.hex_input);
        assertEquals("ff00ff00", hex.getText().toString());
        hex.setText("fff");
        assertEquals(0xffffffff, bubble.fillGradient.colors[1]);
        tapChip("-");
        assertEquals("123-+", chips());
        assertEquals(0xff0000ff, bubble.fillGradient.colors[1]);

        activity.findViewById(R.id.radio_radial).performClick();
        assertTrue(paintsFill("\\w+", " RadialGradient"));
        activity.findViewById(R.id.radio_sweep).performClick();
        assertTrue(paintsFill("\\w+", " SweepGradient"));
        activity.findViewById(R.id.color_picker_ok).performClick();
        assertFalse(activity.findViewById(R.id.color_picker_cont).isShown());
        assertEquals(3, bubble.fillGradient.mode);

        // Switched off, the fill is plain again; switched on, the same gradient comes back.
        Screens.tapAction(activity, R.id.action_fill_color);
        activity.findViewById(R.id.color_picker_gradient).performClick();
        assertNull(bubble.fillGradient);
        assertTrue(paintsFill("ffff0000", ""));
        activity.findViewById(R.id.color_picker_gradient).performClick();
        activity.findViewById(R.id.radio_linear).performClick();
        assertArrayEquals(new int[] {0xffff0000, 0xff0000ff, bubble.fillGradient.colors[2]}, bubble.fillGradient.colors);
        assertTrue(paintsFill("\\w+", " LinearGradient"));
    }

    @Test
    public void stopsAreSpreadEvenlyWhenAddedAndTheEndsStayAtZeroAndOneWhenRemoved() throws Exception {
        VectorPath bubble = bubbleWithFillGradient();
        Gradient gradient = bubble.fillGradient;
        tapChip("+");
        tapChip("+");
        assertArrayEquals(new float[] {0f, 0.25f, 0.5f, 0.75f, 1f}, gradient.stops, 1e-6f);
        assertEquals(0xff0000ff, gradient.colors[2]);
        int fourth = gradient.colors[3];

        // Removing the first stop keeps the others where they were, save the new first at 0.
        tapChip("1");
        tapChip("-");
        assertArrayEquals(new float[] {0f, 0.5f, 0.75f, 1f}, gradient.stops, 1e-6f);
        assertArrayEquals(new int[] {0xff00ff00, 0xff0000ff, fourth, gradient.colors[3]}, gradient.colors);

        // Removing the last stop puts the new last at 1 and selects it.
        tapChip("4");
        tapChip("-");
        assertArrayEquals(new float[] {0f, 0.5f, 1f}, gradient.stops, 1e-6f);
        assertEquals(2, editor.getGradientAdapter().selectedIndex);

        tapChip("-");
        assertArrayEquals(new float[] {0f, 1f}, gradient.stops, 1e-6f);
        // Two stops are the least: the "-" chip does nothing then.
        tapChip("-");
        assertEquals(2, gradient.colors.length);
        assertSame(gradient, bubble.fillGradient);
    }
}

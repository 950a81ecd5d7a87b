package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import app.bezier.ImagePath;
import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.ColorPicker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J8: a bubble's fill and stroke, and an image, coloured by the picker's bars and by hex; OK keeps, Cancel restores. */
@RunWith(RobolectricTestRunner.class)
public class ShapeColourTest {
    private MainActivity activity;
    private MainFragment editor;

    /** The editor with a bubble picked as a shapes pool hands it over (ImportPathsCallback); the bubble is selected. */
    private VectorPath startWithBubble() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        editor = (MainFragment) activity.activeEditor;
        return Screens.insertBubble(editor);
    }

    private EditText hex() {
        return activity.findViewById(R.id.hex_input);
    }

    private String painted() {
        return Screens.painted(editor.getRenderView());
    }

    @Test
    public void aBubbleAndAnImageTakeColoursFromTheBarsAndHexOkKeepsThemCancelRestores() throws Exception {
        VectorPath bubble = startWithBubble();
        Screens.tapAction(activity, R.id.action_fill_color);
        ColorPicker picker = activity.findViewById(R.id.color_picker);
        Screens.frame(activity);
        assertTrue(picker.isShown());
        assertEquals("ffffffff", hex().getText().toString());

        // White opens the grey bars (at 1/3 and 2/3 of the height); a tap a third along the first gives dark grey.
        assertTrue(picker.grayMode);
        float bar = picker.getWidth() - 2 * picker.sidePadding;
        Screens.tap(picker, picker.sidePadding + bar / 3, picker.getHeight() / 3f);
        int grey = bubble.fillColor;
        assertTrue(Integer.toHexString(grey), grey == Color.rgb(Color.blue(grey), Color.blue(grey), Color.blue(grey)) && Math.abs(Color.blue(grey) - 0x55) < 3);
        assertEquals(String.format("%08x", grey), hex().getText().toString());
        assertTrue(painted().contains(String.format("path %08x FILL", grey)));

        // The switch gives the colour bars (at 1/4, 2/4, 3/4); a third along the hue bar is green.
        activity.findViewById(R.id.color_picker_swap_bars).performClick();
        assertFalse(picker.grayMode);
        Screens.frame(activity);
        Screens.tap(picker, picker.sidePadding + bar / 3, picker.getHeight() / 4f);
        int green = bubble.fillColor;
        float[] hsv = new float[3];
        Color.colorToHSV(green, hsv);
        assertEquals(120, hsv[0], 2);
        assertEquals(String.format("%08x", green), hex().getText().toString());
        assertTrue(painted().contains(String.format("path %08x FILL", green)));

        hex().setText("f00");
        activity.findViewById(R.id.color_picker_ok).performClick();
        assertFalse(picker.isShown());
        assertEquals(0xffff0000, bubble.fillColor);
        assertTrue(painted().contains("path ffff0000 FILL"));

        Screens.tapAction(activity, R.id.action_stroke_color);
        hex().setText("00f");
        assertTrue(painted().contains("path ff0000ff STROKE"));
        activity.findViewById(R.id.color_picker_cancel).performClick();
        assertEquals(0xff000000, bubble.strokeColor);
        assertTrue(painted().contains("path ff000000 STROKE"));

        // An image layer (as the clipping mode adds one) is tinted by the colour it is given.
        ImagePath image = addImage();
        Screens.tapAction(activity, R.id.action_image_color);
        assertEquals("80ffffff", hex().getText().toString());
        assertFalse(image.flipped);
        hex().setText("8000ff00");
        Screens.PaintLog rendered = logImageRendering(image);
        // Its alpha (0x80 of 0xff) is the image's intensity, 20 of 40: unchanged; the blue channel is kept.
        hex().setText("800000ff");
        assertEquals(0xff0000ff, image.color);
        assertEquals(20, image.alpha);
        assertTrue(rendered.log.toString(), rendered.log.toString().endsWith(
                "bitmap 100x100 alpha 255 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 0.0 1.0 0.0 0.0 0.0 0.0 0.0 1.0 0.0\n"));
        activity.findViewById(R.id.color_picker_cancel).performClick();
        assertEquals(0xffffffff, image.color);
        // OK keeps the tint as one undo step.
        Screens.tapAction(activity, R.id.action_image_color);
        hex().setText("800000ff");
        activity.findViewById(R.id.color_picker_ok).performClick();
        Screens.tapAction(activity, R.id.action_undo);
        assertEquals(0xffffffff, image.color);
        Screens.tapAction(activity, R.id.action_redo);
        assertEquals(0xff0000ff, image.color);
    }

    /** A picture layer like the one the clipping mode adds: its pixels in the app's bitmap cache, then addPath. */
    private ImagePath addImage() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff8040);
        return Screens.addImage(editor, 77, bitmap);
    }

    /** The image is drawn from a working copy that each change renders anew; this logs what goes into it. */
    private Screens.PaintLog logImageRendering(ImagePath image) {
        Screens.PaintLog log = new Screens.PaintLog(MainActivity.bitmapCache.get(image.secondaryId).bitmap);
        activity.setDrawCanvas(log);
        return log;
    }

    /** Each bar shows, at a spot, the colour its handle picks there: from black and clear at the left end. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarsShowTheColoursTheirHandlesPick() throws Exception {
        startWithBubble();
        Screens.tapAction(activity, R.id.action_fill_color);
        ColorPicker picker = activity.findViewById(R.id.color_picker);
        hex().setText("000");
        Screens.frame(activity);
        int left = (int) picker.sidePadding, h = picker.getHeight();
        float bar = picker.getWidth() - 2 * picker.sidePadding;
        // Grey bars: mid grey halfway along the first; the alpha bar's checker shows through at its left end.
        Bitmap bars = drawn(picker);
        assertEquals(0x80, Color.blue(bars.getPixel((int) (picker.sidePadding + bar / 2), h / 3)), 3);
        assertChecker(bars.getPixel(left, 2 * h / 3));

        // Colour bars (cyan): a tap a third along the hue bar makes the middle bar run from black
        // through green, half-bright green a quarter along.
        activity.findViewById(R.id.color_picker_swap_bars).performClick();
        Screens.frame(activity);
        Screens.tap(picker, picker.sidePadding + bar / 3, h / 4f);
        bars = drawn(picker);
        int quarter = bars.getPixel((int) (picker.sidePadding + bar / 4), h / 2);
        assertTrue(Integer.toHexString(quarter), Color.red(quarter) < 8 && Math.abs(Color.green(quarter) - 0x80) < 6 && Color.blue(quarter) < 8);
        assertChecker(bars.getPixel(left, 3 * h / 4));
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** One of the checker's two greys, with (next to) nothing of the colour over it. */
    private static void assertChecker(int pixel) {
        int grey = Color.green(pixel);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - grey) < 3 && Math.abs(Color.blue(pixel) - grey) < 3
                && (Math.abs(grey - 0x90) < 3 || grey > 0xfc));
    }

    @Test
    public void hexOfThreeFourSixOrEightDigitsSetsTheColourOtherTextLeavesIt() throws Exception {
        VectorPath bubble = startWithBubble();
        Screens.tapAction(activity, R.id.action_fill_color);
        String[] typed = {"f0a", "8f0a", "12ab34", "80123456"};
        int[] colours = {0xffff00aa, 0x88ff00aa, 0xff12ab34, 0x80123456};
        for (int i = 0; i < typed.length; i++) {
            hex().setText(typed[i]);
            assertEquals(typed[i], colours[i], bubble.fillColor);
        }
        for (String bad : new String[] {"", "12", "12345", "1234567", "#fff", "ggg", "12ab3z"}) {
            hex().setText(bad);
            assertEquals(bad, 0x80123456, bubble.fillColor);
        }
    }

    @Test
    public void cancelRestoresTheColourAndGradientStashedWhenThePickerOpened() throws Exception {
        VectorPath bubble = startWithBubble();
        Screens.tapAction(activity, R.id.action_fill_color);
        hex().setText("f00");
        activity.findViewById(R.id.color_picker_ok).performClick();

        Screens.tapAction(activity, R.id.action_fill_color);
        activity.findViewById(R.id.color_picker_gradient).performClick();
        hex().setText("0f0");
        activity.findViewById(R.id.color_picker_cancel).performClick();
        assertNull(bubble.fillGradient);
        assertEquals(0xffff0000, bubble.fillColor);
        assertEquals(View.GONE, activity.findViewById(R.id.color_picker_cont).getVisibility());

        ImagePath image = addImage();
        Screens.tapAction(activity, R.id.action_image_color);
        hex().setText("ff00ff00");
        activity.findViewById(R.id.color_picker_swap_bars).performClick();
        assertTrue(image.flipped);
        assertEquals(40, image.alpha);
        activity.findViewById(R.id.color_picker_cancel).performClick();
        assertEquals(0xffffffff, image.color);
        assertEquals(20, image.alpha);
        assertFalse(image.flipped);
    }
}

/*
 * Drives the export flow end to end, using Robolectric's native graphics so saved pictures really
 * decode. Each test opens the export dialog from the toolbar, fills in size, title and format, and
 * presses OK. It then reads the media store newest first to find what the export wrote, and checks
 * the file's name, folder, size, pixels or MIME type. Setup paints the background red before any
 * dialog opens, and the pixel check in the first test depends on that order.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import app.bezier.VectorPath;
import app.dialogs.ExportDialogFragment;
import com.pellania.lannotra.fragments.DrawingFragment;
import com.pellania.lannotra.fragments.MainFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J14: the export dialog, the picture saved under Pictures/LannoTra/, the result screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    /**
     * A fresh activity for each test, made by start(); every helper below acts on it.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        // A known fill colour for the exported picture. The pixel check later allows red above 240
        // and green and blue below 15, which leaves room for JPEG loss.
        activity.bgBox.fillColor = Color.RED;
    }

    /**
     * Opens the dialog through the toolbar action and fetches it by its tag. If nothing is shown
     * under that tag this returns null, and the first binding access fails.
     */
    private ExportDialogFragment openDialog() throws Exception {
        Screens.tapAction(activity, R.id.action_export);
        return (ExportDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExportDialog");
    }

    /**
     * The format is the spinner position: 0 gives .png and 1 gives .jpg, as the expected file
     * names show. The short wait lets the selection settle before OK is pressed. The call fails
     * unless the result screen, a DrawingFragment, becomes active within 5 s.
     */
    private void export(ExportDialogFragment dialog, String title, int format) throws Exception {
        dialog.binding.title.setText(title);
        dialog.binding.pngJpgSpinner.setSelection(format);
        Screens.idleUntil(() -> false, 100);
        dialog.binding.ok.performClick();
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof DrawingFragment, 5000));
    }

    /** display name, relative path and file of each picture in the media store, newest first. */
    private List<String[]> pictures() {
        List<String[]> rows = new ArrayList<>();
        // Sorting by _id descending puts the latest insert at index 0 and the export before it at
        // index 1. The _data column gives the file path that BitmapFactory.decodeFile needs.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_display_name", "relative_path", "_data"}, null, null, "_id DESC")) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        return rows;
    }

    @Test
    public void drawingIsExportedAsJpgThenShownSharedViewedAndLeft() throws Exception {
        ExportDialogFragment dialog = openDialog();
        // Asserting that requestFocus returns true also proves the width field can take focus
        // before its text is changed.
        assertTrue(dialog.binding.width.requestFocus());
        dialog.binding.width.setText("200");
        export(dialog, "Trip", 1);

        DrawingFragment result = (DrawingFragment) activity.activeEditor;
        assertEquals("Trip", activity.getBinding().toolbarTitle.getText().toString());
        String[] row = pictures().get(0);
        assertEquals("Trip.jpg", row[0]);
        assertEquals("Pictures/LannoTra/", row[1]);
        Bitmap saved = BitmapFactory.decodeFile(row[2]);
        assertEquals(200, saved.getWidth());
        // The height follows the canvas ratio and is truncated. For example, a ratio of 1.5 gives
        // 200 / 1.5 = 133.3, which becomes 133.
        assertEquals((int) (200 / (VectorPath.canvasWidth / VectorPath.canvasHeight)), saved.getHeight());
        // (100, 50) lies inside the 200-px width and inside any height of 51 or more.
        int pixel = saved.getPixel(100, 50);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 15 && Color.blue(pixel) < 15);
        // The preview loads later than the result screen appears, so the test waits for its
        // drawable before using the buttons.
        assertTrue(Screens.idleUntil(() -> result.binding.imagePreview.getDrawable() != null, 5000));

        result.binding.buttonShare.performClick();
        // Share starts a chooser. The real ACTION_SEND intent is carried in its EXTRA_INTENT, and
        // the stream must be a media-store URI that decodes as a bitmap.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("media", shared.getAuthority());
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(shared)));

        // Tapping the preview opens the same URI with ACTION_VIEW.
        result.binding.imagePreview.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shared, view.getData());

        result.binding.buttonContinue.performClick();
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment, 2000));
    }

    @Test
    public void sizeFollowsTheCanvasRatioUntilUnlockedAndPngKeepsItsFormatAndAUniqueName() throws Exception {
        // The ratio is width over height, the same expression the dialog's linked height is
        // checked against.
        float ratio = VectorPath.canvasWidth / VectorPath.canvasHeight;
        ExportDialogFragment dialog = openDialog();
        // The dialog opens with the canvas width filled in.
        assertEquals(String.valueOf((int) VectorPath.canvasWidth), dialog.binding.width.getText().toString());
        dialog.binding.width.requestFocus();
        dialog.binding.width.setText("300");
        // With the ratio locked, typing 300 makes the height (int) (300 / ratio).
        assertEquals(String.valueOf((int) (300 / ratio)), dialog.binding.height.getText().toString());
        // The chain sits between the width and the height, below the title.
        assertTrue(dialog.binding.keepRatio.getTop() >= dialog.binding.title.getBottom());
        // Comparing top plus bottom compares twice the vertical centres. So the chain is centred
        // on the width field within 2 px.
        assertEquals(dialog.binding.width.getTop() + dialog.binding.width.getBottom(), dialog.binding.keepRatio.getTop() + dialog.binding.keepRatio.getBottom(), 2);
        // Tapping the chain unlocks the ratio, so from here on the height keeps its value when the
        // width changes.
        Screens.tapMiddle(dialog.binding.keepRatio);
        // A width past the int range is marked and keeps the dialog open.
        dialog.binding.width.setText("99999999999");
        dialog.binding.ok.performClick();
        assertEquals(activity.getString(R.string.invalid_number), dialog.binding.width.getError().toString());
        assertTrue(dialog.isAdded());
        dialog.binding.width.setText("100");
        // The height stays at (int) (300 / ratio) because the ratio is unlocked.
        assertEquals(String.valueOf((int) (300 / ratio)), dialog.binding.height.getText().toString());
        export(dialog, "Plan", 0);

        ((DrawingFragment) activity.activeEditor).binding.buttonContinue.performClick();
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment, 2000));
        // A second export under the same title must not overwrite the first. The newer row gets "
        // (1)" before the extension.
        export(openDialog(), "Plan", 0);
        List<String[]> rows = pictures();
        assertEquals("Plan (1).png", rows.get(0)[0]);
        assertEquals("Plan.png", rows.get(1)[0]);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds reads only the header, which gives the MIME type and
        // size without the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(rows.get(1)[2], options);
        assertEquals("image/png", options.outMimeType);
        // A 100-px width with the older height shows that unlocked width and height are exported
        // as entered.
        assertEquals(100, options.outWidth);
        assertEquals((int) (300 / ratio), options.outHeight);
    }

    @Test
    public void tooLargeASizeGivesItsMessage() throws Exception {
        ExportDialogFragment dialog = openDialog();
        dialog.binding.width.requestFocus();
        // At 60000 px wide with the locked ratio, the picture is too large to export, so a toast
        // is expected instead of the result screen.
        dialog.binding.width.setText("60000");
        dialog.binding.title.setText("Huge");
        dialog.binding.ok.performClick();
        // No screen change is awaited here, so the test waits a fixed time for the toast.
        Screens.idleUntil(() -> false, 2000);
        assertEquals(activity.getString(R.string.image_too_large), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

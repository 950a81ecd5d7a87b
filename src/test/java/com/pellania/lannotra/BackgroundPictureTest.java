/*
 * Checks three ways a picture becomes the background: a choice from the app's own grid, a document
 * picked with ACTION_OPEN_DOCUMENT, and two camera shots. Robolectric records the activities the
 * app starts; the test answers them with receiveResult. Every route ends in backInTheEditorWith,
 * which waits for the main editor and a background whose path ends with the expected file, then
 * checks the render view drew it. Along the way the test checks the canvas size following the
 * picture, the add-image button hiding, and camera files taking distinct names.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import androidx.fragment.app.DialogFragment;
import app.bezier.VectorPath;
import com.pellania.lannotra.fragments.MainFragment;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J3: a picture from the device's grid, one picked as a document and a camera shot each become the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPictureTest {
    /** Background dialog → picture: the grid opens; then one of its buttons. */
    private static Intent openGridAndTap(MainActivity activity, int button) throws InterruptedException {
        // The dialog is found by its "BackgroundDialog" tag, and its picture button opens the
        // grid.
        Screens.tapAction(activity, R.id.action_background);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BackgroundDialog"))
                .requireDialog().findViewById(R.id.bg_image).performClick();
        // The grid's buttons appear only after it opens, so the test waits up to 2000 for the one
        // asked for before tapping it.
        Screens.idleUntil(() -> activity.findViewById(button) != null, 2000);
        activity.findViewById(button).performClick();
        // The started intent is returned so the test can check its action and answer it as the
        // picker or camera would.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void backInTheEditorWith(MainActivity activity, String file) throws InterruptedException {
        // Both must hold within 5000: the main editor is back, and the background's path ends with
        // the file, for example "/images/sea.png".
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment
                && activity.backgroundImage.path.endsWith(file), 5000));
        // The render view's drawing record must name the file as well, so the picture was drawn
        // and not just set.
        assertTrue(Screens.drawn(activity.findViewById(R.id.render_view)).contains(file));
    }

    @Test
    public void pictureFromTheGridAPickAndTheCameraBecomesTheBackground() throws Exception {
        MainActivity activity = Screens.start().get();
        // One 200×100 picture exists before the grid opens, so its count must reach exactly 1.
        Screens.putPicture(activity.getContentResolver(), "shell.png", 200, 100);
        activity.findViewById(R.id.fab_add_image).performClick();
        assertTrue(Screens.idleUntil(() -> activity.findViewById(R.id.grid) != null, 2000));
        GridView grid = activity.findViewById(R.id.grid);
        assertTrue(Screens.idleUntil(() -> grid.getCount() == 1, 3000));
        // A picture stored while the grid is open joins it once; those already shown stay single.
        Screens.putPicture(activity.getContentResolver(), "sea.png", 2000, 1000);
        Screens.idleUntil(() -> false, 500);
        // After the second picture the count is 2, not 3, so the one already shown was not added
        // again.
        assertEquals(2, grid.getCount());
        Screens.pickFromGrid(activity);
        // Sampled to half on this 470 px screen; the canvas takes the picture's size.
        backInTheEditorWith(activity, "/images/sea.png");
        assertTrue(Screens.drawn(activity.findViewById(R.id.render_view)).contains("/images/sea.png with options inSampleSize=2"));
        // A 2000-pixel width sampled by 2 gives the 1000 that both the loaded picture and the
        // canvas width report.
        assertEquals(1000, activity.backgroundImage.getWidth());
        assertEquals(1000f, VectorPath.canvasWidth, 0f);
        // Once a background exists, the add-image button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fab_add_image).getVisibility());

        // The picked document is answered with this Uri as the result data; the 300×400 picture
        // then sets the canvas height to 400.
        Uri leaf = Screens.putPicture(activity.getContentResolver(), "leaf.png", 300, 400);
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = openGridAndTap(activity, R.id.fab_from_gallery);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(leaf));
        backInTheEditorWith(activity, "/images/leaf.png");
        assertEquals(400f, VectorPath.canvasHeight, 0f);

        // The camera writes its shot where the app asked and returns no data.
        Intent shot = openGridAndTap(activity, R.id.fab_from_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera intent names its output Uri in EXTRA_OUTPUT; the test writes the current
        // background's bytes, the 300-wide leaf, there.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(java.nio.file.Files.readAllBytes(new java.io.File(activity.backgroundImage.path).toPath()));
        }
        // The result carries no data, so the app must read the picture from the output Uri it
        // asked for.
        shadow.receiveResult(shot, Activity.RESULT_OK, null);
        backInTheEditorWith(activity, "/images/image.png");
        assertEquals(300, activity.backgroundImage.getWidth());

        // A second shot has the same (missing) name; it is the one shown, and its file stays.
        shot = openGridAndTap(activity, R.id.fab_from_camera);
        try (OutputStream out = activity.getContentResolver().openOutputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // A 900×600 PNG marks the second shot; since "image.png" exists, it arrives as "image
            // (1).png", and its width of 900 proves this one is shown.
            android.graphics.Bitmap.createBitmap(900, 600, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(shot, Activity.RESULT_OK, null);
        backInTheEditorWith(activity, "/images/image (1).png");
        assertEquals(900, activity.backgroundImage.getWidth());
        // The file behind the shown background must still exist on disk.
        assertTrue(new java.io.File(activity.backgroundImage.path).exists());
    }
}

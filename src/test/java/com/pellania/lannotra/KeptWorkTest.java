/*
 * Checks that work survives the activity. Pausing writes session.txt in the files directory as
 * JSON, and the next start reads it back. The first test builds a background and a clipping with
 * one mask stroke, then expects both pictures, the canvas width and the mask after the restart.
 * The second saves a project, leaves the image grid without a pick, pauses, restarts and saves
 * again, and expects the same project row to be updated. Each test deletes the session file before
 * pausing, so a non-empty file proves this pause wrote it.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import app.project.db.Project;
import com.pellania.lannotra.db.AppDb;
import com.pellania.lannotra.fragments.ImageGridFragment;
import com.pellania.lannotra.fragments.MainFragment;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J19: pausing keeps the work; the next start brings back the background, the clipping and its mask. */
@RunWith(RobolectricTestRunner.class)
public class KeptWorkTest {
    @Test
    public void workIsBackAfterPauseAndANewStart() throws Exception {
        ActivityController<MainActivity> first = Screens.start();
        MainActivity activity = first.get();
        Screens.putPicture(activity.getContentResolver(), "sea.png", 600, 400);
        activity.findViewById(R.id.fab_add_image).performClick();
        Screens.pickFromGrid(activity);
        Screens.putPicture(activity.getContentResolver(), "leaf.png", 300, 200);
        Screens.tapAction(activity, R.id.action_add_clipping);
        Screens.pickFromGrid(activity);
        // The clipping's mask appears some time after the pick, so the test waits for it before
        // stroking.
        assertTrue(Screens.idleUntil(() -> activity.getCloneMask() != null, 2000));
        // One stroke from 40 px left to 40 px right of the canvas centre. lastStroke then waits
        // until exactly one stroke is recorded.
        MaskBrushTest.stroke(activity.findViewById(R.id.render_view), -40, 40);
        MaskBrushTest.lastStroke(activity, 1);

        File session = new File(activity.getFilesDir(), "session.txt");
        session.delete();
        first.pause();
        // Saving happens after pause returns, so the test polls the file length.
        assertTrue(Screens.idleUntil(() -> session.length() > 0, 3000));
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(session.toPath())));
        assertTrue(saved.getBoolean("hasCloneMask"));
        // The mask is as wide as the 300-px clipping, not the 600-px background.
        assertEquals(300, saved.getInt("cloneMaskWidth"));

        MainActivity next = Screens.start().get();
        assertTrue(Screens.idleUntil(() -> next.getCloneMask() != null, 5000));
        assertTrue(next.backgroundImage.path.endsWith("/images/sea.png"));
        assertTrue(next.baseImage.path.endsWith("/images/leaf.png"));
        // The restored canvas takes the background's 600-px width.
        assertEquals(600f, app.bezier.VectorPath.canvasWidth, 0f);
        assertEquals(300, next.getCloneMask().maskBitmap.getWidth());
        String drawn = Screens.drawn(next.findViewById(R.id.render_view));
        // The clipping is drawn tinted with the current overlay colour, as it was before the
        // pause.
        assertTrue(drawn.contains("/images/leaf.png") && drawn.contains("draw color " + next.shadowColors[next.cloneMaskState]));
    }

    @Test
    public void aRestoredProjectIsSavedToItsOwnRowAfterTheGridWasLeftWithoutAPick() throws Exception {
        MainActivity activity = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(activity, "Quay sketch");
        int id = activity.currentProject.id;
        // A face shape is added, then the grid is opened and left with back, the case where
        // nothing is picked.
        Screens.pickShape(activity, R.id.action_faces, 0);
        activity.findViewById(R.id.fab_add_image).performClick();
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof ImageGridFragment, 2000));
        activity.onBackPressed();
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment, 2000));
        File session = new File(activity.getFilesDir(), "session.txt");
        session.delete();
        // Pauses the controller of the activity most recently started through Screens.
        Screens.started.pause();
        assertTrue(Screens.idleUntil(() -> session.length() > 0, 3000));

        MainActivity next = Screens.start().get();
        // Two layers come back from the session file.
        assertTrue(Screens.idleUntil(() -> next.getLayers().size() == 2, 5000));
        SaveProjectTest.clip(next);
        Screens.tapAction(next, R.id.action_save);
        // The test waits until the save clears the saveChanges flag.
        assertTrue(Screens.idleUntil(() -> !MainActivity.saveChanges, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the overlay fades out
        assertEquals(View.GONE, next.findViewById(R.id.please_wait_screen).getVisibility());
        // Exactly one project row shows that the save updated the restored project rather than
        // adding a new one.
        assertEquals(1, (int) SaveProjectTest.onIo(() -> AppDb.instance.query("select * from project", null).getCount()));
        Project row = SaveProjectTest.onIo(() -> AppDb.instance.projectDao().getById(id));
        assertEquals("Quay sketch", row.title);
        assertEquals(2, SaveProjectTest.onIo(() -> AppDb.instance.projectPixmapDao().pixmapsForProject(id)).size());
        // The saved row's thumbnail name must point to a file that exists.
        assertTrue(new File(next.getFilesDir(), "thumbnails/" + row.thumbName).exists());
    }
}

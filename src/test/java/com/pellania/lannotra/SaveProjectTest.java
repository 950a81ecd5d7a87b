/*
 * Drives the app under Robolectric to save a drawing, then checks what reaches the database and
 * the files dir. startWithPictures loads a background picture, and clip cuts a second picture into
 * a new layer. The test first gives an empty name, which the dialog rejects, then saves as "Walk".
 * It reads the project row, its pixmap link and the pixmap's owner back through onIo, because Room
 * reads run off the main thread. Two further saves then check that only the row's thumbnail file
 * is left.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.bezier.ImagePath;
import app.bezier.VectorPath;
import app.dialogs.ProjectNameDialog;
import app.project.db.Project;
import com.pellania.lannotra.db.AppDb;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J15: a drawing with a background picture and a clipping is saved under a name, then saved again. */
@RunWith(RobolectricTestRunner.class)
public class SaveProjectTest {
    /** Runs a database read off the main thread, as Room asks. */
    static <T> T onIo(Callable<T> read) throws Exception {
        // get blocks the test thread until the worker finishes, and rethrows any exception from
        // read wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<>(read);
        new Thread(task).start();
        return task.get();
    }

    /** Starts the app with a background picture and a clipping cut from a second picture. */
    static MainActivity startWithPictures() throws Exception {
        MainActivity activity = Screens.start().get();
        activity.findViewById(R.id.tutorial_understood).performClick();
        Screens.putPicture(activity.getContentResolver(), "sea.png", 400, 300);
        activity.findViewById(R.id.fab_add_image).performClick();
        Screens.pickFromGrid(activity);
        clip(activity);
        return activity;
    }

    /** Cuts a clipping from a new picture with one brush stroke, as a new layer, and leaves it unselected. */
    static void clip(MainActivity activity) throws Exception {
        // These counts are taken before the stroke, so the waits below detect one new task and
        // exactly one new layer.
        int layers = activity.getLayers().size(), tasks = activity.getRunningTasks().size();
        Screens.putPicture(activity.getContentResolver(), "leaf.png", 200, 200);
        Screens.tapAction(activity, R.id.action_add_clipping);
        Screens.pickFromGrid(activity);
        // The brush stroke is only sent once the activity has a clone mask.
        Screens.idleUntil(() -> activity.getCloneMask() != null, 2000);
        View canvas = activity.findViewById(R.id.render_view);
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        // The stroke crosses 80 px at mid-height: down at x-40, eight moves 10 px apart and 20 ms
        // apart, and up at x+40 at 200 ms. The 30 ms idles let the looper handle each move.
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        for (int i = 1; i <= 8; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x - 40 + 10 * i, y, 0));
            Screens.idleUntil(() -> false, 30);
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x + 40, y, 0));
        // A timeout here is not checked; the layer count below is what decides success.
        Screens.idleUntil(() -> activity.getRunningTasks().size() > tasks, 3000);
        activity.findViewById(R.id.btn_edit_ok).performClick();
        if (!Screens.idleUntil(() -> activity.getLayers().size() == layers + 1, 5000)) throw new AssertionError("no clipping");
        activity.onBackPressed();
    }

    /** Taps save and, when the name is asked, gives it. */
    static void save(MainActivity activity, String name) throws Exception {
        Screens.tapAction(activity, R.id.action_save);
        ProjectNameDialog dialog = (ProjectNameDialog) activity.getSupportFragmentManager().findFragmentByTag("ProjectName");
        dialog.binding.title.setText(name);
        dialog.binding.ok.performClick();
        // A save counts as done once currentProject is set and the saveChanges flag is cleared.
        if (!Screens.idleUntil(() -> activity.currentProject != null && !MainActivity.saveChanges, 5000)) throw new AssertionError("not saved");
    }

    @Test
    public void projectIsSavedWithItsPixmapLinkThumbnailAndBackgroundCopy() throws Exception {
        MainActivity activity = startWithPictures();
        Screens.tapAction(activity, R.id.action_save);
        ProjectNameDialog dialog = (ProjectNameDialog) activity.getSupportFragmentManager().findFragmentByTag("ProjectName");
        // With no project yet, the dialog suggests the project string followed by " 1".
        assertEquals(activity.getString(R.string.project) + " 1", dialog.binding.title.getText().toString());
        dialog.binding.title.setText("");
        dialog.binding.ok.performClick();
        // An empty name leaves the dialog open, with an error on the title field.
        assertEquals(activity.getString(R.string.empty_name), dialog.binding.title.getError().toString());
        dialog.binding.title.setText("Walk");
        dialog.binding.ok.performClick();
        assertTrue(Screens.idleUntil(() -> activity.currentProject != null && !MainActivity.saveChanges, 5000));
        // The extra idle lets the toast posted after the save show.
        Screens.idleUntil(() -> false, 200);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        int id = activity.currentProject.id;
        // The clipping is the only layer, so index 0 is its picture layer, which holds its pixmap
        // id.
        int pixmap = ((ImagePath) activity.getLayers().get(0)).resourceId;
        AppDb db = AppDb.instance;
        Project row = onIo(() -> db.projectDao().getById(id));
        assertEquals("Walk", row.title);
        assertEquals((int) VectorPath.canvasWidth, row.viewPortW);
        assertTrue(row.paths.length() > 0);
        File background = new File(row.bgImagePath);
        // The background is stored as a copy under projImages, and it decodes at sea.png's 400 px
        // width.
        assertEquals(new File(activity.getFilesDir(), "projImages"), background.getParentFile());
        assertEquals(activity.backgroundImage.path, row.bgImagePath);
        assertEquals(400, BitmapFactory.decodeFile(row.bgImagePath).getWidth());
        File thumbnail = new File(activity.getFilesDir(), "thumbnails/" + row.thumbName);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.dp64), BitmapFactory.decodeFile(thumbnail.getPath()).getWidth());
        assertEquals(1, onIo(() -> db.projectPixmapDao().pixmapsForProject(id)).size());
        assertEquals(pixmap, onIo(() -> db.projectPixmapDao().pixmapsForProject(id)).get(0).pixmapId);
        // The raw query returns -2 when the pixmap row is missing, so a missing row cannot pass as
        // the expected 0.
        int owner = onIo(() -> {
            try (Cursor c = db.query("select projectId from pixmap where id = ?", new Object[]{pixmap})) {
                return c.moveToFirst() ? c.getInt(0) : -2;
            }
        });
        assertEquals(0, owner);
        assertFalse(MainActivity.saveChanges);

        // Saved twice more: each save replaces the thumbnail, so only the row's stays.
        for (int i = 0; i < 2; i++) {
            // Once the project exists, saveChanges is already false, so each save is detected by a
            // new toast instead.
            int toasts = ShadowToast.shownToastCount();
            Screens.tapAction(activity, R.id.action_save);
            assertTrue(Screens.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 5000));
        }
        Project saved = onIo(() -> db.projectDao().getById(id));
        // The thumbnails dir must list exactly one file, the name stored in the row after the last
        // save.
        assertArrayEquals(new String[]{saved.thumbName}, new File(activity.getFilesDir(), "thumbnails").list());
    }
}

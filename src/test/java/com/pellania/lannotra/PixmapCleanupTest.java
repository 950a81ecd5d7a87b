/*
 * Saves one clipping, adds a second clipping that no project saves, then destroys the activity and
 * reopens the "appDb" database alone to list pixmap ids. The pixmaps helper reads the ids in
 * ascending order through SaveProjectTest's IO helper, so the results compare as plain ordered
 * lists.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import androidx.room.Room;
import app.bezier.ImagePath;
import com.pellania.lannotra.db.AppDb;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: when the app closes, pixmaps that no saved project uses are deleted. */
@RunWith(RobolectricTestRunner.class)
public class PixmapCleanupTest {
    @Test
    public void clippingLeftOutOfEverySavedProjectIsGoneWhenTheAppCloses() throws Exception {
        MainActivity activity = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(activity, "Walk");
        // Only the first layer's pixmap belongs to the saved Walk; the clip made next is never
        // saved.
        int saved = ((ImagePath) activity.getLayers().get(0)).resourceId;
        SaveProjectTest.clip(activity);
        int unsaved = ((ImagePath) activity.getLayers().get(1)).resourceId;
        // Before closing, both pixmaps exist, with the lower id first.
        assertEquals(Arrays.asList(saved, unsaved), pixmaps(AppDb.instance));

        Screens.started.pause().stop().destroy();
        // AppDb.instance turning null marks that the app's database was closed by the destroy.
        assertTrue(Screens.idleUntil(() -> AppDb.instance == null, 5000));
        // A new instance under the same name reads what the close left behind; it is closed at the
        // end.
        AppDb db = Room.databaseBuilder(activity, AppDb.class, "appDb").build();
        assertEquals(Arrays.asList(saved), pixmaps(db));
        db.close();
    }

    private static List<Integer> pixmaps(AppDb db) throws Exception {
        return SaveProjectTest.onIo(() -> {
            List<Integer> ids = new ArrayList<>();
            try (Cursor c = db.query("select id from pixmap order by id", null)) {
                while (c.moveToNext()) ids.add(c.getInt(0));
            }
            return ids;
        });
    }
}

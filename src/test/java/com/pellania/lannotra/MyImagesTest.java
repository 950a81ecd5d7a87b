/*
 * Exercises My images against Robolectric's media store. Pictures are written the way an export
 * writes them, then listed, searched, opened, shared, renamed and deleted through the list's rows
 * and menus. A helper reads a row's display name and file path back from the store, so renames and
 * deletes can be checked on disk. The last test works below the screen: it checks the bucket
 * columns saveBitmap writes, and that a file under the app's own folder is shared through the
 * app's provider. List positions rely on the newest picture coming first.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.dialogs.RenameItemDialog;
import app.media.ImageUtils;
import app.media.MediaItem;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** J17: My images lists the exported pictures, finds, opens, shares, renames and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class MyImagesTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
    }

    /** Saves a picture as an export does. */
    private Uri exported(String title, String format) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return activity.saveBitmapToGallery(format, title, bitmap);
    }

    /**
     * Returns the display name and path joined by one space, or null when the URI has no row.
     * Callers split on that first space.
     */
    private String file(Uri uri) {
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{"_display_name", "_data"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
        }
    }

    private static String extension(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.extension)).getText().toString();
    }

    @Test
    public void exportedPicturesAreListedFoundOpenedSharedRenamedAndDeleted() throws Exception {
        Uri sun = exported("Sun", "jpg");
        Uri moon = exported("Moon", "png");
        Uri star = exported("Star", "jpg");
        // A picture the app did not export. It is never listed, and it is the one row left after
        // all the deletes.
        Screens.putPicture(activity.getContentResolver(), "other.png", 10, 10);
        // The path is read before the delete, so the file's removal can be checked afterwards.
        // Splitting at most once keeps a path that contains spaces whole.
        String moonFile = file(moon).split(" ", 2)[1];
        MyProjectsTest.drawer(activity, R.id.nav_my_images);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Newest first gives Star, Moon, Sun, so row 1 is the PNG and row 2 is Sun.
        assertTrue(MyProjectsTest.shows(list, "Star", "Moon", "Sun"));
        assertEquals("png", extension(list, 1));
        // Thumbnails load after the rows appear, so the test waits for the third one.
        assertTrue(Screens.idleUntil(() -> ((ImageView) list.getChildAt(2).findViewById(R.id.thumbnail)).getDrawable() != null, 5000));

        Screens.tapAction(activity, R.id.action_search);
        // The query "su" still finds "Sun", so the match ignores case. Back then closes the search
        // and the full list returns.
        activity.getBinding().toolbarSearch.setQuery("su", false);
        assertTrue(MyProjectsTest.shows(list, "Sun"));
        activity.onBackPressed();
        assertTrue(MyProjectsTest.shows(list, "Star", "Moon", "Sun"));

        ShadowActivity shadow = shadowOf(activity);
        // Tapping a row opens a viewer on that picture's own media-store URI.
        list.getChildAt(2).performClick();
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(sun, view.getData());
        list.getChildAt(2).findViewById(R.id.show_more).performClick();
        MyProjectsTest.tapMenuItem(R.id.action_share_image);
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(sun, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The app changes its own media-store rows with no storage permission (none is granted here).
        list.getChildAt(2).findViewById(R.id.show_more).performClick();
        // Rename goes through the row's overflow menu, and the dialog is found by its tag.
        MyProjectsTest.tapMenuItem(R.id.action_rename_image);
        RenameItemDialog rename = (RenameItemDialog) activity.getSupportFragmentManager().findFragmentByTag("RenameImage");
        rename.binding.title.setText("Dawn");
        rename.binding.rename.performClick();
        assertTrue(MyProjectsTest.shows(list, "Star", "Moon", "Dawn"));
        // Both the display name and the file on disk change, and the file stays in
        // Pictures/LannoTra with .jpg kept.
        assertTrue(file(sun).startsWith("Dawn.jpg ") && file(sun).endsWith("/Pictures/LannoTra/Dawn.jpg"));

        list.getChildAt(1).findViewById(R.id.show_more).performClick();
        MyProjectsTest.tapMenuItem(R.id.action_delete_image);
        MyProjectsTest.answer(activity, "ConfirmationDialog", true);
        assertTrue(MyProjectsTest.shows(list, "Star", "Dawn"));
        assertFalse(new File(moonFile).exists());
        // No permission request was made during the rename or the delete.
        assertNull(shadow.getLastRequestedPermission());

        Screens.tapAction(activity, R.id.action_enable_multi_select);
        Screens.tapAction(activity, R.id.action_select_all);
        // The title is the "selected" label followed by the count, here 2 for Star and Dawn.
        assertEquals(activity.getString(R.string.selected_colon) + 2, activity.getBinding().toolbarTitle.getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.checked_circle).getVisibility());
        Screens.tapAction(activity, R.id.action_deselect_all);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.unchecked_circle).getVisibility());
        // Tapping each row in selection mode selects both again before the trash action.
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        Screens.tapAction(activity, R.id.action_trash);
        MyProjectsTest.answer(activity, "ConfirmDialog", true);
        TextView empty = activity.findViewById(R.id.no_items_message);
        assertTrue(Screens.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(activity.getString(R.string.no_images_yet), empty.getText().toString());
        // Only the picture the app did not export is left in the store.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void renameKeepsTheExtensionOfTheFileNameAndWantsAName() throws Exception {
        Uri sun = exported("Sun", "jpg");
        // A picture kept under the app's files, whose folders have dots: the extension is the file's.
        ContentValues leaf = new ContentValues();
        // A row inserted by hand whose file sits under the files directory rather than the
        // pictures folder.
        leaf.put("_display_name", "Leaf.webp");
        leaf.put("relative_path", "Pictures/LannoTra/");
        leaf.put("_data", new File(activity.getFilesDir(), "Leaf.webp").getPath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, leaf);
        MyProjectsTest.drawer(activity, R.id.nav_my_images);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(MyProjectsTest.shows(list, "Leaf", "Sun"));
        // The extension is taken from the file name, webp, and not from a dot earlier in the path.
        assertEquals("webp", extension(list, 0));
        list.getChildAt(1).findViewById(R.id.show_more).performClick();
        MyProjectsTest.tapMenuItem(R.id.action_rename_image);
        RenameItemDialog rename = (RenameItemDialog) activity.getSupportFragmentManager().findFragmentByTag("RenameImage");
        // An empty name is refused with the empty-field error, and the dialog stays.
        rename.binding.title.setText("");
        rename.binding.rename.performClick();
        assertEquals(activity.getString(R.string.empty_field), rename.binding.title.getError().toString());
        // Typing "Noon.jpg" still gives Noon.jpg, not Noon.jpg.jpg.
        rename.binding.title.setText("Noon.jpg");
        rename.binding.rename.performClick();
        assertTrue(MyProjectsTest.shows(list, "Leaf", "Noon"));
        assertTrue(file(sun).startsWith("Noon.jpg "));

        // A file outside the media store: the folders' dots are not the extension.
        File dir = new File(activity.getFilesDir(), "images");
        dir.mkdirs();
        File trip = new File(dir, "trip.2024.png");
        // This case only means something if the files directory path itself contains a dot, so the
        // test checks that first.
        assertTrue(trip.createNewFile() && activity.getFilesDir().getPath().contains("."));
        // An item made by hand for a file the media store does not know.
        MediaItem item = new MediaItem("trip", "0 B", trip.getPath(), -1);
        // renameImage is a suspend function, so runBlocking supplies its continuation. "holiday.x"
        // still gives holiday.png, because the file's own extension is kept, and item.path is
        // updated to the new file.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> activity.renameImage("holiday.x", item, done));
        assertEquals(new File(dir, "holiday.png").getPath(), item.path);
        assertTrue(new File(item.path).exists());
    }

    @Test
    public void filesAreSharedThroughTheAppsProviderAndSavedInTheirFoldersBucket() throws Exception {
        File dir = new File(activity.getFilesDir(), "Pictures");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Two files, a PNG and a JPG, are saved in the same folder, files/Pictures.
        Uri first = activity.saveBitmap(new File(dir, "a.png"), "a", bitmap, true);
        Uri second = activity.saveBitmap(new File(dir, "b.jpg"), "b", bitmap, true);
        for (Uri saved : new Uri[]{first, second}) {
            try (Cursor c = activity.getContentResolver().query(saved, new String[]{"bucket_id", "bucket_display_name"}, null, null, null)) {
                c.moveToFirst();
                // bucket_id is expected to be the hash code of the lower-cased folder path, and
                // bucket_display_name the folder's name in lower case.
                assertEquals(dir.toString().toLowerCase(Locale.US).hashCode(), c.getInt(0));
                assertEquals("pictures", c.getString(1));
            }
        }

        File a = new File(dir, "a.png");
        // The viewing helper and MediaItem.resolveUri both turn a file under the app's files into
        // a URI of the app's provider, and they give the same URI.
        Uri viewed = ImageUtils.getImageUri(activity, Uri.fromFile(a).toString());
        Uri shared = new MediaItem("a", "1 KB", a.getPath(), -1).resolveUri(activity);
        assertEquals("com.pellania.lannotra.provider", viewed.getAuthority());
        assertEquals(viewed, shared);
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            // Reading through the provider gives back the 8-px-wide bitmap saved above.
            assertEquals(8, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}

/*
 * Drives the project list screen end to end under Robolectric. Small static helpers open a drawer
 * item, answer a confirm dialog by its fragment tag, tap an entry of the latest pop-up menu, and
 * read the titles of the rows the RecyclerView has bound. The tests create projects in two ways:
 * by saving through SaveProjectTest, or by inserting Project rows straight into the Room database.
 * They then open the list, search, open, rename and delete, and check both the screen and the
 * project and projectpixmap tables. UI steps are followed by Screens.idleUntil waits, because list
 * loads, database work and dialogs finish asynchronously.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import app.bezier.ImagePath;
import app.bezier.VectorPath;
import app.cutter.view.PathCodec;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ProjectNameDialog;
import app.media.MenuAction;
import app.project.db.Project;
import app.project.db.ProjectPixmap;
import com.google.android.material.navigation.NavigationView;
import com.pellania.lannotra.db.AppDb;
import com.pellania.lannotra.fragments.MainFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16: My projects lists, finds, opens (saving the open work first), renames and deletes projects. */
@RunWith(RobolectricTestRunner.class)
public class MyProjectsTest {
    /** Goes to a screen through the drawer. */
    static void drawer(MainActivity activity, int item) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The condition never holds, so the wait runs to its 300 ms limit and gives the drawer and
        // the new screen time to settle. Its result is ignored.
        Screens.idleUntil(() -> false, 300);
    }

    /** Answers the dialog shown under tag: yes or no. */
    static void answer(MainActivity activity, String tag, boolean yes) throws Exception {
        // Waits up to a second for the dialog fragment to be added before looking it up. The cast
        // below assumes the fragment under this tag is an AlertDialogFragment.
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 1000);
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        (yes ? dialog.binding.ok : dialog.binding.cancel).performClick();
        // A short idle lets the dialog's dismissal and the work its button starts get going before
        // the caller checks the result.
        Screens.idleUntil(() -> false, 200);
    }

    /** Taps the item of the pop-up menu just shown. */
    static void tapMenuItem(int id) throws Exception {
        // Lets the pop-up finish showing before the latest popup window is read.
        Screens.idleUntil(() -> false, 100);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container that holds the ListView
        // as its first child; both cases are handled.
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Matches by menu item id rather than by position, so the order of the menu doesn't
            // matter. performItemClick with a null view still fires the list's item click listener
            // for that position.
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) items.performItemClick(null, i, i);
        }
        Screens.idleUntil(() -> false, 200);
    }

    /** Whether the toolbar, or its "more" list, offers the action. */
    static boolean offers(MainActivity activity, int id) {
        // Toolbar actions are split over a horizontal and a vertical adapter. Both current lists
        // are merged so that an action counts as offered wherever it sits.
        List<MenuAction> shown = new ArrayList<>(activity.getToolbarHorAdapter().getCurrentItems());
        shown.addAll(activity.getToolbarVerAdapter().getCurrentItems());
        return shown.stream().anyMatch(action -> action.id == id);
    }

    /**
     * Reads the title of each child view the RecyclerView has attached, in screen order. Rows that
     * aren't laid out aren't included, which suits these short lists.
     */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    /**
     * Compares the shown titles with the expected ones, in order, and waits up to 5 s for them to
     * match because the list fills asynchronously. Passing no titles expects an empty list.
     */
    static boolean shows(RecyclerView list, String... titles) throws Exception {
        return Screens.idleUntil(() -> titles(list).equals(Arrays.asList(titles)), 5000);
    }

    /**
     * One long flow: two saved projects, then a search, opening a project while there is unsaved
     * work, renaming the open project, and finally a multi-select delete that leaves both tables
     * empty.
     */
    @Test
    public void projectsAreListedFoundOpenedRenamedAndDeleted() throws Exception {
        MainActivity activity = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(activity, "Walk");
        drawer(activity, R.id.nav_my_projects);
        Screens.tapAction(activity, R.id.action_new_project);
        // Starting a new project clears currentProject and the layers, so Beach starts from an
        // empty canvas.
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment && activity.currentProject == null, 3000));
        assertTrue(activity.getLayers().isEmpty());
        // Blue is the colour saved with Beach. The later switch to green plus markDirty creates
        // unsaved work, which must be saved before Walk can open.
        activity.bgBox.fillColor = Color.BLUE;
        SaveProjectTest.save(activity, "Beach");
        // Beach's id is kept so its row can be read back after Walk is opened.
        int beach = activity.currentProject.id;
        activity.bgBox.fillColor = Color.GREEN;
        activity.markDirty();

        drawer(activity, R.id.nav_my_projects);
        RecyclerView list = activity.findViewById(R.id.rv_projects);
        // The order of the titles is checked exactly, not just which titles are present.
        assertTrue(shows(list, "Beach", "Walk"));
        // Multi-select is offered once the list holds projects; the final checks show it is gone
        // when the list is empty.
        assertTrue(Screens.idleUntil(() -> offers(activity, R.id.action_enable_multi_select), 1000));
        // The thumbnail of the second row loads asynchronously; a non-null drawable shows that it
        // was set.
        assertTrue(Screens.idleUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.thumbnail)).getDrawable() != null, 5000));

        Screens.tapAction(activity, R.id.action_search);
        // With submit set to false, setQuery only changes the text, so the filtering has to follow
        // the text itself. "wal" matches Walk but not Beach.
        activity.getBinding().toolbarSearch.setQuery("wal", false);
        assertTrue(shows(list, "Walk"));
        // Back closes the search and brings the full list back.
        activity.onBackPressed();
        assertTrue(shows(list, "Beach", "Walk"));

        // Unsaved work: asked first, saved, then Walk opens in the editor.
        list.getChildAt(1).performClick();
        // Confirming saves the dirty canvas into Beach before Walk is loaded.
        answer(activity, "ConfirmDialog", true);
        // Walk was saved with one picture layer, so a single layer shows that its contents
        // replaced Beach's.
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment && activity.getLayers().size() == 1, 5000));
        assertEquals("Walk", activity.currentProject.title);
        assertTrue(activity.getLayers().get(0) instanceof ImagePath);
        // Walk's background image is restored at 400 px wide, the same width that is checked again
        // after a restart in the next test.
        assertEquals(400, activity.backgroundImage.getWidth());
        // The read runs through the IO helper because Room refuses queries on the main thread by
        // default. Green proves that the save made before opening wrote the latest colour, not the
        // blue from Beach's first save.
        assertEquals(Color.GREEN, SaveProjectTest.onIo(() -> AppDb.instance.projectDao().getById(beach)).bgColor);

        drawer(activity, R.id.nav_my_projects);
        RecyclerView projects = activity.findViewById(R.id.rv_projects);
        assertTrue(shows(projects, "Beach", "Walk"));
        // The row's show_more button opens the pop-up menu that tapMenuItem reads.
        projects.getChildAt(1).findViewById(R.id.show_more).performClick();
        tapMenuItem(R.id.action_rename_video);
        // The rename dialog is found by its "ProjectName" tag. It is expected to be present once
        // the idle after the menu click is over.
        ProjectNameDialog rename = (ProjectNameDialog) activity.getSupportFragmentManager().findFragmentByTag("ProjectName");
        rename.binding.title.setText("Long walk");
        rename.binding.ok.performClick();
        assertTrue(shows(projects, "Beach", "Long walk"));
        // Renaming the project that is open also updates the in-memory currentProject, not only
        // the row.
        assertEquals("Long walk", activity.currentProject.title);

        // Both, by long press and a tap, then the trash.
        projects.getChildAt(0).performLongClick();
        // The long press has started multi-select, so this tap adds the second row to the
        // selection instead of opening it.
        projects.getChildAt(1).performClick();
        // Trash acts on the selected rows, both projects here, once the confirm dialog is
        // answered.
        Screens.tapAction(activity, R.id.action_trash);
        answer(activity, "ConfirmDialog", true);
        TextView empty = activity.findViewById(R.id.no_items_message);
        // The empty message appears once the list reloads with no rows.
        assertTrue(Screens.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(activity.getString(R.string.no_project_yet), empty.getText().toString());
        assertEquals(0, projects.getChildCount());
        // With no projects, the toolbar offers new project again and offers neither trash nor
        // multi-select.
        assertTrue(Screens.idleUntil(() -> offers(activity, R.id.action_new_project) && !offers(activity, R.id.action_trash)
                && !offers(activity, R.id.action_enable_multi_select), 1000));
        // Leaving selection mode puts the screen's title back.
        assertEquals(activity.getString(R.string.my_projects), activity.getBinding().toolbarTitle.getText().toString());
        // Deleting the open project also clears currentProject.
        assertNull(activity.currentProject);
        // Raw queries on the tables prove that both project rows and their pixmap links were
        // removed, not just hidden.
        assertEquals(0, (int) SaveProjectTest.onIo(() -> AppDb.instance.query("select * from project", null).getCount()));
        assertEquals(0, (int) SaveProjectTest.onIo(() -> AppDb.instance.query("select * from projectpixmap", null).getCount()));
    }

    /**
     * Saves a project and shuts the activity down so the database closes, then starts fresh. It
     * checks that opening the saved project restores the same layers, canvas size and clipping
     * bitmap.
     */
    @Test
    public void projectWrittenAndOpenedAfterARestartIsTheSame() throws Exception {
        MainActivity first = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(first, "Walk");
        // The serialized layers, the canvas size and a copy of the clipping bitmap are captured
        // before shutdown, to be compared with what is loaded later.
        String layers = PathCodec.INSTANCE.serializePaths(first.getLayers());
        float width = VectorPath.canvasWidth, height = VectorPath.canvasHeight;
        // The bitmap is copied so the later sameAs pixel comparison doesn't depend on the cached
        // object outliving the restart.
        Bitmap clip = MainActivity.bitmapCache.get(((ImagePath) first.getLayers().get(0)).resourceId).bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Destroying the started activity closes the app database; the wait confirms that
        // AppDb.instance is cleared before the new start.
        Screens.started.pause().stop().destroy();
        assertTrue(Screens.idleUntil(() -> AppDb.instance == null, 5000));
        // The static canvas size is overwritten with 100, so the later checks can only pass if
        // opening the project restored the saved size.
        VectorPath.canvasWidth = VectorPath.canvasHeight = 100;

        MainActivity second = Screens.start().get();
        drawer(second, R.id.nav_my_projects);
        RecyclerView list = second.findViewById(R.id.rv_projects);
        assertTrue(shows(list, "Walk"));
        // Tapping the only row opens Walk. There is no unsaved work, so no dialog is answered.
        list.getChildAt(0).performClick();
        assertTrue(Screens.idleUntil(() -> second.activeEditor instanceof MainFragment && second.getLayers().size() == 1, 5000));
        assertEquals(layers, PathCodec.INSTANCE.serializePaths(second.getLayers()));
        assertEquals(width, VectorPath.canvasWidth, 0f);
        assertEquals(height, VectorPath.canvasHeight, 0f);
        assertEquals(400, second.backgroundImage.getWidth());
        assertTrue(clip.sameAs(MainActivity.bitmapCache.get(((ImagePath) second.getLayers().get(0)).resourceId).bitmap));
    }

    /** A saved project row, as the editor writes one. */
    private static int project(String title) throws Exception {
        Project row = new Project();
        row.title = title;
        row.thumbName = "t" + title + ".webp";
        row.paths = "";
        row.viewPortW = row.viewPortH = 100;
        // Opens the database itself when no activity has done so, under the same name "appDb", so
        // the app sees these rows.
        if (AppDb.instance == null) AppDb.instance = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDb.class, "appDb").build();
        // insert returns the new row id as a boxed long, which is unboxed and then narrowed to
        // int.
        return (int) (long) SaveProjectTest.onIo(() -> AppDb.instance.projectDao().insert(row));
    }

    /**
     * Three rows are inserted straight into the database. The search must match substrings
     * regardless of case, so "WALK" finds both Walk and Sidewalk.
     */
    @Test
    public void searchFindsTitlesContainingTheTextInAnyCase() throws Exception {
        MainActivity activity = Screens.start().get();
        for (String title : new String[]{"Walk", "Sidewalk", "Beach"}) project(title);
        drawer(activity, R.id.nav_my_projects);
        RecyclerView list = activity.findViewById(R.id.rv_projects);
        assertTrue(shows(list, "Beach", "Sidewalk", "Walk"));
        Screens.tapAction(activity, R.id.action_search);
        activity.getBinding().toolbarSearch.setQuery("WALK", false);
        // Compared as sets because only which rows match is checked here, not their order.
        assertTrue(Screens.idleUntil(() -> new HashSet<>(titles(list)).equals(new HashSet<>(Arrays.asList("Walk", "Sidewalk"))), 5000));
        activity.getBinding().toolbarSearch.setQuery("ach", false);
        assertTrue(shows(list, "Beach"));
        // A query that matches nothing leaves an empty list and shows the no-results message,
        // which differs from the no-projects message in the first test.
        activity.getBinding().toolbarSearch.setQuery("x", false);
        assertTrue(shows(list));
        assertEquals(activity.getString(R.string.no_results_found), ((TextView) activity.findViewById(R.id.no_items_message)).getText().toString());
        // An empty query shows all the projects again.
        activity.getBinding().toolbarSearch.setQuery("", false);
        assertTrue(shows(list, "Beach", "Sidewalk", "Walk"));
    }

    @Test
    public void deletingAProjectKeepsThePixmapsAnotherProjectUses() throws Exception {
        MainActivity activity = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(activity, "Walk");
        // The id of Walk's clipping pixmap, which Other is then linked to by hand.
        int pixmap = ((ImagePath) activity.getLayers().get(0)).resourceId;
        int other = project("Other");
        ProjectPixmap link = new ProjectPixmap();
        link.projectId = other;
        link.pixmapId = pixmap;
        SaveProjectTest.onIo(() -> { AppDb.instance.projectPixmapDao().insert(link); return null; });
        // Counts the pixmap rows with that id. The query runs again through the IO helper at each
        // check.
        Callable<Integer> pixmaps = () -> AppDb.instance.query("select * from pixmap where id = ?", new Object[]{pixmap}).getCount();

        drawer(activity, R.id.nav_my_projects);
        RecyclerView list = activity.findViewById(R.id.rv_projects);
        assertTrue(shows(list, "Other", "Walk"));
        // The first pass deletes the second row (Walk) and leaves Other. The second pass, with
        // null, deletes the last remaining row at index 0.
        for (String left : new String[]{"Other", null}) {
            list.getChildAt(left == null ? 0 : 1).findViewById(R.id.show_more).performClick();
            tapMenuItem(R.id.action_delete_video);
            answer(activity, "ConfirmDialog", true);
            assertTrue(left == null ? shows(list) : shows(list, left));
            // After the first delete the pixmap is still there because Other links it (count 1);
            // after the second delete nothing uses it and it is gone (count 0).
            assertEquals(left == null ? 0 : 1, (int) SaveProjectTest.onIo(pixmaps));
        }
    }
}

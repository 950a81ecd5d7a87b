package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.bezier.ImagePath;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ProjectNameDialog;
import com.google.android.material.navigation.NavigationView;
import com.pellania.lannotra.db.AppDb;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.fragments.MyProjectsFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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
        Screens.idleUntil(() -> false, 300);
    }

    /** Answers the dialog shown under tag: yes or no. */
    static void answer(MainActivity activity, String tag, boolean yes) throws Exception {
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null, 1000);
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        (yes ? dialog.binding.ok : dialog.binding.cancel).performClick();
        Screens.idleUntil(() -> false, 200);
    }

    /** Taps the item of the pop-up menu just shown. */
    static void tapMenuItem(int id) throws Exception {
        Screens.idleUntil(() -> false, 100);
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id) items.performItemClick(null, i, i);
        }
        Screens.idleUntil(() -> false, 200);
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    static boolean shows(RecyclerView list, String... titles) throws Exception {
        return Screens.idleUntil(() -> titles(list).equals(Arrays.asList(titles)), 5000);
    }

    @Test
    public void projectsAreListedFoundOpenedRenamedAndDeleted() throws Exception {
        MainActivity activity = SaveProjectTest.startWithPictures();
        SaveProjectTest.save(activity, "Walk");
        drawer(activity, R.id.nav_my_projects);
        Screens.tapAction(activity, R.id.action_new_project);
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment && activity.currentProject == null, 3000));
        assertTrue(activity.getLayers().isEmpty());
        activity.bgBox.fillColor = Color.BLUE;
        SaveProjectTest.save(activity, "Beach");
        int beach = activity.currentProject.id;
        activity.bgBox.fillColor = Color.GREEN;
        activity.markDirty();

        drawer(activity, R.id.nav_my_projects);
        RecyclerView list = activity.findViewById(R.id.rv_projects);
        assertTrue(shows(list, "Beach", "Walk"));
        assertTrue(Screens.idleUntil(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.thumbnail)).getDrawable() != null, 5000));

        Screens.tapAction(activity, R.id.action_search);
        activity.getBinding().toolbarSearch.setQuery("wal", false);
        assertTrue(shows(list, "Walk"));
        activity.onBackPressed();
        assertTrue(shows(list, "Beach", "Walk"));

        // Unsaved work: asked first, saved, then Walk opens in the editor.
        list.getChildAt(1).performClick();
        answer(activity, "ConfirmDialog", true);
        assertTrue(Screens.idleUntil(() -> activity.activeEditor instanceof MainFragment && activity.getLayers().size() == 1, 5000));
        assertEquals("Walk", activity.currentProject.title);
        assertTrue(activity.getLayers().get(0) instanceof ImagePath);
        assertEquals(400, activity.backgroundImage.getWidth());
        assertEquals(Color.GREEN, SaveProjectTest.onIo(() -> AppDb.instance.pixmapDao().getById(beach)).bgColor);

        drawer(activity, R.id.nav_my_projects);
        RecyclerView projects = activity.findViewById(R.id.rv_projects);
        assertTrue(shows(projects, "Beach", "Walk"));
        projects.getChildAt(1).findViewById(R.id.show_more).performClick();
        tapMenuItem(R.id.action_rename_video);
        ProjectNameDialog rename = (ProjectNameDialog) activity.getSupportFragmentManager().findFragmentByTag("ProjectName");
        rename.binding.title.setText("Long walk");
        rename.binding.ok.performClick();
        assertTrue(shows(projects, "Beach", "Long walk"));
        assertEquals("Long walk", activity.currentProject.title);

        // Both, by long press and a tap, then the trash.
        projects.getChildAt(0).performLongClick();
        projects.getChildAt(1).performClick();
        Screens.tapAction(activity, R.id.action_trash);
        answer(activity, "ConfirmDialog", true);
        TextView empty = activity.findViewById(R.id.no_items_message);
        assertTrue(Screens.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(activity.getString(R.string.no_project_yet), empty.getText().toString());
        assertEquals(0, projects.getChildCount());
        assertNull(activity.currentProject);
        assertEquals(0, (int) SaveProjectTest.onIo(() -> AppDb.instance.query("select * from project", null).getCount()));
        assertEquals(0, (int) SaveProjectTest.onIo(() -> AppDb.instance.query("select * from projectpixmap", null).getCount()));
    }
}

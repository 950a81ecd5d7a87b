/*
 * Checks the first screen and the navigation drawer. After start, the editor home with a laid-out
 * canvas is active, and each drawer item opens its screen and returns to the editor. The loop
 * pairs menu items with screen classes by index, so both arrays must stay in the same order.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.pellania.lannotra.fragments.HelpFragment;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.fragments.MyImagesFragment;
import com.pellania.lannotra.fragments.MyProjectsFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1 and J2: the main window starts with the editor home; the drawer leads to each screen and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Starts the activity and waits 300 ms before returning it, the same start the other tests
     * use.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        return activity;
    }

    @Test
    public void startsWithTheEditorAndItsCanvas() throws Exception {
        MainActivity activity = start();
        assertTrue(activity.activeEditor instanceof MainFragment);
        View canvas = ((MainFragment) activity.activeEditor).getRenderView();
        assertTrue(canvas.isShown());
        // A size above zero shows the canvas has been laid out, not just created.
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);

        // The "more" list's labels stand out from its background.
        Screens.tapAction(activity, R.id.action_more);
        TextView label = activity.getRvToolbarVer().getChildAt(0).findViewById(R.id.text);
        int back = ((ColorDrawable) activity.getRvToolbarVer().getBackground()).getColor();
        // Luminance runs from 0 to 1, so white text on black differs by 1. The check asks for a
        // gap above 0.5 and a label that is not empty.
        assertTrue(label.length() > 0 && Math.abs(Color.luminance(label.getCurrentTextColor()) - Color.luminance(back)) > 0.5f);
    }

    @Test
    public void drawerLeadsToEachScreenAndBackReturnsToTheEditor() throws Exception {
        MainActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_my_projects, R.id.nav_my_images, R.id.nav_help};
        Class<?>[] screens = {MyProjectsFragment.class, MyImagesFragment.class, HelpFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Screens.idleUntil(() -> false, 100);
            assertEquals(screens[i], activity.activeEditor.getClass());
            // The first screen is left with the system back and the others with the toolbar back
            // button, so both ways are covered.
            if (i == 0) activity.onBackPressed(); else activity.findViewById(R.id.action_back).performClick();
            Screens.idleUntil(() -> false, 100);
            assertTrue(activity.activeEditor instanceof MainFragment);
        }
    }
}

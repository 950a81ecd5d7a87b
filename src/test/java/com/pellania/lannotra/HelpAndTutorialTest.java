/*
 * Walks one session through the first-run tutorial prompt and the Help screen. Each outward link
 * is checked by the ACTION_VIEW intent the activity starts, not by opening it. The prompt is
 * dismissed before Help is opened, and the last check depends on that: back in the editor it must
 * stay hidden, since dismissing it stored false under "kst". The full-size question is answered
 * yes and then no, so the flag is seen to change both ways.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import app.dialogs.AlertDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.pellania.lannotra.fragments.HelpFragment;
import com.pellania.lannotra.fragments.MainFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the tutorial prompt in the editor; Help's links, its long press for full size, and back. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndTutorialTest {
    /**
     * Takes the next intent recorded by Robolectric's shadow. It is null when nothing was started,
     * and the test then fails on it.
     */
    private static String nextViewed(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Sends a raw down and up 50 ms apart at one point. A link inside a TextView's text answers
     * touch events, which performClick does not send.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Long-pressing the header asks about full-size pictures. The dialog is found by its tag and
     * its message is checked before the chosen button is pressed.
     */
    private static void answerFullSize(MainActivity activity, boolean yes) throws Exception {
        activity.findViewById(R.id.top_header).performLongClick();
        Screens.idleUntil(() -> false, 100);
        AlertDialogFragment dialog = (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MyAlertDialog");
        assertEquals(activity.getString(R.string.avoid_subsampling), dialog.binding.message.getText().toString());
        (yes ? dialog.binding.ok : dialog.binding.cancel).performClick();
        Screens.idleUntil(() -> false, 100);
    }

    @Test
    public void tutorialPromptThenHelpLinksFullSizeAndBack() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        View prompt = activity.findViewById(R.id.tutorial_cont);
        assertTrue(prompt.isShown());
        activity.findViewById(R.id.tutorial_play).performClick();
        assertEquals("https://youtu.be/8Gjn20sbsUg", nextViewed(activity));
        activity.findViewById(R.id.tutorial_understood).performClick();
        assertFalse(prompt.isShown());
        // The default of true in this lookup means false can only come from the dismissal having
        // stored it.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("kst", true));

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        Screens.idleUntil(() -> false, 100);
        assertTrue(activity.activeEditor instanceof HelpFragment);
        TextView example = activity.findViewById(R.id.example_of_use);
        // Just inside the padding lies the first character of the text, where the link is expected
        // to start.
        tap(example, example.getTotalPaddingLeft() + 2, example.getTotalPaddingTop() + 2);
        assertEquals("https://youtu.be/8Gjn20sbsUg", nextViewed(activity));
        activity.findViewById(R.id.privacy_policy).performClick();
        // A prefix match, because more may follow the expected address.
        assertTrue(nextViewed(activity).startsWith("http://www.policies.example/policies/clone_photo.php?hl=en"));

        answerFullSize(activity, true);
        assertTrue(activity.getFullSize());
        answerFullSize(activity, false);
        assertFalse(activity.getFullSize());

        activity.findViewById(R.id.action_back).performClick();
        Screens.idleUntil(() -> false, 100);
        assertTrue(activity.activeEditor instanceof MainFragment);
        assertFalse(activity.findViewById(R.id.tutorial_cont).isShown());
    }
}

/*
 * Checks when a start of MainActivity asks for a rating, by presetting and reading back the
 * "AppRater" shared preferences: a start counter, the first start time, the last request time, the
 * remind-later time and a show flag. On an older SDK, forced through ReflectionHelpers and put
 * back after each test, a dialog with rate, later and never buttons is shown. On newer SDKs only
 * lastCheckMills records a request. start() idles 300 ms after the launch so these writes are done
 * before the checks.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import androidx.appcompat.app.AlertDialog;
import com.pellania.lannotra.fragments.MainFragment;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J21: the in-app review request (API 21 on) and, below API 21, AppRater's dialog. */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {
    /**
     * Milliseconds in a day, used to move stored times back.
     */
    private static final long DAY = 86_400_000L;
    /**
     * The real SDK_INT is read before any test changes it, so restoreSdk can reset the static
     * field.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * The same preferences file the app writes, opened in private mode (0).
     */
    private final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("AppRater", 0);

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private static MainActivity start() throws Exception {
        MainActivity activity = Screens.start().get();
        Screens.idleUntil(() -> false, 300);
        return activity;
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the main looper so the button's handler and its preference writes complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app on an older Android; the rating dialog it shows, or null. */
    private static AlertDialog startOnKitKat() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        // Dialogs are counted before the start, so only a new one counts as shown by this launch.
        int before = ShadowDialog.getShownDialogs().size();
        start();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.size() > before ? (AlertDialog) shown.get(shown.size() - 1) : null;
    }

    @Test
    public void olderAndroidsRatingDialogRateLaterNever() throws Exception {
        // Ten starts alone are enough for the dialog to show.
        rater.edit().putInt("promptsCounter", 10).commit();
        AlertDialog dialog = startOnKitKat();
        assertEquals("Rate It Now", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        long before = System.currentTimeMillis();
        // The negative button means later: it stores the current time and keeps showRater set.
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rater.getLong("lastRemindMeLater", -1) >= before);
        assertTrue(rater.getBoolean("showRater", true));

        // Moving the later time three days back lets the dialog come again. Neutral means never
        // and clears showRater, so the next start shows nothing.
        rater.edit().putLong("lastRemindMeLater", before - 3 * DAY).commit();
        answer(startOnKitKat(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(rater.getBoolean("showRater", true));
        assertNull(startOnKitKat());

        // No store app here: rate falls back to the store's web page.
        Application app = RuntimeEnvironment.getApplication();
        String web = "https://play.google.com/store/apps/details?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A resolver entry for the web page, together with checkActivities, lets the start
        // succeed, and the started intent can then be read back.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        // Clearing the preferences undoes the earlier never answer.
        rater.edit().clear().putInt("promptsCounter", 10).commit();
        answer(startOnKitKat(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(rater.getBoolean("showRater", true));
    }

    @Test
    public void reviewIsRequestedAfterAWeekOrTenStartsAtMostEverySixHours() throws Exception {
        long now = System.currentTimeMillis();
        start();
        // The first start stores its time and counts 1, but doesn't make a request yet.
        assertTrue(Math.abs(rater.getLong("firstTimeStamp", -1) - now) < 60_000);
        assertEquals(1, rater.getInt("promptsCounter", 0));
        assertEquals(-1, rater.getLong("lastCheckMills", -1));

        rater.edit().putInt("promptsCounter", 10).commit();
        // At 10 starts the request is made and its time is stored; the counter still rises to 11.
        MainActivity activity = start();
        long asked = rater.getLong("lastCheckMills", -1);
        assertTrue(asked >= now);
        // The request goes to Play; here it fails quietly and the editor is there.
        assertTrue(activity.activeEditor instanceof MainFragment);
        assertEquals(11, rater.getInt("promptsCounter", 0));

        start();
        // A start right after doesn't ask again, so the stored time is unchanged.
        assertEquals(asked, rater.getLong("lastCheckMills", -1));

        // Six days since the first start and a request seven hours ago: neither ten starts nor a
        // week has passed, so no request is made.
        rater.edit().putInt("promptsCounter", 0).putLong("firstTimeStamp", now - 6 * DAY)
                .putLong("lastCheckMills", now - 7 * 3_600_000L).commit();
        start();
        assertEquals(now - 7 * 3_600_000L, rater.getLong("lastCheckMills", -1));
        // At seven days the request is made again, since the last one is more than six hours old.
        rater.edit().putLong("firstTimeStamp", now - 7 * DAY).commit();
        start();
        assertTrue(rater.getLong("lastCheckMills", -1) >= now);
    }

    @Test
    public void olderAndroidsDialogAfterAWeekOrTenStartsThenLaterWaitsThreeDays() throws Exception {
        long now = System.currentTimeMillis();
        // The first start on the older path shows no dialog.
        assertNull(startOnKitKat());
        assertTrue(Math.abs(rater.getLong("firstTimeStamp", -1) - now) < 60_000);
        rater.edit().putInt("promptsCounter", 10).commit();
        assertNotNull(startOnKitKat());

        rater.edit().putInt("promptsCounter", 0).putLong("firstTimeStamp", now - 7 * DAY).commit();
        answer(startOnKitKat(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(startOnKitKat());
        // After a later answer, the dialog returns once three days have passed.
        rater.edit().putLong("lastRemindMeLater", now - 3 * DAY).commit();
        assertNotNull(startOnKitKat());
    }
}

/*
 * Checks, under Robolectric, the ad banner and the interstitial in MainActivity. The first test
 * reads the AdView inside the banner container. It then marks the interstitial loaded, exports
 * with the dialog's defaults and taps continue on the result screen, expecting the lastIntersTime
 * stamp and a move home only after a pause and resume. The second test seeds "lcdu" and stamps of
 * different ages before each restart, and checks when continue shows the ad. The tests and the
 * activity share one store of preferences, which the tests read after each step.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import app.dialogs.ExportDialogFragment;
import com.google.android.gms.ads.AdView;
import com.pellania.lannotra.fragments.DrawingFragment;
import com.pellania.lannotra.fragments.MainFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J22: the banner laid out by setupAds; the interstitial after an export, at most every two minutes. */
@RunWith(RobolectricTestRunner.class)
public class AdsBannerInterstitialTest {
    /**
     * The application's default preferences; the tests seed keys here before a start and read the
     * lastIntersTime stamp back, so the activity must use this same store.
     */
    private SharedPreferences prefs;

    @Before
    public void preferences() {
        // Runs before each test, so the field always points at the preferences of the application
        // Robolectric builds for that test.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ActivityController<MainActivity> start() throws Exception {
        // Starts MainActivity, then idles 300 with a condition that never holds, so the caller
        // gets the activity only after that whole wait.
        ActivityController<MainActivity> controller = Screens.start();
        Screens.idleUntil(() -> false, 300);
        return controller;
    }

    /** Exports with the dialog's defaults; true once the result screen shows. */
    private static boolean export(MainActivity activity) throws Exception {
        Screens.tapAction(activity, R.id.action_export);
        // The dialog is found by its "ExportDialog" tag, so this tag must match the one it is
        // shown under; its OK then exports with the defaults.
        ExportDialogFragment dialog = (ExportDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ExportDialog");
        dialog.binding.ok.performClick();
        // DrawingFragment is the result screen; false means it did not appear within 10000.
        return Screens.idleUntil(() -> activity.activeEditor instanceof DrawingFragment, 10000);
    }

    private static void clickContinue(MainActivity activity) throws Exception {
        activity.findViewById(R.id.button_continue).performClick();
        // Idles 200 after the tap so whatever continue starts, the ad or the move home, can settle
        // before the test checks.
        Screens.idleUntil(() -> false, 200);
    }

    @Test
    public void bannerIsLaidOutAndTheInterstitialFollowsAnExport() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        ViewGroup banner = activity.findViewById(R.id.ad_banner_container);
        AdView ad = (AdView) banner.getChildAt(0);
        // The banner's AdView must be the container's first child and carry the admob_banner unit
        // id; a height of 50 or more rules out an empty banner size.
        assertEquals(activity.getString(R.string.admob_banner), ad.getAdUnitId());
        assertTrue(ad.getAdSize().getHeight() >= 50);
        assertNotNull(activity.interstitialAd);

        // With the ad marked loaded, continue has something to show; in the second test, an ad not
        // marked loaded sends continue straight home.
        activity.interstitialAd.setLoadedForTest(true);
        assertTrue(export(activity));
        // Read just before continue, so a stamp written when the ad shows must be this time or
        // later.
        long before = System.currentTimeMillis();
        clickContinue(activity);
        assertTrue(prefs.getLong("lastIntersTime", 0) >= before);
        // While the ad shows, the result screen stays active; only the pause and resume below
        // bring the editor back to MainFragment.
        assertTrue(activity.activeEditor instanceof DrawingFragment);
        // The ad covers the app; once it closes, the app resumes at home.
        controller.pause().resume();
        Screens.idleUntil(() -> false, 200);
        assertTrue(activity.activeEditor instanceof MainFragment);
    }

    @Test
    public void interstitialAtMostEveryTwoMinutesEvenAfterARestart() throws Exception {
        // One clock reading; every seeded stamp is an offset from it: 60_000 ms is one minute,
        // 180_000 is three.
        long now = System.currentTimeMillis();
        // An export was shown when the app last ran: it restarts on the result screen.
        prefs.edit().putString("lcdu", "file:///nowhere.png").putLong("lastIntersTime", now - 60_000).commit();
        MainActivity activity = start().get();
        assertTrue(activity.activeEditor instanceof DrawingFragment);
        activity.interstitialAd.setLoadedForTest(true);
        clickContinue(activity);
        assertTrue(activity.activeEditor instanceof MainFragment);
        assertEquals(now - 60_000, prefs.getLong("lastIntersTime", 0));

        // Three minutes is past the gap, but this new activity's ad is not marked loaded, so
        // continue again goes home and leaves the stamp alone.
        prefs.edit().putString("lcdu", "file:///nowhere.png").putLong("lastIntersTime", now - 180_000).commit();
        activity = start().get();
        clickContinue(activity);
        assertTrue(activity.activeEditor instanceof MainFragment);
        assertEquals(now - 180_000, prefs.getLong("lastIntersTime", 0));

        // Only "lcdu" is written; the stamp from the step before is still three minutes old, so
        // with the ad loaded it shows, the result screen stays, and the stamp moves to now or
        // later.
        prefs.edit().putString("lcdu", "file:///nowhere.png").commit();
        activity = start().get();
        activity.interstitialAd.setLoadedForTest(true);
        clickContinue(activity);
        assertTrue(activity.activeEditor instanceof DrawingFragment);
        assertTrue(prefs.getLong("lastIntersTime", 0) >= now);
    }
}

/*
 * Starts the activity with a SEND intent carrying a PNG, picks the background option in the dialog
 * that asks how to use the picture, and checks the background image's path and what the render
 * view draws. Then it delivers a VIEW intent with a second PNG to the same activity and picks the
 * clipping option, checking the base image and mask while the background stays. The pictures are
 * stored through a content provider registered under the media authority. choose waits for the
 * dialog, checks its title and taps one option.
 */
package com.pellania.lannotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J18: a picture shared into the app becomes the background; one opened later becomes a clipping. */
@RunWith(RobolectricTestRunner.class)
public class SharedPictureTest {
    private static void choose(MainActivity activity, int option) throws InterruptedException {
        // The dialog appears asynchronously, so it is polled for up to 2000 ms.
        assertTrue(Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("BgImageOrClipping") != null, 2000));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BgImageOrClipping");
        assertEquals(activity.getString(R.string.use_image_as), ((TextView) dialog.requireView().findViewById(R.id.title)).getText().toString());
        Screens.tapMiddle(dialog.requireView().findViewById(option));
    }

    @Test
    public void sharedPictureBecomesBackgroundAndOpenedOneAClipping() throws Exception {
        // Registered first, so the content URIs that putPicture returns resolve through it.
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, "media");
        Uri sea = Screens.putPicture(RuntimeEnvironment.getApplication().getContentResolver(), "sea.png", 600, 400);
        // Android hands the sent stream over as the intent's clip data too.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, sea);
        send.setClipData(ClipData.newRawUri(null, sea));
        // setup() takes the activity through create, start and resume, so the SEND intent is
        // handled on launch.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        MainActivity activity = controller.get();
        choose(activity, R.id.bg_image);
        // Loading the picture is asynchronous, so the check polls for up to 5000 ms.
        assertTrue(Screens.idleUntil(() -> activity.backgroundImage != null, 5000));
        assertTrue(activity.backgroundImage.path.endsWith("/images/sea.png"));
        // Choosing the background leaves no clipping.
        assertNull(activity.baseImage);
        assertTrue(Screens.drawn(activity.findViewById(R.id.render_view)).contains("/images/sea.png"));

        Uri leaf = Screens.putPicture(activity.getContentResolver(), "leaf.png", 300, 200);
        // newIntent delivers the VIEW intent to the running activity, so its background is still
        // there to check afterwards.
        controller.newIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(leaf, "image/png"));
        choose(activity, R.id.action_add_clipping);
        assertTrue(Screens.idleUntil(() -> activity.baseImage != null && activity.getCloneMask() != null, 5000));
        assertTrue(activity.baseImage.path.endsWith("/images/leaf.png"));
        assertTrue(activity.backgroundImage.path.endsWith("/images/sea.png"));
        assertTrue(Screens.drawn(activity.findViewById(R.id.render_view)).contains("/images/leaf.png"));
    }
}

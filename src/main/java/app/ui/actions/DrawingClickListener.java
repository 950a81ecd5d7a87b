/*
 * Handles clicks on the drawing result screen, chosen by view id: continue, share and image
 * preview. Continue clears the stored "lcdu" preference. It then either shows an interstitial ad,
 * limited by a timestamp kept both on MainActivity and in default shared preferences, or
 * relaunches the home screen. Share and preview read "lcdu", turn it into a Uri through ImageUtils
 * and hand it to another app, and show a toast when no value is stored.
 */
package app.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.DrawingFragment;

import app.media.ImageUtils;
import app.util.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class DrawingClickListener implements View.OnClickListener {
    public final DrawingFragment fragment;

    public DrawingClickListener(DrawingFragment drawingFragment) {
        this.fragment = drawingFragment;
    }

    public final void onClick(View view) {
        ImageUtils imageUtils = ImageUtils.INSTANCE;
        Intrinsics.checkNotNullExpressionValue(view, "it");
        int id = view.getId();
        if (id == R.id.button_continue) {
            DrawingFragment drawingFragment = this.fragment;
            drawingFragment.resumePending = true;
            AppUtils.putStringPref(drawingFragment.getMainActivity(), "lcdu", null);
            MainActivity mainActivity = this.fragment.getMainActivity();
            // A value of -1 marks the in-memory timestamp as not yet read. It is then loaded from
            // "lastIntersTime", with a default of 0, so on a first run the gap is huge and the
            // two-minute check passes.
            if (mainActivity.lastInterstitialTime == -1L) {
                mainActivity.lastInterstitialTime = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).getLong("lastIntersTime", 0);
            }
            // Milliseconds become minutes. For example, a gap of 150000 ms gives 150000 / 1000 /
            // 60 = 2.5 minutes, which exceeds 2 and allows the ad.
            float minutesSinceLastAd = (System.currentTimeMillis() - mainActivity.lastInterstitialTime) / 1000.0F / 60.0F;
            boolean adShown = false;
            InterstitialAd interstitialAd = mainActivity.interstitialAd;
            if (interstitialAd != null) {
                // Not loaded means the flow falls through to relaunching.
                boolean loaded = interstitialAd.isLoaded();
                // The interstitial is shown only when loaded and at most once every two minutes
                if (loaded && minutesSinceLastAd > 2) {
                    InterstitialAd ad = mainActivity.interstitialAd;
                    Intrinsics.checkNotNull(ad);
                    ad.show();
                    // The new time goes both to the activity field and to preferences, so the
                    // limit holds across restarts of the app.
                    long now = mainActivity.lastInterstitialTime = System.currentTimeMillis();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity.getApplicationContext()).edit();
                    editor.putLong("lastIntersTime", now);
                    editor.apply();
                    adShown = true;
                }
            }
            // With no ad object, an ad not yet loaded, or a gap of 2 minutes or less, the home
            // relaunch runs at once. After an ad is shown, this code does not relaunch.
            if (!adShown) {
                this.fragment.getMainActivity().relaunchAtHome();
            }
        } else if (id == R.id.button_share) {
            String lastUri = AppUtils.getPref(this.fragment.getMainActivity(), "lcdu", null);
            if (lastUri != null) {
                Uri imageUri = imageUtils.getImageUri(this.fragment.getMainActivity(), lastUri);
                Activity activity = this.fragment.getMainActivity();
                Intrinsics.checkNotNullParameter(imageUri, "uri");
                // The image goes in EXTRA_STREAM of a SEND intent shown through a chooser. The
                // return skips the toast below.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", imageUri);
                intent.setType("image/*");
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
                return;
            }
            this.fragment.getMainActivity().showToast();
        } else if (id == R.id.image_preview) {
            String lastUri = AppUtils.getPref(this.fragment.getMainActivity(), "lcdu", null);
            if (lastUri != null) {
                Uri imageUri = imageUtils.getImageUri(this.fragment.getMainActivity(), lastUri);
                Context context = this.fragment.getMainActivity();
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(imageUri, "uri");
                Intent intent = new Intent();
                // An ACTION_VIEW intent with the image MIME type hands the image to an external
                // viewer. No chooser is used here.
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(imageUri, "image/*");
                context.startActivity(intent);
                return;
            }
            this.fragment.getMainActivity().showToast();
        }
    }
}

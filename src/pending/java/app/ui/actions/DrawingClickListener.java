package app.ui.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.RemoteException;
import android.view.View;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.DrawingFragment;

import app.media.ImageUtils;
import d.d.b.a.e.a.dl2;
import d.d.b.a.e.a.ym2;
import m.j.b.d_2;

/**
 * Handles the continue, share and preview buttons of the drawing result screen.
 */
public final class DrawingClickListener implements View.OnClickListener {
    public final DrawingFragment fragment;

    public DrawingClickListener(DrawingFragment drawingFragment) {
        this.fragment = drawingFragment;
    }

    public final void onClick(View view) {
        ImageUtils imageUtils = ImageUtils.INSTANCE;
        d_2.d(view, "it");
        int id = view.getId();
        if (id == R.id.button_continue) {
            DrawingFragment drawingFragment = this.fragment;
            // Set first so it holds whether an ad is shown or the app relaunches.
            drawingFragment.resumePending = true;
            d.d.b.b.a.J0(drawingFragment.getMainActivity(), "lcdu", null);
            MainActivity mainActivity = this.fragment.getMainActivity();
            // -1 means the time has not been read yet, so preferences are read once. A missing
            // stored value gives 0, which makes any first run count as overdue.
            if (mainActivity.lastInterstitialTime == -1L) {
                mainActivity.lastInterstitialTime = l.t.a.a(mainActivity.getApplicationContext()).getLong("lastIntersTime", 0);
            }
            // Example: a last show 150000 ms ago gives 150000 / 1000 / 60 = 2.5 minutes, which
            // passes the two-minute check.
            float minutesSinceLastAd = (System.currentTimeMillis() - mainActivity.lastInterstitialTime) / 1000.0F / 60.0F;
            boolean adShown = false;
            d.d.b.a.a.l_2 interstitialAd = mainActivity.interstitialAd;
            if (interstitialAd != null) {
                ym2 adManager = interstitialAd.a_4;
                boolean loaded;
                try {
                    dl2 adService = adManager.e;
                    if (adService != null) {
                        loaded = adService.e0();
                    } else {
                        loaded = false;
                    }
                } catch (RemoteException e) {
                    // A failed remote call counts as not loaded, so the flow falls through to
                    // relaunching.
                    d.d.b.a.a.w.a.S1("#007 Could not call remote method.", e);
                    loaded = false;
                }
                // The interstitial is shown only when loaded and at most once every two minutes
                if (loaded && minutesSinceLastAd > 2) {
                    d.d.b.a.a.l_2 ad = mainActivity.interstitialAd;
                    d_2.c(ad);
                    ad.e();
                    // The show time is kept both in memory and in preferences, so the two-minute
                    // gap also holds after a restart.
                    long now = mainActivity.lastInterstitialTime = System.currentTimeMillis();
                    SharedPreferences.Editor editor = l.t.a.a(mainActivity.getApplicationContext()).edit();
                    editor.putLong("lastIntersTime", now);
                    editor.apply();
                    adShown = true;
                }
            }
            // Relaunching happens here only when no ad was shown.
            if (!adShown) {
                this.fragment.getMainActivity().relaunchAtHome();
            }
        } else if (id == R.id.button_share) {
            // Without a stored value, a toast is shown instead of the share chooser.
            String string = d.d.b.b.a.U(this.fragment.getMainActivity(), "lcdu", null);
            if (string != null) {
                Uri imageUri = imageUtils.getImageUri(this.fragment.getMainActivity(), string);
                Activity activity = this.fragment.getMainActivity();
                d_2.e(imageUri, "uri");
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.STREAM", imageUri);
                intent.setType("image/*");
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
                return;
            }
            this.fragment.getMainActivity().showToast();
        } else if (id == R.id.image_preview) {
            // Without a stored value, a toast is shown instead of opening a viewer.
            String string2 = d.d.b.b.a.U(this.fragment.getMainActivity(), "lcdu", null);
            if (string2 != null) {
                Uri imageUri2 = imageUtils.getImageUri(this.fragment.getMainActivity(), string2);
                Context context = this.fragment.getMainActivity();
                d_2.e(context, "context");
                d_2.e(imageUri2, "uri");
                Intent intent2 = new Intent();
                intent2.setAction("android.intent.action.VIEW");
                intent2.setDataAndType(imageUri2, "image/*");
                context.startActivity(intent2);
                return;
            }
            this.fragment.getMainActivity().showToast();
        }
    }
}

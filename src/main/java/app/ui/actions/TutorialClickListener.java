/*
 * Handles the two tutorial prompt buttons by view id: play opens a fixed web address through a
 * VIEW intent on the main activity, and understood dismisses the prompt. Clicks from any other
 * view do nothing.
 */
package app.ui.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.jvm.internal.Intrinsics;

public final class TutorialClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public TutorialClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        int id = view.getId();
        if (id == R.id.tutorial_play) {
            Activity mainActivity = this.fragment.getMainActivity();
            mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://youtu.be/8Gjn20sbsUg")));
        } else if (id == R.id.tutorial_understood) {
            this.fragment.dismissTutorialPrompt();
        }
    }
}

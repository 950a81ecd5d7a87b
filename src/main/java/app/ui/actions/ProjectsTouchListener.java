package app.ui.actions;

import android.view.MotionEvent;
import android.view.View;

import com.pellania.lannotra.fragments.MyProjectsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectsTouchListener implements View.OnTouchListener {
    public final MyProjectsFragment fragment;

    public ProjectsTouchListener(MyProjectsFragment myProjectsFragment) {
        this.fragment = myProjectsFragment;
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Intrinsics.checkNotNullExpressionValue(motionEvent, "motionEvent");
        // Both paths return false so the event is not consumed and the list still receives it.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.fragment.getMainActivity().setVerToolbarVisible(false);
            return false;
        }
        return false;
    }
}

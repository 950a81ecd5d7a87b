package app.media;

import android.view.View;
import android.view.animation.Animation;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    public final View view;

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // Once the animation ends the view is hidden and takes no layout space.
        view.setVisibility(View.GONE);
    }

    public HideOnAnimationEnd(View view) {
        this.view = view;
    }

}

/*
 * Click listener that ignores which view was clicked and always asks the main fragment to pick a
 * background image.
 */
package app.ui.actions;

import android.view.View;

import com.pellania.lannotra.fragments.MainFragment;

public final class MainFragmentClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    public MainFragmentClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.pickBackgroundImage();
    }
}

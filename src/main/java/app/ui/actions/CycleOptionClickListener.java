/*
 * Advances the activity's cloneMaskState by one on each click, wraps it within the length of
 * shadowColors, stores the new index in preferences under key_fci and redraws the canvas.
 */
package app.ui.actions;

import android.view.View;

import app.util.AppUtils;

import com.pellania.lannotra.fragments.MainFragment;

public final class CycleOptionClickListener implements View.OnClickListener {
    public final MainFragment fragment;

    @Override
    public final void onClick(View view) {
        int length = this.fragment.getMainActivity().shadowColors.length;
        this.fragment.getMainActivity().cloneMaskState++;
        // With three shadow colours the index runs 0, 1, 2, then back to 0; an empty array also
        // leaves it at 0.
        if (this.fragment.getMainActivity().cloneMaskState >= length) {
            this.fragment.getMainActivity().cloneMaskState = 0;
        }
        AppUtils.putIntPref(this.fragment.getMainActivity(), "key_fci", this.fragment.getMainActivity().cloneMaskState);
        this.fragment.invalidateCanvas();
    }

    public CycleOptionClickListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }
}

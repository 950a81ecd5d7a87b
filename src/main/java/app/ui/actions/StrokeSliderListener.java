/*
 * Maps seek bar progress onto the static brush settings in MainActivity and refreshes the brush
 * preview; one listener can serve several sliders and tells them apart by view id.
 */
package app.ui.actions;

import android.widget.SeekBar;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;

public final class StrokeSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final MainFragment fragment;

    public StrokeSliderListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isStrokeWidth = true;
        if (seekBar.getId() != R.id.stroke_width_slider) {
            isStrokeWidth = false;
        }
        if (isStrokeWidth) {
            // Width grows with the square of progress/100: progress 50 gives 0.25 and progress 100
            // gives 1.0, so low settings get finer steps.
            MainActivity.brushWidth = (float) Math.pow(progress / 100.0f, 2.0f);
        } else {
            // Any slider other than stroke_width_slider sets brushBlur linearly: progress 50
            // gives 0.5.
            MainActivity.brushBlur = progress / 100.0f;
        }
        // The preview is refreshed for both sliders and for user and programmatic changes alike,
        // since fromUser is not read.
        this.fragment.updatePreviewBall();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}

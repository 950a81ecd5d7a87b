package app.ui.actions;

import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

public final class RulerProgressListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;

    public RulerProgressListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onValueChanged(int value) {
        // The ruler value goes straight to setImageAlpha; no range check happens here.
        this.fragment.setImageAlpha(value);
    }
}

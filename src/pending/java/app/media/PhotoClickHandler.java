package app.media;

import app.ui.actions.BaseFragment;
import com.pellania.lannotra.MainActivity;
import m.j.a.b;
import m.j.b.e;

/**
 * Callback that forwards a tapped vertical-toolbar position to the active editor.
 */
public final class PhotoClickHandler extends e implements b<Integer, m.e> {

    public final MainActivity activity;

    @Override
    public m.e f(Integer p1) {
        return f(p1.intValue());
    }

    public PhotoClickHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }

    public m.e f(int position) {
        BaseFragment baseFragment = activity.activeEditor;
        if (baseFragment != null) {
            // position indexes the vertical toolbar adapter's item list. The tapped item's id goes
            // to the active editor, and taps do nothing while no editor is active.
            baseFragment.onSelectionChanged(((ToolbarItem) activity.getToolbarVerAdapter().getItems().get(position)).id);
        }
        return m.e.a;
    }
}

package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

/**
 * Sets one path's selected flag. Undo applies !selected rather than a saved earlier value, so it
 * restores the prior state only if that state was !selected.
 */
public final class SetPathSelectedCommand extends PathAction {
    public final boolean selected;
    public final MainActivity activity;

    public SetPathSelectedCommand(MainActivity activity, VectorPath targetPath, boolean selected) {
        super(targetPath);
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void redo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        PathTransformer pt = null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                pt = renderView.getPathTransformer();
            }
        }
        // With no MainFragment, render view or PathTransformer, neither direction does anything.
        if (pt != null) {
            pt.moveInZOrder(targetPath, selected);
        }
    }

    @Override
    public void undo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        PathTransformer pt = null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                pt = renderView.getPathTransformer();
            }
        }
        if (pt != null) {
            pt.moveInZOrder(targetPath, !selected);
        }
    }
}

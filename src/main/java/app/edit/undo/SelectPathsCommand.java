package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.List;

/**
 * Changes the selection state of a list of paths. Undo passes the opposite flag, so the two
 * directions stay symmetric.
 */
public final class SelectPathsCommand extends PathAction {
    public final boolean selected;
    public final List<VectorPath> selectedPaths;
    public final MainActivity activity;

    public SelectPathsCommand(MainActivity activity, List<VectorPath> selPaths, boolean selected) {
        super(null);
        this.activity = activity;
        this.selectedPaths = selPaths;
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
        // Skipped silently when the active editor is not a MainFragment, or when it has no render
        // view or PathTransformer.
        if (pt != null) {
            pt.reorderSelected(selectedPaths, selected);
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
            pt.reorderSelected(selectedPaths, !selected);
        }
    }

    @Override
    public void release() {
        targetPath = null;
        // This clears the caller's list itself, not a copy, so that list must not be reused after
        // release.
        selectedPaths.clear();
    }
}

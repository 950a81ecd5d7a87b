/*
 * Hands selectedPaths to reorderSelected with toFront on redo and !toFront on undo. The
 * transformer is looked up again through activity.activeEditor, MainFragment and RenderView on
 * each call, so the step acts on whatever editor is active at that moment. If any link in that
 * chain is missing, the call does nothing.
 */
package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import java.util.List;

/**
 * Moves a list of paths together in the layer order. Undo passes the opposite flag, so the two
 * directions stay symmetric.
 */
public final class SelectPathsCommand extends PathAction {
    public final boolean toFront;
    public final List<VectorPath> selectedPaths;
    public final MainActivity activity;

    public SelectPathsCommand(MainActivity activity, List<VectorPath> selectedPaths, boolean toFront) {
        // The list is the target here, so the base targetPath stays null.
        super(null);
        this.activity = activity;
        this.selectedPaths = selectedPaths;
        this.toFront = toFront;
    }

    @Override
    public void redo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        // Stays null unless the active editor is a MainFragment with a render view.
        PathTransformer transformer = null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                transformer = renderView.getPathTransformer();
            }
        }
        // A single null check covers every way the lookup can fail.
        if (transformer != null) {
            transformer.reorderSelected(selectedPaths, toFront);
        }
    }

    @Override
    public void undo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        PathTransformer transformer = null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                transformer = renderView.getPathTransformer();
            }
        }
        if (transformer != null) {
            transformer.reorderSelected(selectedPaths, !toFront);
        }
    }

    /**
     * selectedPaths is stored without a copy, so clear() empties the caller's list, and later redo
     * or undo calls pass an empty list.
     */
    @Override
    public void release() {
        targetPath = null;
        selectedPaths.clear();
    }
}

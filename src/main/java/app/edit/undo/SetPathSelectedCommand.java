/*
 * Hands one path to moveInZOrder with toFront on redo and !toFront on undo. Each call looks up the
 * transformer again through activity.activeEditor, MainFragment and RenderView, and it does
 * nothing if any link is missing. The path is kept in the base targetPath and release is not
 * overridden, so after release both methods pass null to moveInZOrder.
 */
package app.edit.undo;

import app.bezier.VectorPath;
import app.cutter.view.PathTransformer;
import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

/**
 * Moves one path a step in the layer order. Undo applies !toFront rather than a saved earlier
 * position, so it restores the prior order only if the path could move both ways.
 */
public final class SetPathSelectedCommand extends PathAction {
    public final boolean toFront;
    public final MainActivity activity;

    /**
     * The path goes to the base class, unlike the list-based commands, which pass null.
     */
    public SetPathSelectedCommand(MainActivity activity, VectorPath targetPath, boolean toFront) {
        super(targetPath);
        this.activity = activity;
        this.toFront = toFront;
    }

    @Override
    public void redo() {
        BaseFragment baseFragment = activity.activeEditor;
        MainFragment fragment = baseFragment instanceof MainFragment ? (MainFragment) baseFragment : null;
        // Remains null unless every lookup step below succeeds.
        PathTransformer transformer = null;
        if (fragment != null) {
            RenderView renderView = fragment.getRenderView();
            if (renderView != null) {
                transformer = renderView.getPathTransformer();
            }
        }
        if (transformer != null) {
            transformer.moveInZOrder(targetPath, toFront);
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
        // Undo only flips the direction flag; it does not record or restore a position.
        if (transformer != null) {
            transformer.moveInZOrder(targetPath, !toFront);
        }
    }
}

package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bindings.PathsPoolBinding;
import app.bezier.VectorPath;
import app.myimages.ImageAdapter;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import java.util.List;

import l.b.c.r;
import l.p.q;
import m.j.b.d_2;

/**
 * Shows vector paths in a four-column grid. binding is assigned in O and set back to null in Q, so
 * it is non-null only between those two calls.
 */
public final class PathsPoolDialog extends r {
    public m.j.a.b<? super List<? extends VectorPath>, m.e> onSelected;
    public PathsPoolBinding binding;
    public int itemCount;

    public PathsPoolDialog() {
    }

    @Override
    public View O(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        d_2.e(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.diag_paths_pool, viewGroup, false);
        int id = R.id.grid;
        RecyclerView grid = view.findViewById(R.id.grid);
        if (grid != null) {
            id = R.id.loading_progress;
            ProgressBar loadingProgress = view.findViewById(R.id.loading_progress);
            if (loadingProgress != null) {
                // The root is passed as both the root and mainLayout, so the layout's root must be
                // a FrameLayout or the cast throws ClassCastException.
                PathsPoolBinding binding = new PathsPoolBinding((FrameLayout) view, grid, loadingProgress, (FrameLayout) view);
                this.binding = binding;
                d_2.c(binding);
                FrameLayout mainLayout = binding.mainLayout;
                d_2.d(mainLayout, "binding.mainLayout");
                return mainLayout;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    @Override
    public void Q() {
        super.Q();
        // After this, binding is null, so nothing may read it once Q has run.
        binding = null;
    }

    @Override
    public void e0(View view, Bundle savedInstanceState) {
        d_2.e(view, "view");
        final ImageAdapter imageAdapter = new ImageAdapter();
        PathsPoolBinding binding = this.binding;
        d_2.c(binding);
        RecyclerView grid = binding.grid;
        d_2.d(grid, "binding.grid");
        grid.setAdapter(imageAdapter);
        PathsPoolBinding binding2 = this.binding;
        d_2.c(binding2);
        binding2.grid.setHasFixedSize(false);
        PathsPoolBinding binding3 = this.binding;
        d_2.c(binding3);
        RecyclerView grid2 = binding3.grid;
        d_2.d(grid2, "binding.grid");
        grid2.setLayoutManager(new GridLayoutManager(g(), 4));
        PathsPoolBinding binding4 = this.binding;
        d_2.c(binding4);
        RecyclerView grid3 = binding4.grid;
        d_2.d(grid3, "binding.grid");
        // A null item animator turns off item change animations in the grid.
        grid3.setItemAnimator(null);
        imageAdapter.onHideLoading = new HideLoadingAction(this);
        imageAdapter.onItemPicked = new ItemPickedAction(this, imageAdapter);
        m.j.b.i mainActRef = new m.j.b.i<MainActivity>();
        l.n.b.r activity = k0();
        // mainActRef.e is null unless the hosting activity is a MainActivity.
        mainActRef.e = activity instanceof MainActivity ? (MainActivity) activity
                : null;
        // Only load the paths when hosted by the main activity
        if (mainActRef.e != null) {
            PathsPoolBinding binding5 = this.binding;
            d_2.c(binding5);
            ProgressBar loadingProgress = binding5.loadingProgress;
            d_2.d(loadingProgress, "binding.loadingProgress");
            // The progress bar and the loader are started only with a MainActivity host; with any
            // other host the grid is never filled.
            d.d.b.b.a.P0(loadingProgress);
            final PathsLoader loadImages = new PathsLoader(this, mainActRef, null);
            d.d.b.b.a.h0(q.a(this), null, null, loadImages, 3, null);
        }
        final Dialog dialog = l0;
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

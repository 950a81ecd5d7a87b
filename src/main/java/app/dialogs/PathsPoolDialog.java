/*
 * Shows a grid of vector paths in a dialog. onCreateView inflates the layout by hand, looks up the
 * grid and progress bar, and throws if either is missing. onViewCreated then configures the grid
 * and attaches a new adapter whose two callbacks receive this fragment. Only when the host is
 * MainActivity does it show the progress bar and launch a PathsLoader coroutine in the fragment's
 * lifecycle scope. Every step in onViewCreated reads binding, so it depends on onCreateView having
 * returned normally first.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.layouts.PathsPoolBinding;
import app.bezier.VectorPath;
import app.myimages.PathsPoolAdapter;
import app.util.AppUtils;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Shows vector paths in a four-column grid. binding is assigned in onCreateView and set back to null in onDestroyView, so
 * it is non-null only between those two calls.
 */
public final class PathsPoolDialog extends AppCompatDialogFragment {
    public Function1<? super List<? extends VectorPath>, Unit> onSelected;
    public PathsPoolBinding binding;
    public int poolKind;

    /**
     * Fragments need a public no-argument constructor because the framework recreates them by
     * reflection, so settings go into the public fields instead of constructor arguments.
     */
    public PathsPoolDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.diag_paths_pool, viewGroup, false);
        // id names the lookup in progress, so the exception reports the first missing view; if the
        // grid is found but the progress bar is not, id is R.id.loading_progress when the throw
        // runs.
        int id = R.id.grid;
        RecyclerView grid = view.findViewById(R.id.grid);
        if (grid != null) {
            id = R.id.loading_progress;
            ProgressBar loadingProgress = view.findViewById(R.id.loading_progress);
            if (loadingProgress != null) {
                // The inflated root is cast to FrameLayout and passed twice, as the root view and
                // as mainLayout, so a layout whose root is another type fails here with
                // ClassCastException.
                PathsPoolBinding binding = new PathsPoolBinding((FrameLayout) view, grid, loadingProgress, (FrameLayout) view);
                this.binding = binding;
                Intrinsics.checkNotNull(binding);
                FrameLayout mainLayout = binding.mainLayout;
                Intrinsics.checkNotNullExpressionValue(mainLayout, "binding.mainLayout");
                return mainLayout;
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, binding is null, so nothing may read it once onDestroyView has run.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        final PathsPoolAdapter adapter = new PathsPoolAdapter();
        PathsPoolBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        RecyclerView grid = binding.grid;
        Intrinsics.checkNotNullExpressionValue(grid, "binding.grid");
        grid.setAdapter(adapter);
        PathsPoolBinding binding2 = this.binding;
        Intrinsics.checkNotNull(binding2);
        // Passing false tells the RecyclerView that adapter changes may alter its own size, so it
        // measures itself again on updates.
        binding2.grid.setHasFixedSize(false);
        PathsPoolBinding binding3 = this.binding;
        Intrinsics.checkNotNull(binding3);
        RecyclerView grid2 = binding3.grid;
        Intrinsics.checkNotNullExpressionValue(grid2, "binding.grid");
        grid2.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        PathsPoolBinding binding4 = this.binding;
        Intrinsics.checkNotNull(binding4);
        RecyclerView grid3 = binding4.grid;
        Intrinsics.checkNotNullExpressionValue(grid3, "binding.grid");
        // With no item animator, item changes are applied at once without animation.
        grid3.setItemAnimator(null);
        // Both callbacks are set before the loader is launched below, so they are in place before
        // any loading starts; each gets this fragment, and the pick action also gets the adapter.
        adapter.onHideLoading = new HideLoadingAction(this);
        adapter.onItemPicked = new ItemPickedAction(this, adapter);
        Ref.ObjectRef<MainActivity> mainActRef = new Ref.ObjectRef<>();
        FragmentActivity activity = requireActivity();
        // mainActRef.element is null unless the hosting activity is a MainActivity.
        mainActRef.element = activity instanceof MainActivity ? (MainActivity) activity
                : null;
        // Only load the paths when hosted by the main activity
        if (mainActRef.element != null) {
            PathsPoolBinding binding5 = this.binding;
            Intrinsics.checkNotNull(binding5);
            ProgressBar loadingProgress = binding5.loadingProgress;
            Intrinsics.checkNotNullExpressionValue(loadingProgress, "binding.loadingProgress");
            AppUtils.show(loadingProgress);
            final PathsLoader loader = new PathsLoader(this, mainActRef.element);
            // The job is tied to the fragment's lifecycle rather than its view's, so it is
            // cancelled when the fragment is destroyed and may still be running after
            // onDestroyView has cleared binding.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, loader);
        }
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            // getDialog returns null when the fragment is not shown as a dialog, and the window
            // check guards the same way, so the background is set only for a real dialog window.
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

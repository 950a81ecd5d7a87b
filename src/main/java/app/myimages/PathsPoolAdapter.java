/*
 * RecyclerView adapter in which each item is a group of vector paths, drawn in its own PathsView
 * in real colours. Lists arrive through an AsyncListDiffer using PathsDiffCallback, which works
 * out changes off the main thread. Once a new list has been applied, the onHideLoading callback
 * runs. Each holder's row container gets a PathsClickListener that holds both this adapter and
 * that holder.
 */
package app.myimages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.pellania.lannotra.R;
import com.pellania.lannotra.views.PathsView;

import app.bezier.VectorPath;

import app.util.AppUtils;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PathsPoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final AsyncListDiffer<List<VectorPath>> differ;
    public Function1<? super Integer, Unit> onItemPicked;
    public Function0<Unit> onHideLoading;

    {
        // The differ is built in an instance initializer, so it exists before any constructor body
        // runs and before the first getItemCount call.
        AsyncListDiffer<List<VectorPath>> differ = new AsyncListDiffer<>(this, new PathsDiffCallback());
        AsyncListDiffer.ListListener<List<VectorPath>> listener = new AsyncListDiffer.ListListener<List<VectorPath>>() {
            @Override
            public final void onCurrentListChanged(List<List<VectorPath>> previousList, List<List<VectorPath>> currentList) {
                // The listener reads onHideLoading only when a list is applied, so setting the
                // callback after construction still works. If it is null, nothing runs.
                Function0<Unit> callback = onHideLoading;
                if (callback != null) {
                    callback.invoke();
                }
            }
        };
        differ.addListListener(listener);
        this.differ = differ;
    }

    public PathsPoolAdapter() {
    }

    @Override
    public int getItemCount() {
        // The count comes from the differ's current list, so it changes only when the differ
        // applies a new list.
        return getCurrentList().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PathsHolder pathsHolder = (PathsHolder) holder;
        // This throws if the inflated layout has no R.id.path_view.
        Intrinsics.checkNotNull(pathsHolder.pathView);
        PathsView pathView = pathsHolder.pathView;
        List<VectorPath> paths = getCurrentList().get(position);
        // Holders are recycled, so the view's path list is cleared and refilled on every bind. A
        // null entry leaves the view with no paths.
        pathView.paths.clear();
        if (paths != null) {
            pathView.paths.addAll(paths);
        }
        pathView.invalidate();
        pathsHolder.pathView.setDrawRealColors(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paths_picker, parent, false);
        PathsHolder holder = new PathsHolder(itemView);
        // The click listener is attached once per created holder, not on every bind.
        holder.rowContainer.setOnClickListener(new PathsClickListener(this, holder));
        return holder;
    }

    public final List<List<VectorPath>> getCurrentList() {
        return differ.getCurrentList();
    }

    public static final class PathsHolder extends RecyclerView.ViewHolder {

        public final PathsView pathView;
        public final LinearLayout rowContainer;

        public PathsHolder(View view) {
            super(view);
            this.pathView = view.findViewById(R.id.path_view);
            this.rowContainer = view.findViewById(R.id.row_container);
        }

    }
}

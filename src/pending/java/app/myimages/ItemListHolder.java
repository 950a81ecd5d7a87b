package app.myimages;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pellania.lannotra.R;
import com.pellania.lannotra.views.PathsView;

import app.bezier.VectorPath;

import app.common.AppUtils;

import java.util.List;

public final class ItemListHolder extends RecyclerView.e {

    public final l.u.b.e<List<VectorPath>> differ;
    public m.j.a.b<? super Integer, m.e> itemClickListener;
    public m.j.a.a<m.e> changeListener;

    {
        l.u.b.e<List<VectorPath>> differ = new l.u.b.e<>(this, new PathsDiffCallback());
        l.u.b.e.a listener = new l.u.b.e.a() {
            @Override
            public final void a(List previousList, List currentList) {
                m.j.a.a<m.e> callback = changeListener;
                if (callback != null) {
                    callback.a();
                }
            }
        };
        differ.d.add(listener);
        this.differ = differ;
    }

    public ItemListHolder() {
    }

    @Override
    public int a() {
        return getCurrentList().size();
    }

    @Override
    public void f(RecyclerView.a0 holder, int position) {
        PathsHolder pathsHolder = (PathsHolder) holder;
        AppUtils.resetView(pathsHolder.pathView);
        AppUtils.prepareView(pathsHolder.pathView);
        PathsView pathView = pathsHolder.pathView;
        List<VectorPath> paths = getCurrentList().get(position);
        pathView.paths.clear();
        if (paths != null) {
            pathView.paths.addAll(paths);
        }
        pathView.invalidate();
        pathsHolder.pathView.setDrawRealColors(true);
    }

    @Override
    public RecyclerView.a0 g(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_paths_picker, parent, false);
        PathsHolder holder = new PathsHolder(itemView);
        holder.rowContainer.setOnClickListener(new PathsClickListener(this, holder));
        return holder;
    }

    public final List<List<VectorPath>> getCurrentList() {
        List<List<VectorPath>> currentList = differ.f;
        return currentList;
    }

    public static final class PathsHolder extends RecyclerView.a0 {

        public final PathsView pathView;
        public final LinearLayout rowContainer;

        public PathsHolder(View view) {
            super(view);
            View pathViewItem = view.findViewById(R.id.path_view);
            this.pathView = (PathsView) pathViewItem;
            View rowItem = view.findViewById(R.id.row_container);
            this.rowContainer = (LinearLayout) rowItem;
        }

    }
}

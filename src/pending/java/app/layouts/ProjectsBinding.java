package app.layouts;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ProjectsBinding {

    public final ConstraintLayout root;

    public final TextView titleView;

    public final RecyclerView itemList;

    public ProjectsBinding(ConstraintLayout rootView, ConstraintLayout root, TextView titleView, RecyclerView itemList) {
        this.root = root;
        this.titleView = titleView;
        this.itemList = itemList;
    }

}

package app.layouts;

import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class GridPanelBinding {

    public final FloatingActionButton addButton;

    public final FloatingActionButton saveButton;

    public final FloatingActionButton deleteButton;

    public final GridView gridView;

    public final ConstraintLayout root;

    public final TextView emptyView;

    public GridPanelBinding(ConstraintLayout rootView, FloatingActionButton addButton, FloatingActionButton saveButton, FloatingActionButton deleteButton, GridView gridView, ConstraintLayout root, TextView emptyView) {
        this.addButton = addButton;
        this.saveButton = saveButton;
        this.deleteButton = deleteButton;
        this.gridView = gridView;
        this.root = root;
        this.emptyView = emptyView;
    }

}

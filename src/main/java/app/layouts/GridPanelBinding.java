package app.layouts;

import android.widget.GridView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class GridPanelBinding {

    public final FloatingActionButton fabFromCamera;

    public final FloatingActionButton fabFromGallery;

    public final FloatingActionButton fabGooglePhotos;

    public final GridView grid;

    public final ConstraintLayout mainLayout;

    public final TextView noItemsMessage;

    public GridPanelBinding(ConstraintLayout rootView, FloatingActionButton addButton, FloatingActionButton saveButton, FloatingActionButton deleteButton, GridView gridView, ConstraintLayout root, TextView emptyView) {
        this.fabFromCamera = addButton;
        this.fabFromGallery = saveButton;
        this.fabGooglePhotos = deleteButton;
        this.grid = gridView;
        this.mainLayout = root;
        this.noItemsMessage = emptyView;
    }

}

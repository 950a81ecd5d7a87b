/*
 * Holds a grid screen's GridView, its no-items message, its main layout and three floating action
 * buttons in final fields set once by the constructor.
 */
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

    /**
     * The three buttons share one type, so the compiler cannot catch them being passed out of
     * order; no null checks are made on any argument.
     */
    public GridPanelBinding(ConstraintLayout rootView, FloatingActionButton fabFromCamera, FloatingActionButton fabFromGallery, FloatingActionButton fabGooglePhotos, GridView grid, ConstraintLayout mainLayout, TextView noItemsMessage) {
        this.fabFromCamera = fabFromCamera;
        this.fabFromGallery = fabFromGallery;
        this.fabGooglePhotos = fabGooglePhotos;
        this.grid = grid;
        this.mainLayout = mainLayout;
        this.noItemsMessage = noItemsMessage;
    }

}

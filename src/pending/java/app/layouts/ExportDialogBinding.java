package app.layouts;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ExportDialogBinding {

    public final ImageButton backButton;

    public final EditText searchInput;

    public final ImageButton closeButton;

    public final ConstraintLayout root;

    public final ImageButton filterButton;

    public final Spinner sortSpinner;

    public final EditText minInput;

    public final EditText maxInput;

    public ExportDialogBinding(ConstraintLayout rootView, ImageButton backButton, EditText searchInput, ImageButton closeButton, ConstraintLayout root, ImageButton filterButton, Spinner sortSpinner, EditText minInput, EditText maxInput) {
        this.backButton = backButton;
        this.searchInput = searchInput;
        this.closeButton = closeButton;
        this.root = root;
        this.filterButton = filterButton;
        this.sortSpinner = sortSpinner;
        this.minInput = minInput;
        this.maxInput = maxInput;
    }

}

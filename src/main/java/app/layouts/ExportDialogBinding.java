package app.layouts;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ExportDialogBinding {

    public final ImageButton cancel;

    public final EditText height;

    public final ImageButton keepRatio;

    public final ConstraintLayout mainLayout;

    public final ImageButton ok;

    public final Spinner pngJpgSpinner;

    public final EditText title;

    public final EditText width;

    public ExportDialogBinding(ConstraintLayout rootView, ImageButton backButton, EditText searchInput, ImageButton closeButton, ConstraintLayout root, ImageButton filterButton, Spinner sortSpinner, EditText minInput, EditText maxInput) {
        this.cancel = backButton;
        this.height = searchInput;
        this.keepRatio = closeButton;
        this.mainLayout = root;
        this.ok = filterButton;
        this.pngJpgSpinner = sortSpinner;
        this.title = minInput;
        this.width = maxInput;
    }

}

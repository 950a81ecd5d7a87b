package app.layouts;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ProjectNameBinding {

    public final ImageButton backButton;

    public final ConstraintLayout root;

    public final ImageButton searchButton;

    public final EditText searchInput;

    public ProjectNameBinding(ConstraintLayout rootView, ImageButton backButton, ConstraintLayout root, ImageButton searchButton, EditText searchInput) {
        this.backButton = backButton;
        this.root = root;
        this.searchButton = searchButton;
        this.searchInput = searchInput;
    }

}

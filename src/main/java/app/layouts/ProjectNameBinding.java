package app.layouts;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ProjectNameBinding {

    public final ImageButton cancel;

    public final ConstraintLayout mainLayout;

    public final ImageButton ok;

    public final EditText title;

    public ProjectNameBinding(ConstraintLayout rootView, ImageButton backButton, ConstraintLayout root, ImageButton searchButton, EditText searchInput) {
        this.cancel = backButton;
        this.mainLayout = root;
        this.ok = searchButton;
        this.title = searchInput;
    }

}

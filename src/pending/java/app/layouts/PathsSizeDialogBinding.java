package app.layouts;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PathsSizeDialogBinding {

    public final ImageButton backButton;

    public final EditText nameInput;

    public final ConstraintLayout root;

    public final ImageButton clearButton;

    public final CheckBox checkBox;

    public final EditText valueInput;

    public PathsSizeDialogBinding(ConstraintLayout rootView, ImageButton backButton, EditText nameInput, TextView titleView, ConstraintLayout root, ImageButton clearButton, CheckBox checkBox, EditText valueInput, TextView subtitleView) {
        this.backButton = backButton;
        this.nameInput = nameInput;
        this.root = root;
        this.clearButton = clearButton;
        this.checkBox = checkBox;
        this.valueInput = valueInput;
    }

}

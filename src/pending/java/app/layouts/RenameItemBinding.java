package app.layouts;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RenameItemBinding {

    public final Button confirmButton;

    public final ConstraintLayout root;

    public final Button cancelButton;

    public final EditText nameInput;

    public RenameItemBinding(ConstraintLayout rootView, Button confirmButton, ConstraintLayout root, Button cancelButton, EditText nameInput) {
        this.confirmButton = confirmButton;
        this.root = root;
        this.cancelButton = cancelButton;
        this.nameInput = nameInput;
    }

}

package app.layouts;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RenameItemBinding {

    public final Button cancel;

    public final ConstraintLayout mainLayout;

    public final Button rename;

    public final EditText title;

    public RenameItemBinding(ConstraintLayout rootView, Button confirmButton, ConstraintLayout root, Button cancelButton, EditText nameInput) {
        this.cancel = confirmButton;
        this.mainLayout = root;
        this.rename = cancelButton;
        this.title = nameInput;
    }

}

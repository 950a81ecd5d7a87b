/*
 * Holds a rename dialog's title input, its rename and cancel Buttons and its main layout in final
 * fields set once; the two Buttons share a type, so argument order decides which is which.
 */
package app.layouts;

import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class RenameItemBinding {

    public final Button cancel;

    public final ConstraintLayout mainLayout;

    public final Button rename;

    public final EditText title;

    public RenameItemBinding(ConstraintLayout rootView, Button cancel, ConstraintLayout mainLayout, Button rename, EditText title) {
        this.cancel = cancel;
        this.mainLayout = mainLayout;
        this.rename = rename;
        this.title = title;
    }

}

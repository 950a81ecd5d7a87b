/*
 * Holds a naming dialog's title input, its ok and cancel image buttons and its main layout in
 * final fields; ok and cancel share a type, so argument order alone tells them apart.
 */
package app.layouts;

import android.widget.EditText;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ProjectNameBinding {

    public final ImageButton cancel;

    public final ConstraintLayout mainLayout;

    public final ImageButton ok;

    public final EditText title;

    public ProjectNameBinding(ConstraintLayout rootView, ImageButton cancel, ConstraintLayout mainLayout, ImageButton ok, EditText title) {
        this.cancel = cancel;
        this.mainLayout = mainLayout;
        this.ok = ok;
        this.title = title;
    }

}

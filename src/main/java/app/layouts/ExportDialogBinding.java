/*
 * Holds the controls of an export dialog in final fields, each stored once: title, width and
 * height inputs, a keepRatio image button, a format spinner, and ok and cancel buttons.
 */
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

    /**
     * height comes before width here, and both are EditTexts, so passing them in on-screen order
     * would compile but swap the two fields.
     */
    public ExportDialogBinding(ConstraintLayout rootView, ImageButton cancel, EditText height, ImageButton keepRatio, ConstraintLayout mainLayout, ImageButton ok, Spinner pngJpgSpinner, EditText title, EditText width) {
        this.cancel = cancel;
        this.height = height;
        this.keepRatio = keepRatio;
        this.mainLayout = mainLayout;
        this.ok = ok;
        this.pngJpgSpinner = pngJpgSpinner;
        this.title = title;
        this.width = width;
    }

}

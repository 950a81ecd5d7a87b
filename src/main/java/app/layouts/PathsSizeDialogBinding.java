/*
 * Holds a size dialog's width and height inputs, a sameAsBgImgChk check box and ok and cancel
 * buttons in final fields. The constructor places TextView parameters between the EditTexts, and
 * height comes before width. Because several types repeat, callers must follow the parameter order
 * exactly.
 */
package app.layouts;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PathsSizeDialogBinding {

    public final ImageButton cancel;

    public final EditText height;

    public final ConstraintLayout mainLayout;

    public final ImageButton ok;

    public final CheckBox sameAsBgImgChk;

    public final EditText width;

    public PathsSizeDialogBinding(ConstraintLayout rootView, ImageButton cancel, EditText height, TextView heightUnit, ConstraintLayout mainLayout, ImageButton ok, CheckBox sameAsBgImgChk, EditText width, TextView widthUnit) {
        this.cancel = cancel;
        this.height = height;
        this.mainLayout = mainLayout;
        this.ok = ok;
        this.sameAsBgImgChk = sameAsBgImgChk;
        this.width = width;
    }

}

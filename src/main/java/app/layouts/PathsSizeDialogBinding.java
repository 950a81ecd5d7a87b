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

    public PathsSizeDialogBinding(ConstraintLayout rootView, ImageButton backButton, EditText nameInput, TextView titleView, ConstraintLayout root, ImageButton clearButton, CheckBox checkBox, EditText valueInput, TextView subtitleView) {
        this.cancel = backButton;
        this.height = nameInput;
        this.mainLayout = root;
        this.ok = clearButton;
        this.sameAsBgImgChk = checkBox;
        this.width = valueInput;
    }

}

package app.layouts;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonBarBinding {

    public final Button bgImage;

    public final Button clear;

    public final Button color;

    public final LinearLayout mainLayout;

    public ButtonBarBinding(LinearLayout rootView, Button cancelButton, Button okButton, Button deleteButton, LinearLayout buttonRow) {
        this.bgImage = cancelButton;
        this.clear = okButton;
        this.color = deleteButton;
        this.mainLayout = buttonRow;
    }

}

package app.layouts;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonBarBinding {

    public final Button cancelButton;

    public final Button okButton;

    public final Button deleteButton;

    public final LinearLayout buttonRow;

    public ButtonBarBinding(LinearLayout rootView, Button cancelButton, Button okButton, Button deleteButton, LinearLayout buttonRow) {
        this.cancelButton = cancelButton;
        this.okButton = okButton;
        this.deleteButton = deleteButton;
        this.buttonRow = buttonRow;
    }

}

package app.layouts;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DiagTwoOptionsBinding {

    public final ConstraintLayout root;

    public final Button leftButton;

    public final Button rightButton;

    public final TextView titleView;

    public DiagTwoOptionsBinding(ConstraintLayout rootView, ConstraintLayout root, Button leftButton, Button rightButton, TextView titleView) {
        this.root = root;
        this.leftButton = leftButton;
        this.rightButton = rightButton;
        this.titleView = titleView;
    }

}

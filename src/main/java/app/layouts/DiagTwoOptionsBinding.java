package app.layouts;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DiagTwoOptionsBinding {

    public final ConstraintLayout mainLayout;

    public final Button option1;

    public final Button option2;

    public final TextView title;

    public DiagTwoOptionsBinding(ConstraintLayout rootView, ConstraintLayout root, Button leftButton, Button rightButton, TextView titleView) {
        this.mainLayout = root;
        this.option1 = leftButton;
        this.option2 = rightButton;
        this.title = titleView;
    }

}

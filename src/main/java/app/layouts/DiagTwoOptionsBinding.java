/*
 * Holds a two-choice dialog's title, its option1 and option2 buttons and its main layout in final
 * fields set once; the constructor does no lookups, and the two Buttons are told apart only by
 * argument order.
 */
package app.layouts;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DiagTwoOptionsBinding {

    public final ConstraintLayout mainLayout;

    public final Button option1;

    public final Button option2;

    public final TextView title;

    public DiagTwoOptionsBinding(ConstraintLayout rootView, ConstraintLayout mainLayout, Button option1, Button option2, TextView title) {
        this.mainLayout = mainLayout;
        this.option1 = option1;
        this.option2 = option2;
        this.title = title;
    }

}

package app.layouts;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AlertDialogBinding {

    public final Button positiveButton;

    public final LinearLayout buttonBar;

    public final TextView messageView;

    public final Button negativeButton;

    public final TextView titleView;

    public AlertDialogBinding(LinearLayout rootView, Button positiveButton, LinearLayout buttonBar, TextView messageView, Button negativeButton, TextView titleView) {
        this.positiveButton = positiveButton;
        this.buttonBar = buttonBar;
        this.messageView = messageView;
        this.negativeButton = negativeButton;
        this.titleView = titleView;
    }

}

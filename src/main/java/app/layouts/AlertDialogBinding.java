package app.layouts;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AlertDialogBinding {

    public final Button cancel;

    public final LinearLayout mainLayout;

    public final TextView message;

    public final Button ok;

    public final TextView title;

    public AlertDialogBinding(LinearLayout rootView, Button positiveButton, LinearLayout buttonBar, TextView messageView, Button negativeButton, TextView titleView) {
        this.cancel = positiveButton;
        this.mainLayout = buttonBar;
        this.message = messageView;
        this.ok = negativeButton;
        this.title = titleView;
    }

}

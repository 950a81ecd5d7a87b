/*
 * Bundles a dialog's title, message, ok and cancel views and its main layout in final fields; the
 * constructor does no lookups, and since ok and cancel are both Buttons, swapped arguments compile
 * unnoticed.
 */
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

    public AlertDialogBinding(LinearLayout rootView, Button cancel, LinearLayout mainLayout, TextView message, Button ok, TextView title) {
        this.cancel = cancel;
        this.mainLayout = mainLayout;
        this.message = message;
        this.ok = ok;
        this.title = title;
    }

}

/*
 * Keeps a bar's layout and its three Buttons in final fields; because all three share one type,
 * only argument order decides which field gets which button.
 */
package app.layouts;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ButtonBarBinding {

    public final Button bgImage;

    public final Button clear;

    public final Button color;

    public final LinearLayout mainLayout;

    public ButtonBarBinding(LinearLayout rootView, Button bgImage, Button clear, Button color, LinearLayout mainLayout) {
        this.bgImage = bgImage;
        this.clear = clear;
        this.color = color;
        this.mainLayout = mainLayout;
    }

}

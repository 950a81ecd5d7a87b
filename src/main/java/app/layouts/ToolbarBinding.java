/*
 * Holds a toolbar layout's continue button, share button, image preview and main layout in final
 * fields set once by a constructor that does no lookup, so callers pass views already found.
 */
package app.layouts;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarBinding {

    public final Button buttonContinue;

    public final ImageButton buttonShare;

    public final ImageView imagePreview;

    public final ConstraintLayout mainLayout;

    public ToolbarBinding(ConstraintLayout rootView, Button buttonContinue, ImageButton buttonShare, ImageView imagePreview, ConstraintLayout mainLayout) {
        this.buttonContinue = buttonContinue;
        this.buttonShare = buttonShare;
        this.imagePreview = imagePreview;
        this.mainLayout = mainLayout;
    }

}

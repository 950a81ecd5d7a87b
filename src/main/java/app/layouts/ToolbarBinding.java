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

    public ToolbarBinding(ConstraintLayout rootView, Button actionButton, ImageButton closeButton, ImageView iconView, ConstraintLayout root) {
        this.buttonContinue = actionButton;
        this.buttonShare = closeButton;
        this.imagePreview = iconView;
        this.mainLayout = root;
    }

}

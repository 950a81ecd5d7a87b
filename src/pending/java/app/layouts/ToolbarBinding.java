package app.layouts;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ToolbarBinding {

    public final Button actionButton;

    public final ImageButton closeButton;

    public final ImageView iconView;

    public final ConstraintLayout root;

    public ToolbarBinding(ConstraintLayout rootView, Button actionButton, ImageButton closeButton, ImageView iconView, ConstraintLayout root) {
        this.actionButton = actionButton;
        this.closeButton = closeButton;
        this.iconView = iconView;
        this.root = root;
    }

}

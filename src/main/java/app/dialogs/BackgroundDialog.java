/*
 * Shows three buttons (background image, clear, color) as a dialog fragment. Any click closes the
 * dialog and hands the clicked button's view id to onIdSelected. onCreateView inflates the layout
 * and keeps its views in binding. onViewCreated attaches one shared handler to all three buttons
 * and sets the window background. onDestroyView drops the binding, so the handlers can only reach
 * the views while the view exists.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import app.layouts.ButtonBarBinding;
import com.pellania.lannotra.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.appcompat.app.AppCompatDialogFragment;

public final class BackgroundDialog extends AppCompatDialogFragment {

    /**
     * Receives the view id of the clicked button: R.id.bg_image, R.id.clear or R.id.color. It is
     * read at click time, so it can be assigned any time before a click. When it is null, a click
     * only dismisses the dialog.
     */
    public Function1<? super Integer, Unit> onIdSelected;
    /**
     * Set in onCreateView and cleared in onDestroyView. Every read goes through checkNotNull, so a
     * read outside that window throws.
     */
    public ButtonBarBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.diag_background, container, false);
        // id always holds the id being looked up, so the throw below names the first missing view.
        // For example, if clear is absent, id is still R.id.clear when the loop of checks falls
        // through.
        int id = R.id.bg_image;
        Button bgImage = root.findViewById(id);
        if (bgImage != null) {
            id = R.id.clear;
            Button clear = root.findViewById(id);
            if (clear != null) {
                id = R.id.color;
                Button colorBtn = root.findViewById(id);
                if (colorBtn != null) {
                    // Assumes the root of diag_background is a LinearLayout; any other root throws
                    // ClassCastException here. The root is passed twice because it is both the
                    // binding's root and its mainLayout.
                    LinearLayout rootView = (LinearLayout)root;
                    ButtonBarBinding binding_ = new ButtonBarBinding(rootView, bgImage, clear, colorBtn, rootView);

                    this.binding = binding_;
                    Intrinsics.checkNotNull(binding_);
                    LinearLayout mainLayout = binding.mainLayout;
                    Intrinsics.checkNotNullExpressionValue(mainLayout, "binding.mainLayout");
                    return mainLayout;
                }
            }
        }

        // Report the first view the layout is missing
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding is non-null only between onCreateView and onDestroyView. Any use after this
        // fails the null checks.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // One handler serves all three buttons, since it tells them apart only by the clicked
        // view's id.
        BgDiagClickHandler bgDiagClickHandler = new BgDiagClickHandler();

        ButtonBarBinding binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.color.setOnClickListener(new InvokeClickListener(bgDiagClickHandler));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.bgImage.setOnClickListener(new InvokeClickListener(bgDiagClickHandler));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.clear.setOnClickListener(new InvokeClickListener(bgDiagClickHandler));

        // getDialog can be null when the fragment is not shown as a dialog, so the background is
        // set only when both a dialog and its window exist.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }

    }

    // Dismisses the dialog and reports the id of the clicked button
    private final class BgDiagClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            dismiss();
            Function1<? super Integer, Unit> callback = onIdSelected;
            if (callback != null) {
                callback.invoke(it.getId());
            }

            return Unit.INSTANCE;
        }

        public BgDiagClickHandler() {
            // 1 is the function arity, matching the single View argument.
            super(1);
        }
    }
}

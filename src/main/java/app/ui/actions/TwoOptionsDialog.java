/*
 * A dialog fragment that shows two icon buttons and reports which one was tapped. Callers fill
 * optionValues with an id, a string resource and a drawable resource for each button. They may set
 * selectedId to highlight one button and set optionCallback to receive the tapped id. onCreateView
 * inflates and binds the layout, onViewCreated applies the values and wires both buttons to one
 * handler, and onDestroyView drops the binding.
 */
package app.ui.actions;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import app.layouts.DiagTwoOptionsBinding;
import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Dialog with a title and two buttons. optionValues and selectedId must be set before
 * onViewCreated runs, since onViewCreated reads them.
 */
public final class TwoOptionsDialog extends AppCompatDialogFragment {
    /**
     * Holds the inflated views from onCreateView until onDestroyView. Each use in onViewCreated
     * checks it is non-null.
     */
    public DiagTwoOptionsBinding binding;
    // Id, text and icon of the first option, then of the second
    public int[] optionValues = new int[6];
    /**
     * Receives the id the tapped button carries at click time, which is the id copied from
     * optionValues rather than the layout's own id.
     */
    public Function1<? super Integer, Unit> optionCallback;
    /**
     * The default -1 matches neither layout id, so no button is highlighted.
     */
    public int selectedId = -1;

    /**
     * One handler serves both buttons. dismiss() is called even when optionCallback is
     * null.
     */
    public final class OptionClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
        public OptionClickHandler() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            Intrinsics.checkNotNullParameter(view, "it");
            Function1<? super Integer, Unit> callback = TwoOptionsDialog.this.optionCallback;
            if (callback != null) {
                // Because onViewCreated replaced the button ids, getId returns optionValues[0] for
                // the first button and optionValues[3] for the second. When those two values are
                // equal, the callback cannot tell the buttons apart.
                callback.invoke(Integer.valueOf(view.getId()));
            }
            TwoOptionsDialog.this.dismiss();
            return Unit.INSTANCE;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // With attachToRoot false, the inflated view is not added to the container. The dialog
        // fragment attaches the returned view itself.
        View root = layoutInflater.inflate(R.layout.diag_two_options, viewGroup, false);
        // id follows the id being looked up, so the exception names the first view that is missing.
        int id = R.id.option1;
        Button option1 = (Button) root.findViewById(R.id.option1);
        if (option1 != null) {
            id = R.id.option2;
            Button option2 = (Button) root.findViewById(R.id.option2);
            if (option2 != null) {
                id = R.id.title;
                TextView title = (TextView) root.findViewById(R.id.title);
                if (title != null) {
                    // The root layout is passed twice, once as the binding root and once as
                    // mainLayout, and mainLayout is what the method returns.
                    this.binding = new DiagTwoOptionsBinding((ConstraintLayout) root, (ConstraintLayout) root, option1, option2, title);
                    DiagTwoOptionsBinding diagTwoOptionsBinding = this.binding;
                    Intrinsics.checkNotNull(diagTwoOptionsBinding);
                    ConstraintLayout constraintLayout = diagTwoOptionsBinding.mainLayout;
                    Intrinsics.checkNotNullExpressionValue(constraintLayout, "binding.mainLayout");
                    return constraintLayout;
                }
            }
        }
        // Reached only when one of the three views is missing. getResourceName turns the tracked
        // id into its resource name for the exception message.
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding stays null after this until onCreateView runs again.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        OptionClickHandler optionClickHandler = new OptionClickHandler();
        DiagTwoOptionsBinding diagTwoOptionsBinding = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding);
        // Both buttons share a single OptionClickHandler, each wrapped in its own
        // InvokeClickListener. Either tap leads to the same callback-then-dismiss path.
        diagTwoOptionsBinding.option1.setOnClickListener(new InvokeClickListener(optionClickHandler));
        DiagTwoOptionsBinding diagTwoOptionsBinding2 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding2);
        diagTwoOptionsBinding2.option2.setOnClickListener(new InvokeClickListener(optionClickHandler));
        DiagTwoOptionsBinding diagTwoOptionsBinding3 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding3);
        Button button = diagTwoOptionsBinding3.option1;
        Intrinsics.checkNotNullExpressionValue(button, "binding.option1");
        // After this setId, findViewById with R.id.option1 no longer finds the button. The steps
        // below therefore reach the buttons only through the binding fields.
        button.setId(this.optionValues[0]);
        DiagTwoOptionsBinding diagTwoOptionsBinding4 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding4);
        // setText(int) treats the value as a string resource id. The default 0 from the fresh
        // int[6] does not resolve and throws, so optionValues must be filled first.
        diagTwoOptionsBinding4.option1.setText(this.optionValues[1]);
        DiagTwoOptionsBinding diagTwoOptionsBinding5 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding5);
        Button button2 = diagTwoOptionsBinding5.option1;
        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");
        int[] values = this.optionValues;
        // The drawable goes in the top slot, above the text. getDrawable is declared nullable, and
        // a null result fails the check that follows.
        Drawable drawable = ResourcesCompat.getDrawable(resources, values[2], null);
        Intrinsics.checkNotNull(drawable);
        button2.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        DiagTwoOptionsBinding diagTwoOptionsBinding6 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding6);
        Button button3 = diagTwoOptionsBinding6.option2;
        Intrinsics.checkNotNullExpressionValue(button3, "binding.option2");
        // Indices 3 to 5 hold the id, text and icon for the second button, in the same order as
        // indices 0 to 2 for the first.
        button3.setId(this.optionValues[3]);
        DiagTwoOptionsBinding diagTwoOptionsBinding7 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding7);
        diagTwoOptionsBinding7.option2.setText(this.optionValues[4]);
        DiagTwoOptionsBinding diagTwoOptionsBinding8 = this.binding;
        Intrinsics.checkNotNull(diagTwoOptionsBinding8);
        Button button4 = diagTwoOptionsBinding8.option2;
        Resources resources2 = getResources();
        Intrinsics.checkNotNullExpressionValue(resources2, "resources");
        int[] values2 = this.optionValues;
        Drawable drawable2 = ResourcesCompat.getDrawable(resources2, values2[5], null);
        Intrinsics.checkNotNull(drawable2);
        button4.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        // selectedId is compared with the constants R.id.option1 and R.id.option2, not with the
        // ids from optionValues. This still works after the setId calls because only the button
        // ids changed. A caller that wants a highlight must pass one of those two constants.
        int i = this.selectedId;
        if (i == R.id.option1) {
            DiagTwoOptionsBinding diagTwoOptionsBinding9 = this.binding;
            Intrinsics.checkNotNull(diagTwoOptionsBinding9);
            diagTwoOptionsBinding9.option1.setBackgroundResource(R.drawable.selector_selected_opt);
        } else if (i == R.id.option2) {
            DiagTwoOptionsBinding diagTwoOptionsBinding10 = this.binding;
            Intrinsics.checkNotNull(diagTwoOptionsBinding10);
            diagTwoOptionsBinding10.option2.setBackgroundResource(R.drawable.selector_selected_opt);
        }
        // getDialog can return null, for example when the fragment is shown embedded rather than
        // as a dialog, so the background is set only when a dialog and its window exist.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

/*
 * Shows an alert dialog with an optional title, message, icon and two buttons, and reports each
 * button through an optional Kotlin callback. Callers set the public fields or setters before the
 * view is created, because onViewCreated reads them once to fill or hide the views, and a null
 * text hides its view. onCreateView inflates the layout and builds the binding, onViewCreated
 * wires one shared click handler to both buttons, and onDestroyView clears the binding. onDismiss
 * reports dismissals, including those started by the buttons.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellania.lannotra.R;

import app.layouts.AlertDialogBinding;
import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import androidx.appcompat.app.AppCompatDialogFragment;

public final class AlertDialogFragment extends AppCompatDialogFragment {
    public AlertDialogBinding binding;
    public Function0<Unit> onPositiveClick;
    public Function0<Unit> onNegativeClick;
    public Function0<Unit> onDismissed;
    public String titleText;
    public String messageText;
    public Integer iconRes;
    public String positiveText;
    public String negativeText;

    public void setOnPositiveClick(Function0<Unit> onPositiveClick) { this.onPositiveClick = onPositiveClick; }
    public void setOnNegativeClick(Function0<Unit> onNegativeClick) { this.onNegativeClick = onNegativeClick; }
    public void setOnDismissed(Function0<Unit> onDismissed) { this.onDismissed = onDismissed; }
    public void setTitleText(String titleText) { this.titleText = titleText; }
    public void setMessageText(String messageText) { this.messageText = messageText; }
    public void setIconRes(Integer iconRes) { this.iconRes = iconRes; }
    public void setPositiveText(String positiveText) { this.positiveText = positiveText; }
    public void setNegativeText(String negativeText) { this.negativeText = negativeText; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diag_my_alert, container, false);
        // id always names the view being looked up, so if a lookup returns null the exception
        // below reports that view's resource name; a missing ok button, for example, reports the
        // ok id.
        int id = R.id.cancel;
        Button cancel = (Button) root.findViewById(R.id.cancel);
        if (cancel != null) {
            LinearLayout layout = (LinearLayout) root;
            id = R.id.message;
            TextView message = (TextView) root.findViewById(R.id.message);
            if (message != null) {
                id = R.id.ok;
                Button ok = (Button) root.findViewById(R.id.ok);
                if (ok != null) {
                    id = R.id.title;
                    TextView title = (TextView) root.findViewById(R.id.title);
                    if (title != null) {
                        binding = new AlertDialogBinding(layout, cancel, layout, message, ok, title);
                        // binding.mainLayout is returned as the fragment's view.
                        return binding.mainLayout;
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(root.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed views; binding stays null until the next onCreateView.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // One handler serves both buttons and branches on the clicked view's id; any other id does
        // nothing and just returns Unit.
        Function1<View, Unit> onClick = clicked -> {
            int id = clicked.getId();
            if (id != R.id.cancel) {
                if (id == R.id.ok) {
                    // dismiss is called before the callback, the same order as the cancel branch.
                    dismiss();
                    Function0<Unit> callback = onPositiveClick;
                    if (callback != null) {
                        callback.invoke();
                    }
                }
            } else {
                dismiss();
                Function0<Unit> callback = onNegativeClick;
                if (callback != null) {
                    callback.invoke();
                }
            }
            return Unit.INSTANCE;
        };
        binding.ok.setOnClickListener(new CallbackClickListener(onClick));
        binding.cancel.setOnClickListener(new CallbackClickListener(onClick));
        // A null titleText hides the title; otherwise the title is made visible and filled.
        if (titleText == null) {
            TextView textView = binding.title;
            AppUtils.gone(textView);
        } else {
            TextView textView = binding.title;
            AppUtils.visible(textView);
            binding.title.setText(titleText);
        }
        // A null messageText hides the message; iconRes is used only when a message is shown, and
        // it is drawn at the message's left edge.
        if (messageText == null) {
            TextView textView = binding.message;
            AppUtils.gone(textView);
        } else {
            TextView textView = binding.message;
            textView.setText(messageText);
            if (iconRes != null) {
                binding.message.setCompoundDrawablesWithIntrinsicBounds(iconRes.intValue(), 0, 0, 0);
            }
        }
        // Each button with null text is hidden, so leaving both texts null shows no buttons.
        if (positiveText != null) {
            Button button = binding.ok;
            button.setText(positiveText);
        } else {
            Button button = binding.ok;
            AppUtils.gone(button);
        }
        if (negativeText != null) {
            Button button = binding.cancel;
            button.setText(negativeText);
        } else {
            Button button = binding.cancel;
            AppUtils.gone(button);
        }
        // The background is applied only when both the dialog and its window exist.
        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class handles the dismissal, and also after the dismiss calls made
        // by the button handlers.
        Function0<Unit> callback = onDismissed;
        if (callback != null) callback.invoke();
    }
}

/*
 * Lets the user rename an item in a dialog with an edit field and rename and cancel buttons.
 * currentName and onRename are set through the setters, and currentName must be set before the
 * view is created to appear in the field. onViewCreated copies currentName into the field and
 * gives both buttons one listener. A rename click stores the field text back into currentName,
 * sets an error if it is empty, and otherwise hands the text to onRename.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.layouts.RenameItemBinding;

import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RenameItemDialog extends AppCompatDialogFragment {
    public RenameItemBinding binding;
    /**
     * Starts as an empty string, so the field shows empty text when no name was set.
     */
    public String currentName = "";
    public Function1<? super String, Unit> onRename;

    public void setCurrentName(String currentName) { this.currentName = currentName; }
    public void setOnRename(Function1<? super String, Unit> onRename) { this.onRename = onRename; }

    public RenameItemDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.diag_rename_item, viewGroup, false);
        // id follows the lookup in progress, so a missing rename button throws with R.id.rename in
        // the message.
        int id = R.id.cancel;
        Button cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            ConstraintLayout root = (ConstraintLayout) view;
            id = R.id.rename;
            Button rename = view.findViewById(R.id.rename);
            if (rename != null) {
                id = R.id.title;
                EditText title = view.findViewById(R.id.title);
                if (title != null) {
                    // The ConstraintLayout root fills both the root and mainLayout slots of the
                    // binding.
                    binding = new RenameItemBinding(root, cancel, root, rename, title);
                    Intrinsics.checkNotNull(binding);
                    ConstraintLayout mainLayout = binding.mainLayout;
                    Intrinsics.checkNotNullExpressionValue(mainLayout, "binding.mainLayout");
                    return mainLayout;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Only this first read is checked for null; the listener and the lines below use the
        // binding field directly.
        RenameItemBinding binding1 = binding;
        Intrinsics.checkNotNull(binding1);
        binding1.title.setText(currentName);
        final OnClickListener listener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intrinsics.checkNotNullParameter(v, "view1");
                switch (v.getId()) {
                    case R.id.cancel:
                        dismiss();
                        break;
                    case R.id.rename:
                        EditText title = binding.title;
                        Intrinsics.checkNotNullExpressionValue(title, "binding.title");
                        // currentName is overwritten before the empty check, so a rejected empty
                        // attempt leaves it as an empty string, and a later onViewCreated would
                        // show an empty field.
                        currentName = title.getText().toString();
                        if (currentName.length() == 0) {
                            EditText title1 = binding.title;
                            Intrinsics.checkNotNullExpressionValue(title1, "binding.title");
                            // An empty name shows the empty_field message and calls neither
                            // onRename nor dismiss.
                            title1.setError(getString(R.string.empty_field));
                        }else {
                            // onRename runs before dismiss. When onRename is null, dismiss is never called
                            // and the rename button leaves the dialog open.
                            Function1<? super String, Unit> callback = onRename;
                            if (callback != null) {
                                callback.invoke(currentName);
                                dismiss();
                            }
                        }
                        break;
                }
            }
        };
        // Both buttons share one listener instance, which picks its branch from the clicked view's
        // id; ids other than cancel and rename fall through without action.
        binding.cancel.setOnClickListener(listener);
        binding.rename.setOnClickListener(listener);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            // The background is applied only when the fragment is shown as a dialog with a window.
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

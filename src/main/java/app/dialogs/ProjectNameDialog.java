/*
 * Asks for a project name in a dialog with an edit field and OK and cancel buttons. onCreateView
 * builds the binding from the inflated views or throws, naming the first missing one.
 * onViewCreated wires one click handler to both buttons, adds a watcher that clears the field's
 * error once text is typed, and then fills the field from initialName. OK with empty text sets an
 * error and keeps the dialog open; otherwise it dismisses and passes the text to onConfirm.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.layouts.ProjectNameBinding;

import com.pellania.lannotra.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ProjectNameDialog extends AppCompatDialogFragment {

    public ProjectNameBinding binding;

    /**
     * Receives the field text exactly as typed, with no trimming, so a name of three spaces has
     * length 3 and is passed on.
     */
    public Function1<? super String, Unit> onConfirm;

    /**
     * Read once, in onViewCreated; a value set after that does not change the field.
     */
    public String initialName;

    public ProjectNameDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.diag_project_name, container, false);
        // As each lookup succeeds, id moves to the next one, so the exception names the first view
        // not found; a layout missing only title throws with R.id.title.
        int id = R.id.cancel;
        ImageButton cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            // The root is cast to ConstraintLayout and passed twice, as the root and as
            // mainLayout.
            ConstraintLayout root = (ConstraintLayout) view;
            id = R.id.ok;
            ImageButton ok = view.findViewById(R.id.ok);
            if (ok != null) {
                id = R.id.title;
                EditText title = view.findViewById(R.id.title);
                if (title != null) {
                    binding = new ProjectNameBinding(root, cancel, root, ok, title);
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
        Intrinsics.checkNotNullParameter(view,"view");
        // One handler serves both buttons and dispatches on the view id. It reads binding at click
        // time, so clicks must arrive before onDestroyView clears it.
        Function1<View, Unit> clickListener = new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                switch (view.getId()) {
                    case R.id.ok:
                        EditText title = binding.title;
                        Intrinsics.checkNotNullExpressionValue(title, "binding.title");
                        String name = title.getText().toString();
                        // An empty field shows the empty_name message and leaves the dialog open;
                        // onConfirm is not called.
                        if (name.length() == 0) {
                            EditText title1 = binding.title;
                            Intrinsics.checkNotNullExpressionValue(title1, "binding.title");
                            title1.setError(getResources().getString(R.string.empty_name));
                        }else {
                            // dismiss runs before onConfirm and runs even when onConfirm is null.
                            dismiss();
                            Function1<? super String, Unit> callback = onConfirm;
                            if (callback != null) {
                                callback.invoke(name);
                            }
                        }
                        break;
                    case R.id.cancel:
                        dismiss();
                        break;
                }
                return Unit.INSTANCE;
            }
        };
        // Each button gets its own ProjectNameClickListener wrapper, but both wrap the same
        // handler, which picks its branch from the clicked view's id.
        binding.cancel.setOnClickListener(new ProjectNameClickListener(clickListener));
        binding.ok.setOnClickListener(new ProjectNameClickListener(clickListener));
        // The watcher is added before setText below, so filling in initialName also passes through
        // onTextChanged.
        binding.title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The error is only cleared here, never set: deleting all text leaves the field
                // without an error until OK is pressed again.
                if (s != null && s.length() > 0) {
                    binding.title.setError(null);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        // An initialName left null gives an empty field, since TextView shows null text as empty.
        binding.title.setText(initialName);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

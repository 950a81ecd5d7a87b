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

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bindings.ProjectNameBinding;

import com.pellania.lannotra.R;

import l.b.c.r;
import m.e;
import m.j.a.b;
import m.j.b.d_2;

/**
 * Asks for a project name and passes a non-empty one to onConfirm. The field starts with
 * initialName.
 */
public final class ProjectNameDialog extends r {

    public ProjectNameBinding binding;

    public m.j.a.b<? super String, m.e> onConfirm;

    public String initialName;

    public ProjectNameDialog() {
    }

    /**
     * Requires cancel, ok and title in diag_project_name. id tracks the current lookup so the
     * exception names the missing view. The ConstraintLayout root is passed as both root and
     * mainLayout.
     */
    @Override
    public View O(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        d_2.e(inflater, "inflater");
        View view = inflater.inflate(R.layout.diag_project_name, container, false);
        int id = R.id.cancel;
        ImageButton cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            ConstraintLayout root = (ConstraintLayout) view;
            id = R.id.ok;
            ImageButton ok = view.findViewById(R.id.ok);
            if (ok != null) {
                id = R.id.title;
                EditText title = view.findViewById(R.id.title);
                if (title != null) {
                    binding = new ProjectNameBinding(root, cancel, root, ok, title);
                    d_2.c(binding);
                    ConstraintLayout mainLayout = binding.mainLayout;
                    d_2.d(mainLayout, "binding.mainLayout");
                    return mainLayout;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    @Override
    public void Q() {
        super.Q();
        binding = null;
    }

    @Override
    public void e0(View view, Bundle savedInstanceState) {
        d_2.e(view,"view");
        // One handler serves both buttons and dispatches on the view id. It reads binding at click
        // time, so clicks must arrive before Q clears it.
        b<View, e> clickListener = new b<View, e>() {
            @Override
            public e f(View view) {
                d_2.e(view, "it");
                switch (view.getId()) {
                    case R.id.ok:
                        EditText title = binding.title;
                        d_2.d(title, "binding.title");
                        String name = title.getText().toString();
                        // Only the length is checked, so a name made only of spaces is accepted.
                        // An empty name shows an error and leaves the dialog as it is.
                        if (name.length() == 0) {
                            EditText title1 = binding.title;
                            d_2.d(title1, "binding.title");
                            title1.setError(v().getString(R.string.empty_name));
                        }else {
                            // w0 runs before onConfirm and runs even when onConfirm is null.
                            w0(false, false);
                            b<? super String, e> fun = onConfirm;
                            if (fun != null) {
                                e result = fun.f(name);
                            }
                        }
                        break;
                    case R.id.cancel:
                        w0(false, false);
                        break;
                }
                return e.a;
            }
        };
        binding.cancel.setOnClickListener(new FunctionClickListener3(clickListener));
        binding.ok.setOnClickListener(new FunctionClickListener3(clickListener));
        binding.title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Any non-empty text clears an error shown earlier.
                if (s != null && s.length() > 0) {
                    binding.title.setError(null);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });
        // The field is filled after the watcher is added, so this text also goes through
        // onTextChanged.
        binding.title.setText(initialName);
        Dialog dialog = l0;
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

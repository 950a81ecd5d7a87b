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

import androidx.constraintlayout.widget.ConstraintLayout;

import app.bindings.RenameItemBinding;

import com.pellania.lannotra.R;

import l.b.c.r;
import m.e;
import m.j.a.b;
import m.j.b.d_2;

/**
 * Asks for a new name for an item, starting from currentName. currentName defaults to empty and is
 * overwritten on every rename click.
 */
public final class RenameItemDialog extends r {
    public RenameItemBinding binding;
    public String currentName = "";
    public b<? super String,e> onRename;

    public RenameItemDialog() {
    }

    @Override
    public View O(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        d_2.e(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.diag_rename_item, viewGroup, false);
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
                    binding = new RenameItemBinding(root, cancel, root, rename, title);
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
        // The click listener uses binding without a null check, so it must not fire after this.
        binding = null;
    }

    @Override
    public void e0(View view, Bundle savedInstanceState) {
        d_2.e(view, "view");
        RenameItemBinding binding1 = binding;
        d_2.c(binding1);
        binding1.title.setText(currentName);
        final OnClickListener listener = new OnClickListener() {
            @Override
            public final void onClick(View v) {
                d_2.e(v, "view1");
                switch (v.getId()) {
                    case R.id.cancel:
                        w0(false, false);
                        break;
                    case R.id.rename:
                        EditText title = binding.title;
                        d_2.d(title, "binding.title");
                        // currentName is stored before validation, so it keeps an empty value
                        // after a rejected attempt.
                        currentName = title.getText().toString();
                        if (currentName.length() == 0) {
                            EditText title1 = binding.title;
                            d_2.d(title1, "binding.title");
                            title1.setError(z(R.string.empty_field));
                        }else {
                            // onRename runs before w0. When onRename is null, w0 is never called
                            // and the rename button leaves the dialog open.
                            b<? super String, e> fun = onRename;
                            if (fun != null) {
                                e result = fun.f(currentName);
                                w0(false, false);
                            }
                        }
                        break;
                }
            }
        };
        binding.cancel.setOnClickListener(listener);
        binding.rename.setOnClickListener(listener);
        final Dialog dialog = l0;
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

/*
 * Collects a title, an export width and height, and a format index, checks them when OK is
 * pressed, and passes them to onExport. Callers set defaultTitle, initialWidth, initialHeight and
 * formatIndex before the view exists, and onViewCreated copies them into the fields before it
 * attaches the watchers. While ratioLocked is true, editing one dimension rewrites the other from
 * aspectRatio. The keep-ratio button toggles the lock, swaps its icon and recomputes one
 * dimension. The click handler and the watchers share these fields and read binding directly.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.pellania.lannotra.R;

import app.bezier.VectorPath;
import app.layouts.ExportDialogBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

public final class ExportDialogFragment extends AppCompatDialogFragment {
    public ExportDialogBinding binding;
    /**
     * Receives the title, width, height and formatIndex, in that order, after the dialog is
     * dismissed; when it is null, OK only dismisses.
     */
    public Function4<? super String, ? super Integer, ? super Integer, ? super Integer, Unit> onExport;
    public String defaultTitle;
    /**
     * The spinner listener keeps this at 0 or 1, and onViewCreated selects it in the spinner on
     * start.
     */
    public int formatIndex;
    public int initialWidth;
    public int initialHeight;
    /**
     * Starts true, so the width and height fields are linked from the first edit.
     */
    public boolean ratioLocked;
    /**
     * Width divided by height. It starts at 1 and is replaced from the VectorPath canvas size in
     * onViewCreated.
     */
    public float aspectRatio;

    public ExportDialogFragment() {
        // With no caller value the title field opens empty, and OK is refused until a title is
        // typed.
        this.defaultTitle = "";
        this.ratioLocked = true;
        this.aspectRatio = 1F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diag_export, container, false);
        // id tracks the lookup in progress, so the exception below names whichever required view
        // is missing.
        int id = R.id.cancel;
        ImageButton cancel = (ImageButton) root.findViewById(R.id.cancel);
        if (cancel != null) {
            id = R.id.height;
            EditText height = (EditText) root.findViewById(R.id.height);
            if (height != null) {
                id = R.id.keep_ratio;
                ImageButton keepRatio = (ImageButton) root.findViewById(R.id.keep_ratio);
                if (keepRatio != null) {
                    ConstraintLayout layout = (ConstraintLayout) root;
                    id = R.id.ok;
                    ImageButton ok = (ImageButton) root.findViewById(R.id.ok);
                    if (ok != null) {
                        id = R.id.png_jpg_spinner;
                        Spinner spinner = (Spinner) root.findViewById(R.id.png_jpg_spinner);
                        if (spinner != null) {
                            id = R.id.title;
                            EditText title = (EditText) root.findViewById(R.id.title);
                            if (title != null) {
                                id = R.id.width;
                                EditText width = (EditText) root.findViewById(R.id.width);
                                if (width != null) {
                                    binding = new ExportDialogBinding(layout, cancel, height, keepRatio,
                                            layout, ok, spinner, title, width);
                                    return binding.mainLayout;
                                }
                            }
                        }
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
        // The click handlers and watchers from onViewCreated read binding without a null check, so they must
        // not run after it is cleared.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Shared by ok, cancel and keep_ratio, and branches on the clicked id.
        Function1<View, Unit> onClick = clicked -> {
            int id = clicked.getId();
            if (id != R.id.cancel) {
                if (id != R.id.keep_ratio) {
                    if (id == R.id.ok) {
                        String title = binding.title.getText().toString();
                        // The checks run in this order: empty title, empty width, empty height,
                        // then parsing. The first failure sets an error on that field and leaves
                        // the dialog open.
                        if (title.length() == 0) {
                            binding.title.setError(getResources().getString(R.string.empty_name));
                        } else {
                            String width = binding.width.getText().toString();
                            String height = binding.height.getText().toString();
                            if (width.length() == 0) {
                                binding.width.setError(getResources().getString(R.string.invalid_number));
                            } else if (height.length() == 0) {
                                binding.height.setError(getResources().getString(R.string.invalid_number));
                            } else {
                                // Text that is no int (such as a value past its range) marks the
                                // field being read.
                                int widthValue;
                                int heightValue;
                                // For example, width "abc" leaves field on width, while width
                                // "100" with height "99999999999" moves field to height before the
                                // second parse throws.
                                EditText field = binding.width;
                                try {
                                    widthValue = Integer.parseInt(width);
                                    field = binding.height;
                                    heightValue = Integer.parseInt(height);
                                } catch (NumberFormatException e) {
                                    field.setError(getResources().getString(R.string.invalid_number));
                                    return Unit.INSTANCE;
                                }
                                // dismiss is called before onExport, as in the cancel branch.
                                dismiss();
                                Function4<? super String, ? super Integer, ? super Integer, ? super Integer, Unit> callback = onExport;
                                if (callback != null) {
                                    callback.invoke(title, widthValue, heightValue,
                                            formatIndex);
                                }
                            }
                        }
                    }
                } else {
                    // Toggling also swaps the icon: the unchained icon once unlocked and the
                    // chained one once locked.
                    if (ratioLocked) {
                        ratioLocked = false;
                        ImageButton keepRatio = binding.keepRatio;
                        Activity activity = requireActivity();
                        Resources resources = activity.getResources();
                        Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_unchain_24dp, null);
                        keepRatio.setImageDrawable(drawable);
                    } else {
                        ratioLocked = true;
                        ImageButton keepRatio = binding.keepRatio;
                        Activity activity = requireActivity();
                        Resources resources = activity.getResources();
                        Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_chain_24dp, null);
                        keepRatio.setImageDrawable(drawable);
                    }
                    // While width has focus, the height watcher skips writing back into width when
                    // the height text is set below.
                    binding.width.requestFocus();
                    // Recompute the other dimension from whichever one is filled in
                    if (binding.width.getText().toString().length() > 0) {
                        // With aspectRatio 1.5, width 300 gives height 200. The cast truncates, so
                        // 301 also gives 200, and a width past the int range gives the largest
                        // int. This runs on both lock and unlock.
                        int newHeight = (int) (Float.parseFloat(binding.width.getText().toString()) / aspectRatio);
                        binding.height.setText(String.valueOf(newHeight));
                    } else if (binding.height.getText().toString().length() > 0) {
                        // For example, height 201 with aspectRatio 1.5 gives 301.5, which the cast
                        // truncates to width 301.
                        int newWidth = (int) (Float.parseFloat(binding.height.getText().toString()) * aspectRatio);
                        binding.width.setText(String.valueOf(newWidth));
                    }
                }
            } else {
                // Cancel only dismisses; onExport is not called.
                dismiss();
            }
            return Unit.INSTANCE;
        };
        binding.ok.setOnClickListener(new ExportDialogClickListener(onClick));
        binding.cancel.setOnClickListener(new ExportDialogClickListener(onClick));
        binding.keepRatio.setOnClickListener(new ExportDialogClickListener(onClick));
        // Selects the stored format before the listener below is attached.
        binding.pngJpgSpinner.setSelection(formatIndex);
        binding.title.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing any text clears the empty-name error set by OK; emptying the field leaves
                // any error in place.
                if (s != null && s.length() > 0) {
                    EditText editText = ExportDialogFragment.this.binding.title;
                    editText.setError(null);
                }
            }
        });
        Spinner spinner = binding.pngJpgSpinner;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // White is applied to the view showing the current selection.
                TextView tv = (TextView) (parent != null ? parent.getChildAt(0) : null);
                if (tv != null) {
                    tv.setTextColor(Color.WHITE);
                }
                ExportDialogFragment fragment = ExportDialogFragment.this;
                Spinner spinner = fragment.binding.pngJpgSpinner;
                // Position 0 stays 0 and every other position becomes 1.
                fragment.formatIndex = spinner.getSelectedItemPosition() != 0 ? 1 : 0;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The fields are filled before the width and height watchers are added, so initialWidth
        // and initialHeight appear as given even when they do not match aspectRatio.
        binding.title.setText(defaultTitle);
        binding.width.setText(String.valueOf(initialWidth));
        binding.height.setText(String.valueOf(initialHeight));
        // Read after the fields are filled and before the watchers that divide or multiply by it
        // on each edit.
        aspectRatio = VectorPath.canvasWidth / VectorPath.canvasHeight;
        // While the ratio is locked, editing the width updates the height
        binding.width.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Integer.parseInt rejects empty text, decimals and values past the int range, and
                // such text clears height instead. For example, with aspectRatio 2, width 300 sets
                // height 150 and width 301 sets height 150.
                if (ratioLocked) {
                    try {
                        float value = Integer.parseInt(String.valueOf(s));
                        int newHeight = (int) (value / ExportDialogFragment.this.aspectRatio);
                        // The focus check breaks the loop: typing in width sets height, which
                        // fires the height watcher, and that watcher skips writing width because
                        // width has focus.
                        if (!ExportDialogFragment.this.binding.height.hasFocus()) {
                            ExportDialogFragment.this.binding.height.setText(String.valueOf(newHeight));
                        }
                    } catch (Exception e) {
                        if (!ExportDialogFragment.this.binding.height.hasFocus()) {
                            ExportDialogFragment.this.binding.height.setText("");
                        }
                    }
                }
            }
        });
        // While the ratio is locked, editing the height updates the width
        binding.height.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (ratioLocked) {
                    try {
                        // With aspectRatio 2, height 150 sets width 300; text that is not an int
                        // clears width unless width has focus.
                        float value = Integer.parseInt(String.valueOf(s));
                        int newWidth = (int) (value * ExportDialogFragment.this.aspectRatio);
                        if (!ExportDialogFragment.this.binding.width.hasFocus()) {
                            ExportDialogFragment.this.binding.width.setText(String.valueOf(newWidth));
                        }
                    } catch (Exception e) {
                        if (!ExportDialogFragment.this.binding.width.hasFocus()) {
                            ExportDialogFragment.this.binding.width.setText("");
                        }
                    }
                }
            }
        });
        // Skipped when getDialog() or its window is null.
        Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }
    }
}

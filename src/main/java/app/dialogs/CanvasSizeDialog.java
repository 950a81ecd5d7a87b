/*
 * Asks for a canvas width and height in a dialog fragment and reports them through onSizeConfirmed
 * once both parse as positive numbers. onCreateView inflates diag_canvas_size and keeps its views
 * in binding. onViewCreated fills the two fields from canvasWidth and canvasHeight, shows the
 * same-as-background checkbox only when sameAsBgImage is true, and wires OK and cancel to one
 * shared click handler. That handler validates in a fixed order (width empty, height empty, parse,
 * positivity) and marks the first failing field with an error. On success it dismisses the dialog
 * and invokes the callback.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.layouts.PathsSizeDialogBinding;
import com.pellania.lannotra.R;
import app.util.AppUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CanvasSizeDialog extends AppCompatDialogFragment {
    /**
     * Called with the width, the height and the constant 0 as its third argument. If it is null, a
     * valid OK only dismisses the dialog.
     */
    public Function3<? super Float, ? super Float, ? super Integer, Unit> onSizeConfirmed;
    /**
     * Read only in onViewCreated, so it must be set before the view is created to control whether
     * the checkbox shows.
     */
    public boolean sameAsBgImage;
    public Integer savedWidth;
    public Integer savedHeight;
    public PathsSizeDialogBinding binding;
    /**
     * Seed the two text fields, so a caller can set them before the dialog is shown. The OK
     * handler overwrites them on each parse, so they keep the last entered values even when
     * validation fails.
     */
    public float canvasWidth = 24.0F;
    public float canvasHeight = 24.0F;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View root = inflater.inflate(R.layout.diag_canvas_size, container, false);
        // id tracks the view being looked up, so the error below names the first one missing.
        int id = R.id.cancel;
        ImageButton cancel = root.findViewById(id);
        if (cancel != null) {
            id = R.id.height;
            EditText height = root.findViewById(id);
            if (height != null) {
                id = R.id.height_unit;
                TextView heightUnit = root.findViewById(id);
                if (heightUnit != null) {
                    // The cast happens before ok, same_as_bg_img_chk, width and width_unit are
                    // looked up. A root that is not a ConstraintLayout therefore throws
                    // ClassCastException instead of the missing-view message.
                    ConstraintLayout rootView = (ConstraintLayout)root;
                    id = R.id.ok;
                    ImageButton ok = root.findViewById(id);
                    if (ok != null) {
                        id = R.id.same_as_bg_img_chk;
                        CheckBox sameAsBgChk = root.findViewById(id);
                        if (sameAsBgChk != null) {
                            id = R.id.width;
                            EditText width = root.findViewById(id);
                            if (width != null) {
                                id = R.id.width_unit;
                                TextView widthUnit = root.findViewById(id);
                                if (widthUnit != null) {
                                    PathsSizeDialogBinding binding_ = new PathsSizeDialogBinding(rootView, cancel, height, heightUnit, rootView, ok, sameAsBgChk, width, widthUnit);

                                    this.binding = binding_;
                                    Intrinsics.checkNotNull(binding_);
                                    ConstraintLayout mainLayout = binding.mainLayout;
                                    Intrinsics.checkNotNullExpressionValue(mainLayout, "binding.mainLayout");
                                    return mainLayout;
                                }
                            }
                        }
                    }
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
        // binding is non-null only between onCreateView and onDestroyView. Click handlers that run after this fail the
        // null checks.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // A single handler instance is shared by OK and cancel and branches on the clicked view's
        // id.
        CanvasClickHandler canvasClickHandler = new CanvasClickHandler();

        PathsSizeDialogBinding binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.ok.setOnClickListener(new FunctionClickListener(canvasClickHandler));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.cancel.setOnClickListener(new FunctionClickListener(canvasClickHandler));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        // The fields show the current canvasWidth and canvasHeight, which are 24 unless a caller
        // changed them.
        binding_.width.setText(AppUtils.formatNumber(this.canvasWidth, 0));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        binding_.height.setText(AppUtils.formatNumber(this.canvasHeight, 0));

        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        // Focus is requested on the root layout rather than on either text field.
        binding_.mainLayout.requestFocus();
        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        CheckBox sameAsBgChk = binding.sameAsBgImgChk;
        Intrinsics.checkNotNullExpressionValue(sameAsBgChk, "binding.sameAsBgImgChk");

        // Visibility follows sameAsBgImage, and the checkbox starts unchecked each time the view
        // is created, whatever its earlier state.
        AppUtils.setVisible(sameAsBgChk, this.sameAsBgImage);
        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        sameAsBgChk = binding.sameAsBgImgChk;
        Intrinsics.checkNotNullExpressionValue(sameAsBgChk, "binding.sameAsBgImgChk");

        sameAsBgChk.setChecked(false);
        binding_ = this.binding;
        Intrinsics.checkNotNull(binding_);
        // The checkbox's clicks go to CheckedFillListener, which is given this dialog.
        binding_.sameAsBgImgChk.setOnClickListener(new CheckedFillListener(this));

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.selector_diag_bg);
            }
        }

    }

    // Handles cancel, or validates the entered size and reports it
    private final class CanvasClickHandler extends Lambda<Unit> implements Function1<View, Unit> {
        @Override
        public Unit invoke(View it) {
            Intrinsics.checkNotNullParameter(it, "it");
            int viewId = it.getId();
            PathsSizeDialogBinding binding;
            // Any id other than cancel takes the OK path; only OK and cancel use this handler.
            if (viewId == R.id.cancel) {
                dismiss();
            } else {
                binding = CanvasSizeDialog.this.binding;
                Intrinsics.checkNotNull(binding);
                EditText field = binding.width;
                Intrinsics.checkNotNullExpressionValue(field, "binding.width");
                CharSequence widthText = field.getText();
                Intrinsics.checkNotNullExpressionValue(widthText, "binding.width.text");

                // An empty width is reported before the height is looked at, so with both fields
                // empty only width shows an error.
                if (widthText.length() == 0) {
                    binding = CanvasSizeDialog.this.binding;
                    Intrinsics.checkNotNull(binding);
                    field = binding.width;
                    Intrinsics.checkNotNullExpressionValue(field, "binding.width");
                    field.setError(CanvasSizeDialog.this.getString(R.string.empty_field));
                } else {
                    binding = CanvasSizeDialog.this.binding;
                    Intrinsics.checkNotNull(binding);
                    field = binding.height;
                    Intrinsics.checkNotNullExpressionValue(field, "binding.height");
                    CharSequence heightText = field.getText();
                    Intrinsics.checkNotNullExpressionValue(heightText, "binding.height.text");

                    if (heightText.length() == 0) {
                        binding = CanvasSizeDialog.this.binding;
                        Intrinsics.checkNotNull(binding);
                        field = binding.height;
                        Intrinsics.checkNotNullExpressionValue(field, "binding.height");
                        field.setError(CanvasSizeDialog.this.getString(R.string.empty_field));
                    } else {
                        binding = CanvasSizeDialog.this.binding;
                        Intrinsics.checkNotNull(binding);
                        field = binding.width;
                        Intrinsics.checkNotNullExpressionValue(field, "binding.width");
                        // Both values are stored before the positivity check, so a rejected entry
                        // still replaces canvasWidth and canvasHeight.
                        // Text that is no number (such as a lone ".") marks the field being read.
                        try {
                            CanvasSizeDialog.this.canvasWidth = Float.parseFloat(field.getText().toString());
                            binding = CanvasSizeDialog.this.binding;
                            Intrinsics.checkNotNull(binding);
                            field = binding.height;
                            Intrinsics.checkNotNullExpressionValue(field, "binding.height");
                            CanvasSizeDialog.this.canvasHeight = Float.parseFloat(field.getText().toString());
                        } catch (NumberFormatException e) {
                            field.setError(CanvasSizeDialog.this.getString(R.string.invalid_number));
                            return Unit.INSTANCE;
                        }
                        // dismiss runs before the callback, which receives the stored floats and
                        // 0.
                        if (CanvasSizeDialog.this.canvasWidth > 0 && CanvasSizeDialog.this.canvasHeight > 0) {
                            dismiss();
                            Function3<? super Float, ? super Float, ? super Integer, Unit> call = CanvasSizeDialog.this.onSizeConfirmed;
                            if (call != null) {
                                call.invoke(
                                        CanvasSizeDialog.this.canvasWidth,
                                        CanvasSizeDialog.this.canvasHeight, 0);
                            }
                        } else if (CanvasSizeDialog.this.canvasWidth <= 0) {
                            binding = CanvasSizeDialog.this.binding;
                            Intrinsics.checkNotNull(binding);
                            field = binding.width;
                            Intrinsics.checkNotNullExpressionValue(field, "binding.width");
                            field.setError(CanvasSizeDialog.this.getString(R.string.must_gt_zero));
                        } else {
                            binding = CanvasSizeDialog.this.binding;
                            Intrinsics.checkNotNull(binding);
                            field = binding.height;
                            Intrinsics.checkNotNullExpressionValue(field, "binding.height");
                            field.setError(CanvasSizeDialog.this.getString(R.string.must_gt_zero));
                        }
                    }
                }
            }

            return Unit.INSTANCE;
        }

        CanvasClickHandler() {
            // 1 is the function arity, matching the single View argument.
            super(1);
        }
    }
}

/*
 * Applies one picked color to a path according to mode: 0 sets the stroke color, 1 the fill color,
 * 5 the color of an image path, and any other mode the background box and the current project's
 * background. When pickedGradient is set, the mode is bypassed and the color replaces the selected
 * stop of the stroke or fill gradient instead.
 */
package app.ui.actions;

import app.bezier.ImagePath;
import app.bezier.VectorPath;
import app.cutter.view.Gradient;
import app.layouts.MainBinding;
import app.project.db.ProjectEntity;
import com.pellania.lannotra.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ApplyValueToItemFunction extends Lambda<Unit> implements Function1<VectorPath, Unit> {
    public final MainFragment fragment;
    public final int mode;
    public final int value;
    public final boolean pickedGradient;

    public ApplyValueToItemFunction(MainFragment fragment, int mode, int value, boolean pickedGradient) {
        super(1);
        this.fragment = fragment;
        this.mode = mode;
        this.value = value;
        this.pickedGradient = pickedGradient;
    }

    @Override
    public final Unit invoke(VectorPath vectorPath) {
        Gradient strokeGradient;
        int color;
        Intrinsics.checkNotNullParameter(vectorPath, "it");
        // A flipped path receiving a fill (mode 1) gets color 0 instead of the value; because
        // color is chosen first, this also holds in the gradient branch below.
        if (!vectorPath.flipped || this.mode != 1) {
            color = this.value;
        } else {
            color = 0;
        }
        if (this.pickedGradient) {
            int selectedItem = this.fragment.getGradientAdapter().selectedIndex;
            // The foreground toggle picks the stroke gradient, otherwise the fill gradient;
            // whichever is picked must be non-null or the check throws.
            if (this.fragment.getMainActivity().isForegroundSelected) {
                strokeGradient = vectorPath.strokeGradient;
            } else {
                strokeGradient = vectorPath.fillGradient;
            }
            Intrinsics.checkNotNull(strokeGradient);
            Gradient gradient = strokeGradient;
            int[] colors = gradient.colors;
            // A selected stop index at or past the color count is ignored, but the shader is still
            // rebuilt.
            if (selectedItem < colors.length) {
                colors[selectedItem] = color;
            }
            gradient.updateShader();
        } else {
            int currentMode = this.mode;
            if (currentMode != 0) {
                if (currentMode != 1) {
                    if (currentMode != 5) {
                        // This branch ignores vectorPath: the background box takes the color, and
                        // so does the stored bgColor when a project is open.
                        this.fragment.getMainActivity().getBgBox().fillColor = color;
                        ProjectEntity currentProject = this.fragment.getMainActivity().currentProject;
                        if (currentProject != null) {
                            currentProject.bgColor = color;
                        }
                    } else if (vectorPath instanceof ImagePath) {
                        MainBinding binding = this.fragment.binding;
                        Intrinsics.checkNotNull(binding);
                        // The image alpha is updated only when the picker's purpose is also 5; for
                        // example, alpha 0x80 = 128 gives 128 / 255 × 40 ≈ 20.08, which rounds to
                        // 20.
                        if (binding.colorPicker.getPurpose() == 5) {
                            // alpha channel mapped onto a 0..40 range
                            this.fragment.setImageAlpha((int) ((float) Math.rint((color >> 24 & 0xff) / 255.0F * 40)));
                        }
                        ImagePath imagePath = (ImagePath) vectorPath;
                        // OR-ing with -16777216 (0xFF000000) sets the alpha byte to 0xff, so the
                        // stored image color is fully opaque.
                        imagePath.color = color | -16777216;
                        MainBinding binding2 = this.fragment.binding;
                        Intrinsics.checkNotNull(binding2);
                        // Gray mode is copied from the picker into flipped before the image is
                        // rendered again.
                        imagePath.flipped = binding2.colorPicker.getGrayMode();
                        this.fragment.getMainActivity().renderImage(imagePath);
                    }
                } else {
                    vectorPath.fillColor = color;
                }
            } else {
                vectorPath.strokeColor = color;
            }
        }
        return Unit.INSTANCE;
    }
}

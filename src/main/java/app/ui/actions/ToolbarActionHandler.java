/*
 * Handles a toolbar tap by view id for the main screen's background. The clear button removes the
 * background gradient, colour and photo and shows the add-image button again. The color button
 * either applies a pick from an already open picker or closes helper mode and starts a new pick.
 * Any other id starts picking a background image. The clear and color branches end with
 * updateActionStates; the image branch leaves that to pickBackgroundImage's own flow.
 */
package app.ui.actions;

import app.media.Photo;
import app.util.AppUtils;
import app.layouts.MainBinding;
import app.cutter.view.GradientPointsAdapter;
import app.project.db.ProjectEntity;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.vac.RenderView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ToolbarActionHandler extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final MainFragment fragment;

    public ToolbarActionHandler(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public Unit invoke(Integer viewId) {
        int id = viewId.intValue();
        if (id == R.id.clear) {
            // The project is marked dirty only when there was something to clear, so clearing an
            // already empty background does not count as a change.
            if (this.fragment.getMainActivity().getBgBox().fillGradient != null || this.fragment.getMainActivity().getBgBox().fillColor != 0 || this.fragment.getMainActivity().backgroundImage != null) {
                this.fragment.getMainActivity().markDirty(true);
            }
            MainBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.renderView.closeHelperMode();
            this.fragment.getMainActivity().getBgBox().fillGradient = null;
            binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            RenderView renderView = binding.renderView;
            // Drop the background photo and the background colour
            MainActivity activity = renderView.mainActivity;
            Photo photo = activity.backgroundImage;
            if (photo != null) {
                // The image's copy in images/ is deleted through the Photo read above, before the bitmap
                // is recycled.
                activity.deleteTempImage(photo.path);
                // The main bitmap is recycled only when a background photo existed.
                renderView.mainActivity.recycleMainBitmap();
            }
            // The colour is reset whether or not a photo was present.
            renderView.mainActivity.getBgBox().fillColor = 0;
            ProjectEntity project = renderView.mainActivity.currentProject;
            if (project != null) {
                // The project's background colour is cleared too.
                project.bgColor = 0;
            }
            renderView.invalidate();
            binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            // With the background gone, the add-image button is shown again so a new photo can be
            // added.
            AppUtils.show(binding.fabAddImage);
            this.fragment.updateActionStates();
        } else if (id != R.id.color) {
            this.fragment.pickBackgroundImage();
        } else {
            MainBinding binding = this.fragment.binding;
            Intrinsics.checkNotNull(binding);
            // When the picker is already active with purpose 2, the pick goes to the gradient
            // point currently selected in the adapter; otherwise the branch below starts the same
            // purpose at index 0.
            if (binding.colorPicker.getActive() && binding.colorPicker.getPurpose() == 2) {
                GradientPointsAdapter gradientAdapter = this.fragment.getGradientAdapter();
                binding = this.fragment.binding;
                Intrinsics.checkNotNull(binding);
                this.fragment.applyColorPick(binding.colorPicker.getPurpose(), gradientAdapter.selectedIndex);
            } else {
                binding = this.fragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.renderView.closeHelperMode();
                binding = this.fragment.binding;
                Intrinsics.checkNotNull(binding);
                // A transform in progress is reset before the colour pick starts.
                if (binding.renderView.getPathTransformer().isTransforming) {
                    this.fragment.resetCanvas();
                }
                // Index 0 is passed here rather than the adapter's selected index.
                this.fragment.applyColorPick(2, 0);
            }
            this.fragment.updateActionStates();
        }
        return Unit.INSTANCE;
    }
}

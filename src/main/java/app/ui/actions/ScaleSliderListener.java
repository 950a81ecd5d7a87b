package app.ui.actions;

import app.bezier.VectorPath;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Sets relative stroke width from the ruler on the selected path or, when nothing is selected, on
 * the root path of each listed item.
 */
public final class ScaleSliderListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;

    public final Ref.ObjectRef selection;

    public final List items;

    public ScaleSliderListener(MainFragment mainFragment, int i, Ref.ObjectRef objectRef, List list, boolean z) {
        this.fragment = mainFragment;
        this.selection = objectRef;
        this.items = list;
    }

    @Override
    public void onValueChanged(int i) {
        VectorPath preview;
        // The ruler works in thousandths, so 250 gives 0.25.
        float f = ((float) i) / ((float) 1000);
        VectorPath selected = (VectorPath) this.selection.element;
        if (selected != null) {
            selected.relativeStrokeWidth = f;
            preview = selected.preview;
            if (preview != null) {
                preview.relativeStrokeWidth = f;
            }
            // An anchored path always ends at 0, while its preview keeps the ruler value set just
            // above.
            if (selected.anchored) {
                selected.relativeStrokeWidth = 0.0F;
            }
        } else if (this.items.size() > 0) {
            for (VectorPath item : (List<VectorPath>) this.items) {
                VectorPath rootPath = this.fragment.getRootPath(item);
                rootPath.relativeStrokeWidth = f;
                preview = rootPath.preview;
                if (preview != null) {
                    preview.relativeStrokeWidth = f;
                }
                // Same rule per item: the anchored root path is reset after its preview was
                // updated.
                if (rootPath.anchored) {
                    rootPath.relativeStrokeWidth = 0.0F;
                }
            }
        }
        // Marks the document changed and redraws even when no path was updated.
        fragment.getMainActivity().markDirty(true);
        MainBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }
}

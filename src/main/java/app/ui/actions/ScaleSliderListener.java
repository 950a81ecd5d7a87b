/*
 * Turns a ruler value into a relative stroke width. It writes the width to the selected path or,
 * with no selection, to the root path of every listed item, and copies it to existing previews.
 * Anchored paths are then reset to width 0 while their previews keep the new width. Each change
 * marks the document dirty and redraws.
 */
package app.ui.actions;

import app.bezier.VectorPath;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ScaleSliderListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;

    public final Ref.ObjectRef selection;

    public final List items;

    public ScaleSliderListener(MainFragment fragment, int value, Ref.ObjectRef selection, List items, boolean z) {
        this.fragment = fragment;
        this.selection = selection;
        this.items = items;
    }

    @Override
    public void onValueChanged(int value) {
        VectorPath preview;
        // The ruler works in thousandths: 250 gives a width of 0.25.
        float width = value / 1000f;
        VectorPath selected = (VectorPath) this.selection.element;
        if (selected != null) {
            selected.relativeStrokeWidth = width;
            preview = selected.preview;
            if (preview != null) {
                preview.relativeStrokeWidth = width;
            }
            // The reset runs after the preview was set, so only the path itself ends at 0.
            if (selected.anchored) {
                selected.relativeStrokeWidth = 0.0F;
            }
        } else if (this.items.size() > 0) {
            for (VectorPath item : (List<VectorPath>) this.items) {
                VectorPath rootPath = this.fragment.getRootPath(item);
                rootPath.relativeStrokeWidth = width;
                preview = rootPath.preview;
                if (preview != null) {
                    preview.relativeStrokeWidth = width;
                }
                if (rootPath.anchored) {
                    rootPath.relativeStrokeWidth = 0.0F;
                }
            }
        }
        fragment.getMainActivity().markDirty(true);
        MainBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }
}

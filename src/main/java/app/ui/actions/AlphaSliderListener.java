/*
 * Turns a ruler percentage into an opacity. It writes that opacity to the single selected path or,
 * when nothing is selected, to the root path of every listed item, and copies it to each preview
 * that exists. Every change marks the document dirty and redraws the render view, whether or not
 * anything was selected.
 */
package app.ui.actions;

import app.bezier.VectorPath;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;
import com.pellania.lannotra.views.Ruler;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class AlphaSliderListener implements Ruler.OnValueChangeListener {
    public final MainFragment fragment;

    public final Ref.ObjectRef selection;

    public final List items;

    public AlphaSliderListener(MainFragment fragment, Ref.ObjectRef selection, List items) {
        this.fragment = fragment;
        this.selection = selection;
        this.items = items;
    }

    @Override
    public void onValueChanged(int value) {
        VectorPath preview;
        // Ruler value is a percentage, opacity is 0..255
        int opacity = (int) ((float) Math.rint(value / 100.0F * 255));
        VectorPath selected = (VectorPath) this.selection.element;
        if (selected != null) {
            selected.opacity = opacity;
            preview = selected.preview;
            if (preview != null) {
                preview.opacity = opacity;
            }
        } else if (this.items.size() > 0) {
            for (VectorPath item : (List<VectorPath>) this.items) {
                VectorPath rootPath = this.fragment.getRootPath(item);
                rootPath.opacity = opacity;
                preview = rootPath.preview;
                if (preview != null) {
                    preview.opacity = opacity;
                }
            }
        }
        fragment.getMainActivity().markDirty(true);
        MainBinding binding = fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }
}

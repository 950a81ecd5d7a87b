/*
 * Reacts to the gradient stop list. Adding rebuilds the active gradient's stops and colors one
 * entry longer, removing deletes the selected stop, and selecting shows that stop's color. Both
 * edit paths reset the adapter's pointCount from the new color array before notifying the adapter,
 * keeping the count in step with the gradient. Each edit rebuilds the shader and invalidates the
 * render view, and removal installs a one-shot callback on the adapter that corrects the
 * selection.
 */
package app.ui.actions;

import android.graphics.Color;

import app.cutter.view.Gradient;
import app.cutter.view.GradientPointsAdapter;
import app.layouts.MainBinding;
import com.pellania.lannotra.fragments.MainFragment;

import java.util.ArrayList;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class GradientStopListener implements GradientPointsAdapter.GradientPointsListener {
    public final MainFragment fragment;

    public GradientStopListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onAddPoint() {
        GradientPointsAdapter gradientAdapter = this.fragment.getGradientAdapter();
        Gradient activeGradient = this.fragment.getMainActivity().getActiveGradient();
        int length = activeGradient.stops.length + 1;
        // stops are spread evenly again after adding one
        float[] newStops = new float[length];
        // Example: two stops become three at 0, 0.5 and 1; the previous positions are discarded,
        // not kept.
        for (int i = 0; i < length; i++) {
            newStops[i] = ((float) i) / ((float) (length - 1));
        }
        int[] newColors = new int[length];
        for (int i = 0; i < length; i++) {
            int[] colors = activeGradient.colors;
            // Existing colors keep their index; the one new slot at the end gets a random hue at
            // full saturation and value.
            newColors[i] = i < colors.length ? colors[i] : Color.HSVToColor(new float[]{(float) new Random().nextInt(360), 1.0f, 1.0f});
        }
        activeGradient.stops = newStops;
        activeGradient.colors = newColors;
        activeGradient.updateShader();
        int pointCount = this.fragment.getMainActivity().getActiveGradient().colors.length;
        gradientAdapter.pointCount = pointCount;
        // Reaching exactly three points arms a DeleteLastStopAction on the adapter.
        if (pointCount == 3) {
            gradientAdapter.onAddFinished = new DeleteLastStopAction(gradientAdapter);
        }
        // The new item is announced at index pointCount - 1, the last stop; with 3 points that is
        // index 2.
        gradientAdapter.notifyItemRangeInserted(pointCount - 1, 1);
        MainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }

    @Override
    public void onPointRemoving() {
        final GradientPointsAdapter gradientAdapter = this.fragment.getGradientAdapter();
        Gradient activeGradient = this.fragment.getMainActivity().getActiveGradient();
        // The same index is removed from both stops and colors below, so each color stays paired
        // with its stop.
        int selectedItem = gradientAdapter.selectedIndex;
        float[] stops = activeGradient.stops;
        Intrinsics.checkNotNullParameter(stops, "$this$toMutableList");
        ArrayList stopList = new ArrayList(stops.length);
        int i = 0;
        for (float stop : stops) {
            stopList.add(Float.valueOf(stop));
        }
        stopList.remove(selectedItem);
        int size = stopList.size();
        float[] newStops = new float[size];
        for (int index = 0; index < size; index++) {
            newStops[index] = ((Number) stopList.get(index)).floatValue();
        }
        activeGradient.stops = newStops;
        // Pinning the ends keeps the gradient spanning 0..1 when an end stop is removed: 0, 0.5, 1
        // with index 0 removed leaves 0.5, 1, which becomes 0, 1. Inner positions keep their
        // values.
        activeGradient.stops[0] = 0.0f;
        activeGradient.stops[stopList.size() - 1] = 1.0f;
        int[] colors = activeGradient.colors;
        Intrinsics.checkNotNullParameter(colors, "$this$toMutableList");
        ArrayList colorList = new ArrayList(colors.length);
        for (int color : colors) {
            colorList.add(Integer.valueOf(color));
        }
        colorList.remove(selectedItem);
        int size2 = colorList.size();
        int[] newColors = new int[size2];
        // i is the counter declared before the stop loop; it is still 0 because that loop is a
        // for-each.
        while (i < size2) {
            newColors[i] = ((Number) colorList.get(i)).intValue();
            i++;
        }
        activeGradient.colors = newColors;
        activeGradient.updateShader();
        gradientAdapter.pointCount = this.fragment.getMainActivity().getActiveGradient().colors.length;

        // keeps the selection inside the shortened list once the removal has finished
        final class ClampSelectionAction extends Lambda<Unit> implements Function0<Unit> {
            ClampSelectionAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                int selected = gradientAdapter.selectedIndex;
                int count = gradientAdapter.pointCount;
                // If the removed stop was the last one, the old index now points past the end and
                // moves to the new last index; for example, 3 points with index 2 selected leave 2
                // points and selection 1.
                if (selected >= count) {
                    selected = count - 1;
                }
                gradientAdapter.selectedIndex = selected;
                // Rebinds items from the selection through index count; with selection 1 and count
                // 2, that is indices 1 and 2.
                gradientAdapter.notifyItemRangeChanged(selected, count - selected + 1);
                GradientStopListener.this.fragment.showGradientStopColor(selected);
                // Unhooks itself, so it runs once per removal.
                gradientAdapter.onRemoveFinished = null;
                return Unit.INSTANCE;
            }
        }
        // The callback is installed before the removal is announced to the adapter.
        gradientAdapter.onRemoveFinished = new ClampSelectionAction();
        gradientAdapter.notifyItemRangeRemoved(gradientAdapter.selectedIndex, 1);
        MainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }

    @Override
    public void onPointSelected(int index) {
        // Selecting only changes the displayed color; no gradient data changes.
        this.fragment.showGradientStopColor(index);
    }
}

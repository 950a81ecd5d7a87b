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

/**
 * Keeps the active gradient's stops and colors in step with the point list as points are added,
 * removed or selected.
 */
public final class GradientStopListener implements GradientPointsAdapter.GradientPointsListener {
    public final MainFragment fragment;

    public GradientStopListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public void onAddPoint() {
        GradientPointsAdapter gradientAdapter = this.fragment.getGradientAdapter();
        Gradient activeHelper = this.fragment.getMainActivity().getActiveGradient();
        // The new array has one stop more than before.
        int length = activeHelper.stops.length + 1;
        // stops are spread evenly again after adding one
        float[] fArr = new float[length];
        for (int i = 0; i < length; i++) {
            // Example: 3 stops give 0, 0.5, 1, and 4 stops give 0, 0.333, 0.667, 1.
            fArr[i] = ((float) i) / ((float) (length - 1));
        }
        int[] iArr = new int[length];
        for (int i2 = 0; i2 < length; i2++) {
            int[] colors = activeHelper.colors;
            // Existing colors keep their index. The new last stop gets a random hue at full
            // saturation and brightness.
            iArr[i2] = i2 < colors.length ? colors[i2] : Color.HSVToColor(new float[]{(float) new Random().nextInt(360), 1.0f, 1.0f});
        }
        // Both arrays are replaced before updateShader so stops and colors have equal length.
        activeHelper.stops = fArr;
        activeHelper.colors = iArr;
        activeHelper.updateShader();
        int pointCount = this.fragment.getMainActivity().getActiveGradient().colors.length;
        gradientAdapter.pointCount = pointCount;
        // At exactly three points, a one-shot action is queued to run when the add finishes.
        if (pointCount == 3) {
            gradientAdapter.onAddFinished = new DeleteLastStopAction(gradientAdapter);
        }
        // The new point is announced at the last position.
        gradientAdapter.notifyItemRangeInserted(pointCount - 1, 1);
        MainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }

    @Override
    public void onPointRemoving() {
        final GradientPointsAdapter gradientAdapter = this.fragment.getGradientAdapter();
        Gradient activeHelper = this.fragment.getMainActivity().getActiveGradient();
        // The adapter's selected index is removed from both arrays, so it must be a valid index.
        int selectedItem = gradientAdapter.selectedIndex;
        float[] stops = activeHelper.stops;
        Intrinsics.checkNotNullParameter(stops, "$this$toMutableList");
        ArrayList arrayList = new ArrayList(stops.length);
        int i = 0;
        for (float stop : stops) {
            arrayList.add(Float.valueOf(stop));
        }
        // This removes by index, not by value, because selectedItem is an int.
        arrayList.remove(selectedItem);
        int size = arrayList.size();
        float[] fArr = new float[size];
        for (int i2 = 0; i2 < size; i2++) {
            fArr[i2] = ((Number) arrayList.get(i2)).floatValue();
        }
        activeHelper.stops = fArr;
        // The ends are forced back to 0 and 1 and inner stops keep their positions. Example: 0,
        // 0.5, 1 with the last removed becomes 0, 1.
        activeHelper.stops[0] = 0.0f;
        activeHelper.stops[arrayList.size() - 1] = 1.0f;
        int[] colors = activeHelper.colors;
        Intrinsics.checkNotNullParameter(colors, "$this$toMutableList");
        ArrayList arrayList2 = new ArrayList(colors.length);
        for (int color : colors) {
            arrayList2.add(Integer.valueOf(color));
        }
        // Removing the same index keeps colors aligned with stops.
        arrayList2.remove(selectedItem);
        int size2 = arrayList2.size();
        int[] iArr = new int[size2];
        while (i < size2) {
            iArr[i] = ((Number) arrayList2.get(i)).intValue();
            i++;
        }
        activeHelper.colors = iArr;
        activeHelper.updateShader();
        // The count is updated before the removal is announced, so the adapter reports the shorter
        // list.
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
                // Example: removing the last of 4 points leaves selected 3 and count 3, so the
                // selection moves to 2.
                if (selected >= count) {
                    selected = count - 1;
                }
                gradientAdapter.selectedIndex = selected;
                gradientAdapter.notifyItemRangeChanged(selected, count - selected + 1);
                GradientStopListener.this.fragment.showGradientStopColor(selected);
                // Clears itself so it runs only once.
                gradientAdapter.onRemoveFinished = null;
                return Unit.INSTANCE;
            }
        }
        gradientAdapter.onRemoveFinished = new ClampSelectionAction();
        // The removal is announced at the old selected index. Clamping happens later in the
        // callback.
        gradientAdapter.notifyItemRangeRemoved(gradientAdapter.selectedIndex, 1);
        MainBinding binding = this.fragment.binding;
        Intrinsics.checkNotNull(binding);
        binding.renderView.invalidate();
    }

    @Override
    public void onPointSelected(int i) {
        this.fragment.showGradientStopColor(i);
    }
}

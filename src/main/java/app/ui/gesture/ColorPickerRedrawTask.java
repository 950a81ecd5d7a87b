/*
 * Runnable that calls updateSliderPositions on the picker and then invalidates it. The order
 * matters: the redraw must see the new slider positions.
 */
package app.ui.gesture;

import com.pellania.lannotra.views.ColorPicker;

public final class ColorPickerRedrawTask implements Runnable {
    public final ColorPicker picker;

    public ColorPickerRedrawTask(ColorPicker picker) {
        this.picker = picker;
    }


    @Override
    public final void run() {
        ColorPicker target = this.picker;
        target.updateSliderPositions();
        this.picker.invalidate();
    }
}

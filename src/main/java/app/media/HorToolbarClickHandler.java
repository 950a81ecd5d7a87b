/*
 * Handles a tap on the horizontal toolbar by taking the adapter's current item at the tapped
 * position and passing that item's id to the activity's active editor. When no editor is active
 * the tap is dropped. It returns Unit so it fits a Kotlin one-argument function type.
 */
package app.media;

import app.ui.actions.BaseFragment;

import com.pellania.lannotra.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class HorToolbarClickHandler extends Lambda<Unit> implements Function1<Integer, Unit> {

    public final MainActivity activity;

    @Override
    public Unit invoke(Integer position) {
        // Unboxing here means a null position throws before any lookup.
        int index = position;
        BaseFragment editor = activity.activeEditor;
        if (editor != null) {
            editor.onItemPicked(activity.getToolbarHorAdapter().getCurrentItems().get(index).id);
        }
        return Unit.INSTANCE;
    }

    public HorToolbarClickHandler(MainActivity activity) {
        super(1);
        this.activity = activity;
    }
}

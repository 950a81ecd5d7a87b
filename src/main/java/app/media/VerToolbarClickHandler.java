/*
 * Handles a click on a toolbar list: given an adapter position, it looks up the item currently
 * shown there by getToolbarVerAdapter and passes that item's id to the activity's active editor.
 * When no editor is active, nothing happens.
 */
package app.media;

import app.ui.actions.BaseFragment;
import com.pellania.lannotra.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class VerToolbarClickHandler extends Lambda<Unit> implements Function1<Integer, Unit> {

    public final MainActivity activity;

    /**
     * The boxed entry point unboxes and delegates, so a null position throws before any lookup.
     */
    @Override
    public Unit invoke(Integer position) {
        return invoke(position.intValue());
    }

    public VerToolbarClickHandler(MainActivity activity) {
        // The argument is the lambda's arity, since this function takes one parameter.
        super(1);
        this.activity = activity;
    }

    public Unit invoke(int position) {
        BaseFragment baseFragment = activity.activeEditor;
        if (baseFragment != null) {
            baseFragment.onActionSelected(activity.getToolbarVerAdapter().getCurrentItems().get(position).id);
        }
        return Unit.INSTANCE;
    }
}

package app.dialogs;

import app.myimages.PathsPoolAdapter;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Receives the picked position, calls dismiss on the owner, then passes the item at that position to
 * onSelected if one is set.
 */
public final class ItemPickedAction extends Lambda<Unit> implements Function1<Integer, Unit> {
    public final PathsPoolDialog owner;
    public final PathsPoolAdapter items;

    public ItemPickedAction(PathsPoolDialog owner, PathsPoolAdapter items) {
        super(1);
        this.owner = owner;
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Integer n) {
        final int index;
        // n must be non-null because it is unboxed, and it must be a valid index into
        // items.getCurrentList().
        index = n.intValue();
        owner.dismiss();
        Function1 onSelected = owner.onSelected;
        if (onSelected != null) {
            onSelected.invoke(items.getCurrentList().get(index));
        }
        return Unit.INSTANCE;
    }
}

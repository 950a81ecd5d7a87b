/*
 * Forwards a tap on an action row to the adapter's onItemClick callback with the row's current
 * list index. The index comes from ActionOptionAdapter.positionOf, so a tap on a holder whose
 * position is not a valid index into the current list does nothing.
 */
package app.cutter.view;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionClickListener implements View.OnClickListener {
    public final ActionOptionAdapter adapter;


    public final ActionOptionAdapter.ActionOptionViewHolder holder;

    @Override
    public final void onClick(View view) {
        Integer position = ActionOptionAdapter.positionOf(this.adapter, this.holder);
        if (position != null) {
            int pos = position;
            Function1<? super Integer, Unit> onItemClick = this.adapter.onItemClick;
            // onItemClick is a public mutable field that starts null, so taps are ignored until a
            // caller assigns it.
            if (onItemClick != null) {
                onItemClick.invoke(pos);
            }
        }
    }

    public ActionClickListener(ActionOptionAdapter adapter, ActionOptionAdapter.ActionOptionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
}

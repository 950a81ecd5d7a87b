/*
 * Forwards a tap on a toolbar button to the adapter's onItemClick callback with the button's
 * current list index. The index comes from ToolbarAdapter.positionOf, so a tap on a holder without
 * a valid index into the current list does nothing.
 */
package app.cutter.view;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToolbarClickListener implements View.OnClickListener {

    public final ToolbarAdapter adapter;


    public final ToolbarAdapter.ToolbarViewHolder holder;

    @Override
    public final void onClick(View view) {
        Integer position = ToolbarAdapter.positionOf(this.adapter, this.holder);
        if (position != null) {
            int pos = position;
            Function1<? super Integer, Unit> onItemClick = this.adapter.onItemClick;
            // onItemClick is a public mutable field that starts null, so taps do nothing until a
            // caller assigns it.
            if (onItemClick != null) {
                onItemClick.invoke(pos);
            }
        }
    }

    public ToolbarClickListener(ToolbarAdapter toolbarAdapter, ToolbarAdapter.ToolbarViewHolder toolbarViewHolder) {
        this.adapter = toolbarAdapter;
        this.holder = toolbarViewHolder;
    }
}

/*
 * On a long press of a toolbar button, shows a short toast with the action's label near the top of
 * the screen. The label is looked up through positionOf in the adapter's current list, and the
 * press is consumed even when no valid index is found.
 */
package app.cutter.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;

public final class ToolbarLongClickListener implements View.OnLongClickListener {
    public final ToolbarAdapter adapter;

    public final ToolbarAdapter.ToolbarViewHolder holder;

    public ToolbarLongClickListener(ToolbarAdapter toolbarAdapter, ToolbarAdapter.ToolbarViewHolder toolbarViewHolder) {
        this.adapter = toolbarAdapter;
        this.holder = toolbarViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        Integer position = ToolbarAdapter.positionOf(this.adapter, this.holder);
        if (position != null) {
            int pos = position;
            Context context = adapter.activity;
            int textId = adapter.getCurrentItems().get(pos).textId;
            String text = context.getString(textId);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Places the toast 56 dp below the top edge, converted to pixels for this context.
            toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, context));
            toast.show();
        }
        // Returning true marks the long press as handled, so the button does not also fire its
        // click listener after the toast.
        return true;
    }
}

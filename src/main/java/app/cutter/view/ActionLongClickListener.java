/*
 * On a long press of an action row, shows a short toast with that action's label near the top of
 * the screen. The label is read from the adapter's current list at the index given by positionOf,
 * and the press is consumed whether or not that index was valid.
 */
package app.cutter.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import app.util.AppUtils;

public final class ActionLongClickListener implements View.OnLongClickListener {
    public final ActionOptionAdapter adapter;


    public final ActionOptionAdapter.ActionOptionViewHolder holder;

    public ActionLongClickListener(ActionOptionAdapter adapter, ActionOptionAdapter.ActionOptionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        Integer position = ActionOptionAdapter.positionOf(this.adapter, this.holder);
        if (position != null) {
            int pos = position;
            Context context = adapter.activity;
            int textId = adapter.getCurrentItems().get(pos).textId;
            String text = context.getString(textId);
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // Shifts the toast 56 dp down from the top edge, converted to pixels for this context
            // by AppUtils.dpToPx.
            toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, context));
            toast.show();
        }
        // Returning true even for an invalid position marks the long press as handled, so the view
        // does not go on to perform a click.
        return true;
    }
}

/*
 * Connects long presses on project rows to MyProjectsAdapter. The adapter finds the pressed row's
 * position and keeps the selection state that this listener changes.
 */
package app.myimages;

import android.view.View;

public final class MyProjectsLongClickListener implements View.OnLongClickListener {

    public final MyProjectsAdapter adapter;

    public MyProjectsLongClickListener(MyProjectsAdapter adapter) {
        this.adapter = adapter;
    }

    // A long press on an item enters selection mode (redrawing all rows) and toggles that item.
    @Override
    public final boolean onLongClick(View view) {
        // A null position means the view maps to no adapter row. The press is then consumed
        // without touching the selection.
        Number position = adapter.getAdapterPosition(view);
        if (position != null) {
            position.intValue();
            if (!adapter.selectionMode) {
                adapter.setSelectionMode(true);
                adapter.notifyItemRangeChanged(0, adapter.getItems().size());
                adapter.toggleSelection(view);
            } else {
                adapter.toggleSelection(view);
            }
        }
        // Returning true consumes the press in every branch, so no ordinary click follows it.
        return true;
    }

}

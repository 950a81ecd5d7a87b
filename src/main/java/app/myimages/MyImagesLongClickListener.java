/*
 * Connects long presses on image rows to MyImagesAdapter. The adapter finds the pressed row's
 * position and keeps the selection state that this listener changes.
 */
package app.myimages;

import android.view.View;

public final class MyImagesLongClickListener implements View.OnLongClickListener {

    public final MyImagesAdapter adapter;

    public MyImagesLongClickListener(MyImagesAdapter adapter) {
        this.adapter = adapter;
    }

    // A long press on an item enters selection mode (redrawing all rows) and toggles that item.
    @Override
    public final boolean onLongClick(View v) {
        // A null position means the view maps to no bound row. The press is then consumed with no
        // change.
        Number position = adapter.getPositionOf(v);
        if (position != null) {
            position.intValue();
            if (!adapter.selectionMode) {
                adapter.setSelectionMode(true);
                adapter.notifyItemRangeChanged(0, adapter.getCurrentList().size());
                adapter.toggleSelection(v);
            } else {
                adapter.toggleSelection(v);
            }
        }
        // Returning true consumes every long press, including ignored ones, so no ordinary click
        // follows it.
        return true;
    }

}

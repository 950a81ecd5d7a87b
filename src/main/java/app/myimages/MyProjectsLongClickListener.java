package app.myimages;

import android.view.View;

public final class MyProjectsLongClickListener implements View.OnLongClickListener {

    public final MyProjectsAdapter picker;

    public MyProjectsLongClickListener(MyProjectsAdapter picker) {
        this.picker = picker;
    }

    // A long press on an item enters selection mode (redrawing all rows) and toggles that item.
    @Override
    public final boolean onLongClick(View view) {
        MyProjectsAdapter adapter = picker;
        Number position = adapter.getAdapterPosition(view);
        if (position != null) {
            position.intValue();
            if (!picker.selectionMode) {
                picker.setSelectionMode(true);
                picker.notifyItemRangeChanged(0, picker.getItems().size());
                picker.toggleSelection(view);
            } else {
                picker.toggleSelection(view);
            }
        }
        return true;
    }

}

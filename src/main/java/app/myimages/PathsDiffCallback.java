package app.myimages;

import androidx.recyclerview.widget.DiffUtil;

public final class PathsDiffCallback extends DiffUtil.ItemCallback {

    // Lists are never treated as equal, so every new list replaces all rows.
    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        return false;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        return false;
    }

}

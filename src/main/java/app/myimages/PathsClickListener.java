/*
 * Forwards a click on a list row to the adapter's onItemPicked callback, passing the row's current
 * position.
 */
package app.myimages;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class PathsClickListener implements View.OnClickListener {

    public final PathsPoolAdapter adapter;
    public final PathsPoolAdapter.PathsHolder holder;

    public PathsClickListener(PathsPoolAdapter adapter, PathsPoolAdapter.PathsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Read at click time, so the position reflects moves since binding. -1
        // (RecyclerView.NO_POSITION) means the holder has no valid adapter position, and the click
        // is dropped, as is any click while onItemPicked is null.
        int position = holder.getAdapterPosition();
        if (position != -1) {
            Function1 listener = adapter.onItemPicked;
            if (listener != null) {
                listener.invoke(Integer.valueOf(position));
            }
        }
    }

}

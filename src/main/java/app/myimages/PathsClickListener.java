package app.myimages;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class PathsClickListener implements View.OnClickListener {

    public final ItemListHolder adapter;
    public final ItemListHolder.PathsHolder holder;

    public PathsClickListener(ItemListHolder adapter, ItemListHolder.PathsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getAdapterPosition();
        if (position != -1) {
            Function1 listener = adapter.onItemPicked;
            if (listener != null) {
                listener.invoke(Integer.valueOf(position));
            }
        }
    }

}

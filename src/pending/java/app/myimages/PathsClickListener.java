package app.myimages;

import android.view.View;

public final class PathsClickListener implements View.OnClickListener {

    public final ItemListHolder adapter;
    public final ItemListHolder.PathsHolder holder;

    public PathsClickListener(ItemListHolder adapter, ItemListHolder.PathsHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.e();
        if (position != -1) {
            m.j.a.b listener = adapter.itemClickListener;
            if (listener != null) {
                listener.f(Integer.valueOf(position));
            }
        }
    }

}

/*
 * RecyclerView adapter for a row of toolbar ImageButtons built from MenuActions held in an
 * AsyncListDiffer. A disabled action is drawn at 40% opacity and cannot be pressed. Every button's
 * content description is the action's label. Each holder's button gets a ToolbarClickListener and
 * a ToolbarLongClickListener, which resolve the index through positionOf. selectById lets a caller
 * ask for one action, found by id, to be rebound.
 */
package app.cutter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MenuAction;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ToolbarAdapter extends RecyclerView.Adapter
{
    public final AsyncListDiffer<MenuAction> differ;
    public final MainActivity activity;

    public Function1<? super Integer, Unit> onItemClick;

    public ToolbarAdapter(MainActivity mainActivity) {
        // ToolbarDiffCallback counts a flip of the enabled flag as a content change, which leads
        // to a rebind of just that button.
        this.differ = new AsyncListDiffer<MenuAction>(this, new ToolbarDiffCallback());
        this.activity = mainActivity;
    }

    public final class ToolbarViewHolder extends RecyclerView.ViewHolder {

        public final ImageButton button;

        public ToolbarViewHolder(View view) {
            super(view);
            View buttonView = view.findViewById(R.id.button);
            button = (ImageButton) buttonView;
        }
    }


    @Override
    public int getItemCount() {
        return this.getCurrentItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToolbarViewHolder viewHolder = (ToolbarViewHolder) holder;
        MenuAction action = this.getCurrentItems().get(position);
        // Image, alpha and enabled state are set on both branches because a recycled holder keeps
        // whatever the previous item left on its button.
        if (!action.enabled) {
            viewHolder.button.setImageResource(action.imageId);
            viewHolder.button.setAlpha(0.4F);
            viewHolder.button.setEnabled(false);
        } else {
            viewHolder.button.setImageResource(action.imageId);
            viewHolder.button.setAlpha(1.0F);
            viewHolder.button.setEnabled(true);
        }
        // Gives screen readers the same label that the long-press toast shows.
        viewHolder.button.setContentDescription(this.activity.getString(action.textId));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_toolbar, parent, false);
        ToolbarViewHolder viewHolder = new ToolbarViewHolder(itemView);
        ImageButton button = viewHolder.button;
        View.OnClickListener clickListener = new ToolbarClickListener(this, viewHolder);
        button.setOnClickListener(clickListener);
        // Listeners are attached once per holder and read the position only when pressed, so
        // rebinding needs no new listeners.
        viewHolder.button.setOnLongClickListener(new ToolbarLongClickListener(this, viewHolder));
        return viewHolder;
    }

    public final List<MenuAction> getCurrentItems() {
        List<MenuAction> items = differ.getCurrentList();
        return items;
    }

    // The holder's adapter position, or null when it is not a valid index into the current list
    public static final Integer positionOf(ToolbarAdapter adapter, ToolbarViewHolder holder) {
        // NO_POSITION (-1) during a pending update, or an index past a list swapped since binding,
        // both give null.
        int i = holder.getAdapterPosition();
        Integer position = (i >= 0 && i < adapter.getCurrentItems().size()) ? i : null;
        return position;
    }

    // Notifies a change of the first item with the given id; bit 2 of mask means useNotify was not given and defaults to false
    public static void selectById(ToolbarAdapter adapter, int id, boolean useNotify, int mask) {
        // When this bit is set, the passed useNotify is overridden; e.g. mask 2 with useNotify
        // true still takes the payload branch.
        if ((mask & 2) != 0) {
            useNotify = false;
        }

        // Stops at the first matching id, so a duplicate id further on is never notified; if no
        // action has the id, nothing happens.
        int size = adapter.getCurrentItems().size();
        for (int i = 0; i < size; ++i) {
            if (adapter.getCurrentItems().get(i).id == id) {
                // notifyItemChanged sends no payload. The other branch sends Unit.INSTANCE, which
                // this adapter's bind ignores, so both rebind the whole button. A non-empty
                // payload does, however, let the default item animator update the holder in place
                // instead of cross-fading.
                if (useNotify) {
                    adapter.notifyItemChanged(i);
                } else {
                    adapter.notifyItemRangeChanged(i, 1, Unit.INSTANCE);
                }
                break;
            }
        }
    }
}

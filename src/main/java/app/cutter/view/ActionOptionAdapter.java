/*
 * RecyclerView adapter that shows MenuAction rows, each with an icon and a label. The list lives
 * only in the AsyncListDiffer, so item count, binding and both listeners read differ's current
 * list rather than a field of their own. Each created holder gets an ActionClickListener and an
 * ActionLongClickListener on its row. Both resolve the touched index through positionOf, then
 * either call onItemClick or show the label in a toast.
 */
package app.cutter.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import app.media.MenuAction;

import com.pellania.lannotra.MainActivity;
import com.pellania.lannotra.R;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ActionOptionAdapter extends RecyclerView.Adapter {
    /**
     * Compares submitted lists with ActionDiffCallback on a background thread and dispatches the
     * resulting insert, remove, move and change notifications to this adapter.
     */
    public final AsyncListDiffer<MenuAction> differ;
    public final MainActivity activity;

    /**
     * Receives the clicked index; while null, clicks are ignored.
     */
    public Function1<? super Integer, Unit> onItemClick;

    public ActionOptionAdapter(MainActivity mainActivity) {
        super();
        this.differ = new AsyncListDiffer<MenuAction>(this, new ActionDiffCallback());
        this.activity = mainActivity;
    }

    public final class ActionOptionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public final ImageView icon;

        public final LinearLayout row;

        /**
         * Finds the icon, the label and the clickable row container inside the inflated
         * item_action_option layout; view and itemView are the same view here.
         */
        public ActionOptionViewHolder(View view) {
            super(view);

            View found = view.findViewById(R.id.image);
            this.icon = (ImageView) found;
            found = itemView.findViewById(R.id.text);
            this.title = (TextView) found;
            found = itemView.findViewById(R.id.row_item);
            this.row = (LinearLayout) found;
        }
    }

    @Override
    public int getItemCount() {
        return this.getCurrentItems().size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionOptionViewHolder viewHolder = (ActionOptionViewHolder) holder;
        MenuAction action = this.getCurrentItems().get(position);
        viewHolder.icon.setImageResource(action.imageId);
        viewHolder.title.setText(action.textId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_option, parent, false);
        ActionOptionViewHolder viewHolder = new ActionOptionViewHolder(itemView);
        LinearLayout row = viewHolder.row;
        // Listeners are attached once per holder and look up the position only at click time, so
        // they stay correct after the holder is rebound to another item.
        View.OnClickListener clickListener = new ActionClickListener(this, viewHolder);
        row.setOnClickListener(clickListener);
        viewHolder.row.setOnLongClickListener(new ActionLongClickListener(this, viewHolder));
        return viewHolder;
    }

    public final List<MenuAction> getCurrentItems() {
        List<MenuAction> items = differ.getCurrentList();
        return items;
    }

    // The holder's adapter position, or null when it is not a valid index into the current list
    public static final Integer positionOf(ActionOptionAdapter adapter, ActionOptionViewHolder holder) {
        // getAdapterPosition gives NO_POSITION (-1) while an update is pending, and the upper
        // bound rejects an index past a list swapped since then; e.g. index 3 in a 3-item list
        // gives null.
        int x = holder.getAdapterPosition();
        Integer position = (x >= 0 && x < adapter.getCurrentItems().size()) ? x : null;
        return position;
    }
}

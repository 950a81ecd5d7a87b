/*
 * Used by ActionOptionAdapter's AsyncListDiffer: two MenuActions are the same item when their ids
 * match, and unchanged when their enabled flags match.
 */
package app.cutter.view;

import androidx.recyclerview.widget.DiffUtil;

import app.media.MenuAction;

public final class ActionDiffCallback extends DiffUtil.ItemCallback<MenuAction> {
    @Override
    public boolean areItemsTheSame(MenuAction oldItem, MenuAction newItem) {
        return oldItem.id == newItem.id;
    }

    @Override
    public boolean areContentsTheSame(MenuAction oldItem, MenuAction newItem) {
        return oldItem.enabled == newItem.enabled;
    }
}

/*
 * Shows saved projects as cards in a RecyclerView, backed by an AsyncListDiffer that matches
 * entries by id and compares their title and selection. One shared click listener routes taps. In
 * selection mode a card tap toggles selection; otherwise it reports the card's position, and the
 * overflow button reports itself and its card's position. Selection state lives in each entity's
 * mutable selected flag plus a running selectedCount, which toggleSelection keeps in step and
 * reports through onSelectionChangeListener.
 */
package app.myimages

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.media.ImageUtils
import app.project.db.ProjectEntity
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MyProjectsFragment
import app.util.AppUtils.hide
import app.util.AppUtils.requestManagerOf
import app.util.AppUtils.show

class MyProjectsAdapter(
    private val fragment: MyProjectsFragment,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<MyProjectsAdapter.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val sizeView: TextView = view.findViewById(R.id.size)
        val thumbnailView: ImageView = view.findViewById(R.id.thumbnail)
        val showMoreButton: ImageButton = view.findViewById(R.id.show_more)
        val checkedCircleView: ImageView = itemView.findViewById(R.id.checked_circle)
        val uncheckedCircleView: ImageView = itemView.findViewById(R.id.unchecked_circle)
    }

    class ItemDiffCallback : DiffUtil.ItemCallback<ProjectEntity>() {
        override fun areContentsTheSame(oldItem: ProjectEntity, newItem: ProjectEntity): Boolean {
            // Size and thumbnail changes alone do not count as content changes, so such an update
            // does not rebind the row.
            return oldItem.title == newItem.title && oldItem.selected == newItem.selected
        }

        override fun areItemsTheSame(oldItem: ProjectEntity, newItem: ProjectEntity): Boolean {
            return oldItem.id == newItem.id
        }
    }
    @JvmField val differ = AsyncListDiffer<ProjectEntity>(this, ItemDiffCallback())
    @JvmField
    var selectionMode: Boolean = false
    /**
     * Adjusted one at a time by toggleSelection and reset to 0 by setSelectionMode and
     * clearSelection.
     */
    var selectedCount = 0
    private val clickListener = View.OnClickListener {
        when(it.id) {
            R.id.root -> {
                if (selectionMode) toggleSelection(it)
                else {
                    getAdapterPosition(it)?.let {pos -> onItemClickListener?.invoke(pos) }
                }
            }
            R.id.show_more -> {
                // The button sits two levels below the card registered with the RecyclerView
                getAdapterPosition(it.parent.parent as View)?.let {pos ->
                    onShowMoreListener?.invoke(it, pos)
                }
            }
        }
    }

    var onItemClickListener: ((Int) -> Unit)? = null
    var onSelectionChangeListener: ((Int) -> Unit)? = null
    var onShowMoreListener: ((View, Int) -> Unit)? = null

    /**
     * Mutates the entity in the differ's current list in place rather than submitting a new list,
     * then rebinds only that row and reports the new count.
     */
    fun toggleSelection(it: View) {
        getAdapterPosition(it)?.let { pos ->
            if (this.items[pos].selected) {
                this.items[pos].selected = false
                selectedCount--
            } else {
                selectedCount++
                this.items[pos].selected = true
            }
            notifyItemChanged(pos)
            onSelectionChangeListener?.invoke(selectedCount)
        }
    }

    val items: List<ProjectEntity>
        get() = differ.currentList

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            val item = items[position]
            holder.titleView.text = item.title
            // In selection mode the overflow button is hidden, one circle marks the state and the
            // thumbnail is dimmed to 30% opacity; otherwise both circles are hidden.
            if (this.selectionMode) {
                holder.showMoreButton.hide()
                if (item.selected) {
                    holder.checkedCircleView.show()
                    holder.uncheckedCircleView.hide()
                } else {
                    holder.uncheckedCircleView.show()
                    holder.checkedCircleView.hide()
                }
                holder.thumbnailView.alpha = 0.3f
            } else {
                holder.showMoreButton.show()
                holder.uncheckedCircleView.hide()
                holder.checkedCircleView.hide()
                holder.thumbnailView.alpha = 1f
            }

            holder.sizeView.text = ImageUtils.formatFileSize(item.size)

            // Without a thumbnail name the image is cleared, so a recycled holder does not keep
            // another project's thumbnail.
            item.thumbName?.let {
                val thumbnailPath = ImageUtils.getThumbnailPath(fragment.getMainActivity(), it)
                val request = fragment.requestManagerOf().asDrawable()
                request.load(thumbnailPath)
                request.transition(DrawableTransitionOptions.withCrossFade())
                request.into(holder.thumbnailView)
            } ?: holder.thumbnailView.setImageDrawable(null)
        } catch (e: Exception) {
            // Binding errors are only logged, which can leave the row partly bound.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_projects, parent, false)

        v.findViewById<ImageButton>(R.id.show_more).setOnClickListener(clickListener)
        v.findViewById<CardView>(R.id.root).setOnClickListener(clickListener)
        // Listeners are attached once per inflated view, not per bind, and look up the current
        // position at click time.
        v.findViewById<CardView>(R.id.root).setOnLongClickListener(MyProjectsLongClickListener(this))
        return MyViewHolder(v)
    }

    fun getAdapterPosition(view: View): Int? {
        // The view must lie inside one of this list's items; positions outside the current list,
        // such as -1 while an update is pending, yield null.
        val holder = recyclerView.findContainingViewHolder(view) as MyViewHolder
        val pos = holder.adapterPosition
        return if (pos < 0 || pos >= this.items.size) null else pos
    }

    /**
     * Leaves entities' selected flags and the visible rows untouched.
     */
    fun setSelectionMode(enabled: Boolean) {
        selectedCount = 0
        selectionMode = enabled
    }

    /**
     * Clears every entity's flag and rebinds all rows, leaving selectionMode as it is.
     */
    fun clearSelection() {
        this.items.forEach {
            it.selected = false
        }
        selectedCount = 0
        notifyItemRangeChanged(0, items.size)
    }
}

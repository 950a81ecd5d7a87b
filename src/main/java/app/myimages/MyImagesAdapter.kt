/*
 * Lists media items from an AsyncListDiffer and binds each row's title, size, file extension and a
 * Glide-loaded thumbnail. Clicks on a row's card either report the position through onItemClick
 * or, in selection mode, toggle that item's selected flag and report the new count. The show-more
 * button reports its view and row position, and long clicks are handed to
 * MyImagesLongClickListener. Selection is stored on the MediaItem objects themselves, and
 * selectedCount is a running total kept in step only by toggleSelection, clearSelection and
 * setSelectionMode.
 */
package app.myimages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaItem
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MyImagesFragment
import app.util.AppUtils

/**
 * Adapter for the "my images" list: each row shows a thumbnail, title, size,
 * extension and a show-more button. Diffing is delegated to
 * [MyImagesDiffCallback] through an [AsyncListDiffer].
 *
 * Exposes click/show-more callbacks and a multi-selection mode (check/uncheck
 * circles overlaid on each row).
 */
class MyImagesAdapter(
    private val fragment: MyImagesFragment,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The differ holds the list that getItemCount, binding and the position checks read, and it
     * dispatches list updates to this adapter.
     */
    @JvmField val differ: AsyncListDiffer<MediaItem> = AsyncListDiffer(
        this,
        MyImagesDiffCallback()
    )

    /**
     * Receives a position already checked by getPositionOf to be inside the current list.
     */
    var onItemClick: ((position: Int) -> Unit)? = null
    var onSelectionCountChanged: ((count: Int) -> Unit)? = null
    var onShowMoreClick: ((view: View, position: Int) -> Unit)? = null
    @JvmField
    var selectionMode: Boolean = false
    /**
     * Counts selected items by increments and decrements, not by rescanning the list.
     */
    var selectedCount: Int = 0

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.title)
        val sizeView: TextView = itemView.findViewById(R.id.size)
        val extensionView: TextView = itemView.findViewById(R.id.extension)
        val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnail)
        val showMoreButton: ImageButton = itemView.findViewById(R.id.show_more)
        val checkedCircleView: ImageView = itemView.findViewById(R.id.checked_circle)
        val uncheckedCircleView: ImageView = itemView.findViewById(R.id.unchecked_circle)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        try {
            val item = differ.currentList[position]
            myViewHolder.titleView.text = item.title
            myViewHolder.sizeView.text = item.size
            // Only the file name is searched, so a dot in a folder name is never taken as the
            // extension.
            myViewHolder.extensionView.text = item.path.substringAfterLast('/').let {
                // Takes everything after the last dot of the file name, so "a.b.jpg" shows "jpg".
                // A name without a dot shows "jpg".
                val i = it.lastIndexOf(".")
                if (i != -1) {
                    it.substring(i + 1)
                } else {
                    "jpg"
                }
            }

            // In selection mode the show-more button is hidden, one of the two circles is shown to
            // match item.selected, and the thumbnail is dimmed.
            if (selectionMode) {
                AppUtils.hide(myViewHolder.showMoreButton)
                if (item.selected) {
                    AppUtils.show(myViewHolder.checkedCircleView)
                    AppUtils.hide(myViewHolder.uncheckedCircleView)
                } else {
                    AppUtils.show(myViewHolder.uncheckedCircleView)
                    AppUtils.hide(myViewHolder.checkedCircleView)
                }
                myViewHolder.thumbnailView.alpha = 0.3f
            } else {
                AppUtils.show(myViewHolder.showMoreButton)
                AppUtils.hide(myViewHolder.uncheckedCircleView)
                AppUtils.hide(myViewHolder.checkedCircleView)
                myViewHolder.thumbnailView.alpha = 1f
            }

            // Tying the request to the fragment stops it with the fragment's lifecycle, and
            // loading into a recycled ImageView replaces any request still running for its
            // previous row.
            Glide.with(fragment)
                .load(item.mediaStoreUri())
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.ic_image_placeholder_24)
                .into(myViewHolder.thumbnailView)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_my_images, parent, false)
        // The button and the card share one listener, which branches on the clicked view's id.
        view.findViewById<ImageButton>(R.id.show_more)
            .setOnClickListener(clickListener)
        view.findViewById<CardView>(R.id.root)
            .setOnClickListener(clickListener)
        view.findViewById<CardView>(R.id.root)
            .setOnLongClickListener(MyImagesLongClickListener(this))

        return MyViewHolder(view)
    }

    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.root -> {
                    if (selectionMode) {
                        toggleSelection(view)
                    } else {
                        getPositionOf(view)?.also {
                            onItemClick?.invoke(it)
                        }
                    }
                }
                R.id.show_more -> {
                    // The button's grandparent is used to find the row, so the layout must keep
                    // the button nested inside the card.
                    getPositionOf(view.parent.parent as View)?.also {
                        onShowMoreClick?.invoke(view, it)
                    }
                }
            }
        }
    }

    /**
     * Flips the item's selected flag in place and adjusts selectedCount by one; an unresolved
     * position does nothing.
     */
    fun toggleSelection(view: View) {
        getPositionOf(view)?.also {
            if (getCurrentList()[it].selected) {
                getCurrentList()[it].selected = false
                // selectedCount follows each toggle. Only clearSelection and setSelectionMode
                // reset it.
                selectedCount--
            } else {
                selectedCount++
                getCurrentList()[it].selected = true
            }
            // The item object is edited in place, so a new diff would not show the change, and the
            // row is rebound directly.
            notifyItemChanged(it)
            onSelectionCountChanged?.invoke(selectedCount)
        }
    }

    /**
     * Rebinds every row but does not fire onSelectionCountChanged.
     */
    fun clearSelection() {
        getCurrentList().forEach { it.selected = false }
        selectedCount = 0
        notifyItemRangeChanged(0, getCurrentList().size)
    }

    fun getItem(position: Int): MediaItem = getCurrentList()[position]

    /**
     * The returned items are the differ's own objects, so setting selected on them changes what
     * the rows show.
     */
    fun getCurrentList(): MutableList<MediaItem> = differ.currentList

    /**
     * Returns null when the holder has no adapter position (-1) or its position is past the end of
     * the current list.
     */
    fun getPositionOf(view: View): Int? {
        return (recyclerView.findContainingViewHolder(view) as MyViewHolder)
            .let {
                val pos = it.adapterPosition
                if (pos >= 0 && pos < differ.currentList.size) {
                    pos
                } else {
                    null
                }
            }
    }

    /**
     * Resets the count and the mode flag only; item flags stay set and rows show the new mode only
     * after they are rebound.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectedCount = 0
        this.selectionMode = selectionMode
    }

}

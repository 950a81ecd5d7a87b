package app.myimages

import androidx.recyclerview.widget.DiffUtil
import app.media.MediaItem

/**
 * [DiffUtil.ItemCallback] for the gallery adapter: two media items are the same
 * item when their media ids match (or, when there's no media id, their paths
 * match), and their contents are the same when title and selection state match.
 */
class MyImagesDiffCallback : DiffUtil.ItemCallback<MediaItem>() {
    override fun areContentsTheSame(
        oldItem: MediaItem,
        newItem: MediaItem
    ): Boolean {
        return oldItem.title == newItem.title && oldItem.selected == newItem.selected
    }

    override fun areItemsTheSame(
        oldItem: MediaItem,
        newItem: MediaItem
    ): Boolean {
        val oldId = oldItem.mediaId
        // Only oldItem's id picks the branch. -1 means no media id, and then the path decides even
        // if newItem has an id.
        return if (oldId != -1L) {
            oldId == newItem.mediaId
        } else {
            // No media id: the path identifies the item.
            oldItem.path == newItem.path
        }
    }

}

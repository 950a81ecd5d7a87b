/*
 * Deletes a list of images on the IO dispatcher. Items with a media store id are removed in one
 * batched content-resolver delete, and the rest are deleted as plain files by path. The combined
 * count decides whether the activity shows a failure or, when reloadFragment is set, reloads the
 * images of a visible MyImagesFragment. The please-wait indicator is hidden afterwards in both
 * cases.
 */
package app.media

import android.provider.MediaStore
import android.text.TextUtils
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MyImagesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.ArrayList
import java.util.Collections

class DeleteSelectedImagesAction(
    private val activity: MainActivity,
    private val images: ArrayList<MediaItem>,
    private val reloadFragment: Boolean
) {
    suspend fun run() {
        var deleteCount = 0
        withContext(Dispatchers.IO) {
            val applicationContext = activity.applicationContext
            val idList = ArrayList<String>(images.size)
            for (i in images.indices.reversed()) {
                val image = images[i]
                val imageId = image.mediaId
                // An id of -1 marks an item with no media store entry, so only its file on disk is
                // deleted.
                if (imageId != -1L) {
                    idList.add(imageId.toString())
                } else if (File(image.path).delete()) {
                    deleteCount++
                }
            }
            val idArray = idList.toTypedArray()
            // Puts one placeholder per id into the clause, so three ids give "_id in (?,?,?)" and
            // the ids are passed as bound arguments.
            val where = String.format(
                "_id in (%s)", TextUtils.join(",", Collections.nCopies(
                    idArray.size,
                    "?"
                ))
            )
            // The resolver returns the number of rows removed, which is added to the count of
            // files deleted directly.
            deleteCount += applicationContext.contentResolver.delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, idArray
            )
        }
        if (deleteCount == 0) {
            activity.showOperationFailed()
        } else if (reloadFragment) {
            val visibleEditor = activity.findVisibleEditor()
            if (visibleEditor is MyImagesFragment) {
                visibleEditor.viewModel?.loadImages()
            }
        }
        activity.hidePleaseWait()
    }
}

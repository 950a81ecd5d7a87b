package app.lannotra.media

import android.app.Application
import android.content.ContentUris
import android.os.Handler
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exposes the list of images retrieved from the MediaStore.
 */
class ImageGridViewModel(
    application: Application
) : AndroidViewModel(application) {

    // Handle for the local content observer
    private var imageObserver: MediaObserver? = null

    // Expose the list of images
    val images = MutableLiveData<List<MediaStoreImage>>()

    /**
     * The observer is registered on the application's content resolver, which outlives this
     * ViewModel, so it must be unregistered here or it keeps calling loadImages after clearing.
     */
    override fun onCleared() {
        // Unregister observers when ViewModel is finished
        imageObserver?.let {
            getApplication<Application>()
                .contentResolver
                .unregisterContentObserver(it)
        }
    }

    /**
     * Loads the images from the MediaStore and, the first time, registers a
     * content observer that reloads them whenever the MediaStore changes.
     */
    fun loadImages() {
        // Use a coroutine to do the content querying
        viewModelScope.launch {
            // queryImages switches to the IO dispatcher itself; the assignment below runs back on
            // the viewModelScope dispatcher, where setting LiveData.value is allowed.
            val newImages = queryImages()
            images.value = newImages

            // Register for any data or schema changes to the MediaStore
            if (imageObserver == null) {
                // Handler() binds to the looper of the current thread, so the observer callback
                // runs on the same thread as this coroutine.
                imageObserver = MediaObserver(
                    { loadImages() },
                    Handler()
                )
                // Passing true also reports changes to descendant URIs such as single images.
                getApplication<Application>()
                    .contentResolver
                    .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        true, imageObserver!!
                    )
            }
        }
    }

    /**
     * Query the MediaStore for images.
     */
    private suspend fun queryImages(): List<MediaStoreImage> {
        // Stays empty when the query returns no cursor; otherwise it keeps the newest-first order.
        val images = mutableListOf<MediaStoreImage>()

        withContext(Dispatchers.IO) {
            // Which columns to return from the query
            val projection = arrayOf(
                MediaStore.Images.Media._ID
            )

            // Return images in descending order according
            // to the date media files were added
            val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"

            // Run the query
            getApplication<Application>().contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
            )?.let { cursor ->
                // Get the column index of the _ID
                val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

                // Loop through rows and add each image to the list
                while (cursor.moveToNext()) {
                    // A row whose id cannot be read is skipped rather than aborting the whole
                    // load.
                    try {
                        val id = cursor.getLong(idColumn)
                        val contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id
                        )
                        images.add(MediaStoreImage(id, contentUri))
                    } catch (_: Exception) {
                    }
                }
                cursor.close()
            }
        }

        return images
    }
}

/*
 * Lists the app's own images from MediaStore, filtered to the app's pictures folder and optionally
 * by a name search. loadImages registers a content observer on the first call, then runs the query
 * on a background coroutine. It posts the resulting MediaItem list to the LiveData supplied
 * through setImages, which must be set before the first load. The observer's callback calls
 * loadImages again, and onCleared unregisters the observer when the ViewModel goes away.
 */
package app.media

import android.app.Application
import android.database.ContentObserver
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.text.format.Formatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

class MyImagesViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Supplied from outside rather than created here; loadImages dereferences it with !!, so it
     * has to be non-null by the time the query finishes.
     */
    private var images: MutableLiveData<ArrayList<MediaItem>>? = null
    private var observer: ContentObserver? = null
    /**
     * Holds the search text until a load runs; loadImages then overwrites it with the lowercased
     * form wrapped in % signs.
     */
    private var searchQuery = ""

    fun getImages() = images
    fun setImages(images: MutableLiveData<ArrayList<MediaItem>>?) { this.images = images }
    fun getSearchQuery() = searchQuery
    fun setSearchQuery(searchQuery: String) { this.searchQuery = searchQuery }

    override fun onCleared() {
        if (observer != null)
            getApplication<Application>().contentResolver.unregisterContentObserver(observer!!)
    }

    companion object {
        /**
         * Columns read back for each row: id, byte size, display name and file path.
         */
        private val projection = arrayOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.SIZE,
            MainActivity.displayNameColumn,
            MediaStore.Files.FileColumns.DATA
        )
    }

    fun loadImages() {
        // The observer is registered only on the first call, so repeated loads do not stack
        // duplicate listeners.
        if (observer == null)
            getApplication<Application>().contentResolver.run {
                // Handler() with no argument binds to the calling thread's looper, so the first
                // call must come from a thread that has one, such as the main thread.
                val o = ContentChangeObserver(object : BooleanCallback {
                    override fun onResult(value: Boolean) {
                        loadImages()
                    }
                }, Handler())
                registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    true,
                    o
                )
                observer = o
            }
        viewModelScope.launch(Dispatchers.Default) {
            val items = ArrayList<MediaItem>()
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val selection: String
            val selectionArgs = ArrayList<String>()
            val app = getApplication<Application>()
            val folderClause: String
            // From API 29, rows are matched on relative_path equal to the Pictures directory plus
            // the app name and a trailing slash; older releases match the description column
            // against a fixed value instead.
            val folderArg = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                folderClause = "relative_path = ?"
                Environment.DIRECTORY_PICTURES + "/" + app.resources.getString(
                    R.string.app_name
                ) + "/"
            }
            else {
                folderClause = "description LIKE ?"
                "LannoTra"
            }
            // A search for "Cat" becomes the argument "%cat%" inside "((relative_path = ?) AND
            // (<name column> LIKE ?))", and the folder argument is added first to match the
            // placeholder order.
            if (searchQuery.isNotEmpty()) {
                searchQuery =
                    "%${searchQuery.lowercase(Locale.getDefault())}%"
                selection = buildString(127) {
                    append("((")
                    append(folderClause)
                    append(") AND (")
                    append(MainActivity.displayNameColumn)
                    append(" LIKE ?))")
                }
                selectionArgs.add(folderArg)
                selectionArgs.add(searchQuery)
            }
            else {
                selection = "($folderClause)"
                selectionArgs.add(folderArg)
            }

            // Rows come back newest-inserted first because ids are sorted in descending order; a
            // null cursor ends the loop at once and yields an empty list.
            app.contentResolver.query(
                uri,
                projection,
                selection,
                selectionArgs.toTypedArray(),
                "${MediaStore.Images.ImageColumns._ID} DESC"
            ).use { cursor ->
                while (cursor?.moveToNext() == true) {
                    val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID))
                    val size = Formatter.formatShortFileSize(
                        app,
                        cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                    )
                    val displayName = cursor.getString(cursor.getColumnIndexOrThrow(MainActivity.displayNameColumn))
                    // The shown name ends before the first dot, so "a.b.png" is listed as "a".
                    val name = displayName.substring(0, displayName.indexOf(".").let { if (it == -1) displayName.length else it })
                    // A missing path is stored as an empty string rather than null.
                    val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)) ?: ""
                    items.add(MediaItem(name, size, path, id))
                }
            }
            // postValue is used because this coroutine runs off the main thread; the new list
            // replaces the previous value.
            images!!.postValue(items)
        }
    }
}

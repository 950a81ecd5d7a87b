package com.pellania.lannotra

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.google.android.material.navigation.NavigationView
import com.pellania.lannotra.db.AppDb
import com.pellania.lannotra.fragments.MyImagesFragment
import app.editor.core.BackgroundImage
import app.media.BitmapItem
import app.media.MediaItem
import app.media.RenderScriptBlur
import app.editor.core.db.ProjectEntity
import app.dialogs.ProjectNameDialog
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.editor.core.state.EditorState
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.Selector
import app.cutter.view.ToolbarAdapter
import app.edit.undo.PathAction
import d.d.b.b.a
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    val highlightColors: IntArray = intArrayOf(1711276032, 1727987712, 1711341312, 1714657791)

    var tool: Int = 0

    var currentMode: Int = 1

    var actionOptionAdapter: ActionOptionAdapter? = null

    var toolbarAdapter: ToolbarAdapter? = null

    var currentProject: ProjectEntity? = null

    var isBusy: Boolean = false

    var editorState: EditorState? = null

    var isDragging: Boolean = false

    var isKeyboardVisible: Boolean = false

    val runningTasks: MutableList<PathAction> = ArrayList()
    val deferredTasks: MutableList<PathAction> = ArrayList()

    var udp: Boolean = false

    var selector: Selector? = null

    var boxes: MutableList<VectorPath> = ArrayList()

    val layers: MutableList<VectorPath> = ArrayList()

    var bgImage: BackgroundImage? = null

    var selectedImage: VectorPath? = null

    var overlayColor: Int = 856756497

    var brushScale: Float = 1.0f

    var brushSize: Int = 24

    var isLoading: Boolean = false

    val canvasRect2: RectF = RectF()

    var activeImage: VectorPath? = null

    var appNavigator: RenderScriptBlur? = null

    var firstBitmap: Bitmap? = null

    var blurBitmap: Bitmap? = null

    val blurSrcRect = Rect()

    var xfermode: PorterDuffXfermode? = null

    companion object {
        lateinit var rotatorBmp: Bitmap
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap

        var cropBmp: Bitmap? = null

        var displayScale: Float = 1F

        var activeTool: Int = 0
        var maxScale: Float = 2F

        // True if there are unsaved changes:
        var saveChanges: Boolean = false
        var dirtyFlag = false

        lateinit var typefaceNames: List<String>

        val bitmapCache: MutableMap<Int, BitmapItem> = LinkedHashMap()
        /**
         * The column the MediaStore rename writes: "_display_name" above SDK 28, "title" below.
         */
        var displayNameColumn: String = if (Build.VERSION.SDK_INT > 28) "_display_name" else "title"

        /**
         * Ids start at 1, so a secondaryId of -1 never names a cache entry.
         */
        var nextBitmapId: Int = 1
    }

    suspend fun renameImage(newName: String, mediaItem: MediaItem) {
        showPleaseWait()
        var result = 0
        withContext(Dispatchers.IO) {
            // The extension is the text after the first "." in the path, so the path "photo.png"
            // gives "png".
            val ext = mediaItem.path.let {
                val i = it.indexOf(".")
                if (i != -1) it.substring(i + 1) else ".jpg"
            }
            if (mediaItem.mediaId == -1L) {
                // Files that are not in the MediaStore are renamed on disk
                val f = File(mediaItem.path)
                val folder = f.parentFile
                // Everything from the first "." of the new name is dropped, so "trip.png" becomes
                // "trip" and the file keeps its current extension.
                val baseName = newName.let {
                    val i = it.indexOf(".")
                    it.substring(0, if (i == -1) it.length else i)
                }
                val f2 = File(folder, "$baseName.$ext")
                result = if (f.renameTo(f2)) {
                    mediaItem.path = f2.absolutePath
                    1
                } else 0
            } else {
                // On SDK above 28 the display name gets the old extension unless it already ends
                // with it: "trip" with "jpg" becomes "trip.jpg". Older versions write the name as
                // given into "title".
                val newFileName = if (Build.VERSION.SDK_INT > 28 && !newName.endsWith(".$ext")) "$newName.$ext" else newName
                val context: Context = this@MainActivity
                val values = ContentValues()
                values.put(displayNameColumn, newFileName)
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.mediaId)
                var updated = 0
                try {
                    // The update can throw, for example a SecurityException when the app may not
                    // modify the item. The count then stays 0, which is reported as a failure.
                    updated = context.contentResolver.update(uri, values, null, null)
                } catch (e: Exception) {
                    // a failed update leaves the count at 0
                }
                result = updated
            }
        }
        startAsyncWork()
        if (result == 0) {
            showOperationFailed()
        } else if (mediaItem.mediaId == -1L) {
            for (f in supportFragmentManager.fragments) {
                if (f is MyImagesFragment) {
                    if (f.viewModel != null) {
                        f.viewModel!!.loadImages()
                    }
                }
            }
        }
    }

    fun releaseBitmaps() {
        appNavigator?.run() {
            blurScript.destroy();
            inputAllocation.destroy();
            outputAllocation.destroy();
        }

        // The fields are nulled after recycling, so a second call does nothing and no recycled
        // bitmap is reached through them.
        firstBitmap?.recycle()
        blurBitmap?.recycle()
        appNavigator = null
        firstBitmap = null
        blurBitmap = null
        xfermode = null
    }

    fun refreshImageState(imagePath: ImagePath) {
        if (findIntersectingLayerIndex(imagePath) != -1) {
            // getValue throws when secondaryId has no cached entry. Non-default paths without an
            // intersecting layer drop their id to -1 and get a fresh canvas. Default paths are
            // left untouched.
            imagePath.idBitmapCache = bitmapCache.getValue(imagePath.secondaryId).bitmap
        } else if (!imagePath.isDefault) {
            imagePath.secondaryId = -1
            prepareCanvas(imagePath)
        }
    }

    fun clearLoadedImages() {
        // Each box is cleared before the list itself is emptied.
        for (box in boxes) {
            box.clear()
        }

        boxes.clear()
        selector = null
    }

    fun saveProject(after: (() -> Unit)?) {
        if (currentProject == null) {
            // With no project yet, a name is asked first. The chosen name is not passed on to
            // after.
            promptProjectName { after?.invoke() }
        } else {
            showPleaseWait()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveBackgroundImage(false)
                    val thumbName: String = currentProject!!.thumbName!!
                    val thumbFolder = File(filesDir.absolutePath, "thumbnails")
                    if (!thumbFolder.exists()) {
                        thumbFolder.mkdir()
                    }
                    val thumbPath: String = filesDir.absolutePath + "/thumbnails/" + thumbName
                    val oldThumb = File(thumbPath)
                    if (oldThumb.exists()) {
                        oldThumb.delete()
                    }
                    // The new settings carry the existing id, so the inserted project, its
                    // thumbnail and its deleted task rows all refer to one id.
                    val project = createExportSettings(currentProject!!.title)
                    project.id = currentProject!!.id

                    // Opens the database, or reopens it when it was closed:
                    val openDb = AppDb.instance
                    // The database is rebuilt whenever the shared instance is missing or has been
                    // closed.
                    if (openDb == null || !openDb.isOpen) {
                        synchronized(AppDb::class.java) {
                            AppDb.instance = Room.databaseBuilder(this@MainActivity, AppDb::class.java, "appDb").build()
                        }
                    }
                    val db = AppDb.instance!!
                    val dao = db.pixmapDao()
                    val projectId = currentProject!!.id

                    val query = RoomSQLiteQuery.acquire(
                        "select id, bg_color, parent_project_id, folder_level, size, date, title, thumb_name, bg_image_path from project where id=? order by ranking DESC",
                        1)
                    query.bindLong(1, projectId.toLong())
                    // Room throws here if this thread is inside a suspending transaction, because
                    // the query below runs outside one.
                    db.assertNotSuspendingTransaction()
                    val cursor = DBUtil.query(db, query, false, null)
                    val storedProject: ProjectEntity?
                    try {
                        val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                        val bgColorIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_color")
                        val parentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "parent_project_id")
                        val folderLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "folder_level")
                        val sizeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "size")
                        val dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date")
                        val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
                        val thumbNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "thumb_name")
                        val bgImagePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bg_image_path")
                        if (cursor.moveToFirst()) {
                            storedProject = ProjectEntity()
                            storedProject.id = cursor.getInt(idIndex)
                            storedProject.bgColor = cursor.getInt(bgColorIndex)
                            // Parent, folder level and date are read but not kept. Only id,
                            // colour, size, title, thumbnail and background path are copied.
                            cursor.getInt(parentIndex)
                            cursor.getInt(folderLevelIndex)
                            storedProject.size = cursor.getLong(sizeIndex)
                            cursor.getLong(dateIndex)
                            storedProject.title = cursor.getString(titleIndex)
                            storedProject.thumbName = cursor.getString(thumbNameIndex)
                            storedProject.bgImagePath = cursor.getString(bgImagePathIndex)
                        } else {
                            storedProject = null
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }

                    // Deletes the previous background image when it is no longer the current one:
                    var bgImgPath = storedProject!!.bgImagePath
                    if (bgImgPath != null && bgImgPath != bgImage?.path) {
                        if (bgImgPath.startsWith("file://")) {
                            bgImgPath = bgImgPath.substring(7)
                        }
                        File(bgImgPath).delete()
                    }
                    dao.insert(project)
                    renderThumbnail(project, layers)
                    deleteTaskRows(project.id)
                    // Unsaved changes are cleared only after the row, the thumbnail and the task
                    // rows have been written.
                    saveChanges = false
                    currentProject?.bgImagePath = project.bgImagePath
                }
                // This runs after the IO block finishes, back on the activity's main-thread scope,
                // so after is invoked there.
                startAsyncWork()
                after?.invoke()
            }
        }
    }

    fun clearAllTasks() {
        clearTasks(runningTasks)
        clearTasks(deferredTasks)
    }

    fun promptProjectName(after: (String) -> Unit) {
        val dialog = ProjectNameDialog()
        val projectTitle: String = if (currentProject != null) {
            currentProject!!.title!!
        } else {
            getString(R.string.project) + " " + a.T(this, "knp", 1)
        }
        dialog.setCancelable(true)
        dialog.initialName = projectTitle
        // The default name is computed again at confirm time rather than reusing projectTitle.
        dialog.onConfirm = { title: String ->
            val activity = this@MainActivity
            val projectNumber = a.T(activity, "knp", 1)
            val defaultName: String = activity.getString(R.string.project) + " " + projectNumber
            activity.showPleaseWait()
            activity.lifecycleScope.launch { saveProjectCoroutine(activity, title, defaultName, projectNumber, after) }
        }

        a.N0(this, dialog, "ProjectName")
    }
}

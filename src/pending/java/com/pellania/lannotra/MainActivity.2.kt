package com.pellania.lannotra

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.editor.core.ActionItem
import app.editor.core.BlurEffect
import app.editor.core.CachedBitmap
import app.editor.core.CloneMask
import app.media.ImageUtils
import app.media.Photo
import app.media.UriPaths
import app.editor.core.binding.MainBinding
import app.editor.core.data.Project
import app.editor.core.data.ProjectInfo
import app.editor.core.data.ProjectPixmap
import app.editor.core.dialogs.EditorDialog
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.editor.core.tasks.Task
import app.editor.core.tools.ColorPicker
import app.editor.core.tools.HorizontalToolbarAdapter
import app.editor.core.tools.ItemParser
import app.editor.core.tools.Tool
import app.editor.core.tools.VerticalToolbarAdapter
import com.google.android.material.navigation.NavigationView
import com.pellania.lannotra.db.AppDb
import d.d.b.a.a.h
import d.d.b.a.a.l_2
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private val shadowColors = intArrayOf(
        0x66000000,
        0x66FF0000,
        0x6600FF00,
        0x663399FF
    )
    private var currentMode: Int = 1
    private var defaultMode: Int = 2
    private val actionItems = LinkedHashMap<Int, ActionItem>()

    private var currentProjectId: Long = -1L
    private var currentPath = "/"
    private var isFirstRun = true

    private val runningTasks = mutableListOf<Task>()
    private val deferredTasks = mutableListOf<Task>()

    private var boxes = mutableListOf<VectorPath>()
    private val layers = mutableListOf<VectorPath>()
    private var canvasRect = RectF()
    private var isForegroundSelected = true
    private var isAutoFit: Boolean = true
    private var shadowColor = 0x33111111
    private var scaleFactor = 1f
    private var moveScale = 1f
    private var handleSize: Int = 24
    private var cornerRadius: Int = 24
    private var cellWidth: Int = 24
    private var cellHeight: Int = 24
    private var paint = Paint()
    private val canvasRect2 = RectF()
    private var label: String = ""
    private var toolbarVerAdapter: VerticalToolbarAdapter? = null
    private var toolbarHorAdapter: HorizontalToolbarAdapter? = null
    private lateinit var xfermode: PorterDuffXfermode
    private var rvToolbarVer: RecyclerView? = null
    private var fadeAnimator: ValueAnimator? = null
    private var animating: Boolean = false
    private val srcRect = Rect()
    private var adHelper: h? = null
    private var waitCount = 0
    private var adLoader: l_2? = null
    private var pendingIntent: Intent? = null
    private var backupBitmap: Bitmap? = null

    private var hasChanges = false
    private var fullSize = false
    private var activeEditor: EditorDialog? = null
    private var isDrawing: Boolean = false
    private var hasPendingChanges: Boolean = false
    private var showEmptyCanvas: Boolean = false
    private var isKeyboardVisible: Boolean = false
    private var currentProject: ProjectInfo? = null
    private var isBusy: Boolean = false
    private var activeTool2: Tool? = null
    private var backgroundImage: Photo? = null
    private var baseImage: Photo? = null
    private var previewBitmap: Bitmap? = null
    private lateinit var bgBox: VectorPath
    private lateinit var binding: MainBinding
    private var selectedBox: VectorPath? = null
    private var lastEventTime: Long = 0
    private var isDragging: Boolean = false
    private var activeBox: VectorPath? = null
    private var colorPicker: ColorPicker? = null
    private var cloneMaskState = 0
    private var drawCanvas: Canvas? = null
    private var blurEffect: BlurEffect? = null
    private val blurSrcRect = Rect()
    private val blurDstRectF = RectF()
    private var cloneMask: CloneMask? = null
    private var firstBitmap: Bitmap? = null
    private var hasBgImage: Boolean = false
    private var isBusy2: Boolean = false
    private var blurBitmap: Bitmap? = null

    companion object {
        lateinit var rotatorBmp: Bitmap
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var cropBmp: Bitmap
        var displayScale = 1f
        var toolMode = 0
        var maxScale = 2f
        var defaultScale = 1f
        var brushSize = 4
        var dp1Size: Int = 1
        var saveChanges = false
        private var dirtyFlag = false
        var defaultTextSize = 12f
        var baseFontSize = 12f
        lateinit var typefaceNames: List<String>
        val bitmapCache = LinkedHashMap<Int, CachedBitmap>()
        var maxBitmapSize = 512f
        /**
         * DISPLAY_NAME is used above Android P; P and below use TITLE.
         */
        var displayNameColumn = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            MediaStore.MediaColumns.DISPLAY_NAME
        } else {
            MediaStore.MediaColumns.TITLE
        }
        private var nextBitmapId = 1
        private val saveLock = Any()

        fun saveBackgroundImage(activity: MainActivity, forceCopy: Boolean) {
            val sdkInt = Build.VERSION.SDK_INT

            if (activity.backgroundImage != null) {
                val imagesDir = File(activity.filesDir, "images")
                imagesDir.mkdir()
                val projImagesDir = File(activity.filesDir, "projImages")
                if (!projImagesDir.exists()) projImagesDir.mkdir()

                val sourceFile = File(activity.backgroundImage!!.path)
                // Only a background sitting in the "images" directory is moved into "projImages"
                // unless forceCopy is set; any other background keeps its current path.
                if (sourceFile.parentFile == imagesDir || forceCopy) {
                    // The new file is named "i" plus the current millis. The extension stays png
                    // only when the source extension contains "png" and the API is below
                    // JELLY_BEAN_MR2; every other case becomes webp.
                    val targetFile = File(projImagesDir.absolutePath, "i${System.currentTimeMillis()}.${run {
                        val ext = sourceFile.extension
                        if (ext.contains("png") && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) ext
                        else "webp"
                    }}")

                    // A source already inside projImages is copied byte for byte; any other source
                    // is re-encoded from the in-memory bitmap at quality 90.
                    if (sourceFile.parentFile == projImagesDir) {
                        if (!sourceFile.exists())
                            throw NoSuchFileException(file = sourceFile, reason = "The source file doesn't exist.")
                        if (targetFile.exists())
                            throw FileAlreadyExistsException(file = sourceFile, other = targetFile, reason = "The destination file already exists.")
                        // For a directory source, only the target directory is created and no
                        // contents are copied.
                        if (sourceFile.isDirectory) {
                            if (!targetFile.mkdirs())
                                throw FileSystemException(file = sourceFile, other = targetFile, reason = "Failed to create target directory.")
                        } else
                            sourceFile.copyTo(targetFile)
                    } else {
                        try {
                            val outputStream = FileOutputStream(targetFile)
                            when(targetFile.extension) {
                                "png" -> activity.backgroundImage?.bitmap?.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                                "webp" -> if(activity.backgroundImage?.bitmap != null) {
                                    // WEBP_LOSSY exists only from API 30; older devices use the
                                    // plain WEBP format.
                                    val format = if(sdkInt >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
                                    activity.backgroundImage!!.bitmap!!.compress(format, 90, outputStream)
                                }
                                else -> activity.backgroundImage?.bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                            }
                            outputStream.flush()
                            outputStream.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // Only files in the "images" directory are deleted after the copy; a
                    // projImages source is left in place.
                    if (sourceFile.parentFile!! == imagesDir)
                        sourceFile.delete()
                    // Encoding exceptions are printed and swallowed, so the path still moves to
                    // the target file after a failed write.
                    activity.backgroundImage!!.path = targetFile.absolutePath
                }
            } else {
                // With no background image, the file behind the project's stored background URI is
                // deleted if it resolves and exists.
                activity.currentProject?.bgImagePath?.let {
                    val uriPath = UriPaths.getPath(activity, Uri.parse(it))
                    if (uriPath != null) {
                        val file = File(uriPath)
                        if (file.exists())
                            file.delete()
                    }
                }
            }
        }

        fun deleteTaskRows(activity: MainActivity, id: Int) {
            val current = AppDb.instance
            // The database is rebuilt when it is missing or closed; only the builder call runs
            // under the class lock.
            if (current == null || !current.isOpen) {
                synchronized(AppDb::class.java) {
                    AppDb.instance = Room.databaseBuilder(activity, AppDb::class.java, "appDb").build()
                }
            }
            val db = AppDb.instance!!
            val pixmapDao = db.projectPixmapDao()
            val projectDao = db.projectDao()
            val projectPixmap = ProjectPixmap()
            // All links for this project are cleared first and then rebuilt from the current
            // layers.
            pixmapDao.deleteByProjectId(id)
            // Bitmaps used as a layer's main resource are linked to the project; unused ones are removed
            bitmapCache.keys.forEach {
                // A bitmap referenced as any ImagePath's secondaryId is skipped entirely, so it is
                // neither linked nor deleted.
                if (activity.layers.any {layer -> layer is ImagePath && layer.secondaryId == it}) return@forEach
                // The same ProjectPixmap instance is reused for every insert, with its two ids
                // overwritten each time.
                if (activity.layers.any {layer -> layer is ImagePath && layer.resourceId == it}) {
                    projectPixmap.pixmapId = it
                    projectPixmap.projectId = id
                    pixmapDao.insert(projectPixmap)
                    projectDao.deleteBitmapFromProject(0, it)
                } else {
                    // An unlinked bitmap is deleted only when no project pixmap row still
                    // references it.
                    if (pixmapDao.getProjectPixmapsById(it.toLong()).isEmpty()) projectDao.deleteBitmapById(it.toLong())
                }
            }
        }

        fun showMessage(activity: MainActivity, title: Int? = null, message: Int? = null, onPositive: (() -> Unit)? = null,
                        onNegative: (() -> Unit)? = null, onNeutral: (() -> Unit)? = null, cancelable: Boolean = true) {
            activity.showDialog(title?.let { activity.getString(it) }, message?.let { activity.getString(it) },
                onPositive, onNegative, null, cancelable)
        }

        fun renderThumbnail(activity: MainActivity, project: Project, parsedLayers: List<VectorPath>?, drawBg: Boolean = true, loadBg: Boolean = true) {
            val thumbPath = ImageUtils.getThumbnailPath(activity, project.fgPhotoPath!!)
            val thumbnail = File(thumbPath)
            // The thumbnail keeps the project aspect ratio at a fixed width. For example, 1200x800
            // gives a ratio of 1.5, so a 128 px width yields a height of 85 after truncation.
            val ratio = project.width / project.height.toFloat()
            val size = activity.resources.getDimensionPixelSize(R.dimen.dp64)
            val width = size
            val height = (width / ratio).toInt()
            val tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(tmpBitmap)
            val canvasRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            if (activity.previewBitmap != null) {
                val bitmapRatio = activity.previewBitmap!!.width / activity.previewBitmap!!.height.toFloat()
                // The canvas rect is recomputed only when there is no preview or its ratio differs
                // from the project's.
                if (bitmapRatio != ratio) activity.setCanvasRect(canvasRect)
            } else activity.setCanvasRect(canvasRect)

            // The background fill gradient is saved here and restored after the layers are drawn.
            val paint = activity.bgBox.fillGradient
            val layers = parsedLayers ?: ArrayList<VectorPath>().also {
                ItemParser.parse(activity, project.layersData!!, it)
                VectorPath.initAll(it)
                activity.bindItems(it)
            }
            var bgImage: Bitmap? = null
            if (loadBg) {
                project.bgImagePath?.let {
                    // The live background bitmap is reused when the stored path matches it
                    // exactly, with a case-sensitive compare.
                    bgImage = if (it.equals(activity.backgroundImage?.path, false)) activity.backgroundImage?.bitmap else {
                        val uri = Uri.parse(it)
                        val path = UriPaths.getPath(activity, uri)
                        if (path != null) {
                            try {
                                val bitmapSize = ImageUtils.getImageSize(path)
                                // Integer division gives the decode sample size. A 4000 px wide
                                // image with a 128 px thumbnail gives 31, and an image narrower
                                // than the thumbnail gives 0.
                                val sampleSize = (bitmapSize.width / width)
                                ImageUtils.decodeBitmap(path, sampleSize)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    }
                }
            }

            if (drawBg) activity.drawBackground(canvas, bgImage, project.bgColor, canvasRect)
            // Only a bitmap decoded here is recycled; the activity's own background bitmap stays
            // alive.
            if (bgImage != activity.backgroundImage?.bitmap) bgImage?.recycle()
            layers.forEach {
                // Layers with constrainY set are left out of the thumbnail.
                if (!it.constrainY)
                    it.draw(canvas, canvasRect)
            }
            activity.bgBox.fillGradient = paint
            activity.saveBitmap(thumbnail, null, tmpBitmap, false)
            tmpBitmap.recycle()
        }

        fun markDirty(activity: MainActivity, invalidate: Boolean = true) {
            // The save flag is set even when invalidate is false and no redraw happens.
            saveChanges = true
            if (invalidate) activity.invalidateCanvas()
        }

        fun saveProjectAsync(activity: MainActivity, forceCopy: Boolean = false) {
            // lifecycleScope runs this on the main thread by default and cancels it when the
            // activity is destroyed.
            activity.lifecycleScope.launch {
                saveBackgroundImage(activity, forceCopy)
            }
        }

        fun findVisibleEditor(activity: MainActivity, onlyActive: Boolean = true): EditorDialog? {
            return if (onlyActive)
                // Returns the editor only when E() is true. With onlyActive false the result is
                // always null.
                activity.activeEditor?.takeIf { it.E() }
            else
                null
        }
    }
}

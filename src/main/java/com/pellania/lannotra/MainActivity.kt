/*
 * Runs the app's single activity: it builds the drawer, the two toolbars, the ad banner and the
 * please-wait overlay, and it holds the editing state that the editor fragments read and change
 * directly, such as the layer list, the background box, the base and background photos, the task
 * lists and the companion bitmap cache keyed by pixmap id. Saving goes from buildProject, which
 * serializes the layers with PathCodec, through Room writes, renderThumbnail and deleteTaskRows.
 * deployProject runs the reverse path and renders every image layer into its own cached copy via
 * duplicateBitmap and renderImage. Session saves write the state as JSON to session.txt under
 * saveLock, and getSessionSuspender reads it back. onCreate must run first, because binding, bgBox
 * and both toolbar adapters are lateinit and are set only there.
 */
package com.pellania.lannotra

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextPaint
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.MimeTypeMap
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.TextUtilsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import app.bezier.DepthCounter
import app.bezier.ImagePath
import app.bezier.NodeLinker
import app.bezier.RectPath
import app.bezier.VectorPath
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.CutterState
import app.cutter.view.Gradient
import app.cutter.view.PathCodec
import app.cutter.view.Selector
import app.cutter.view.ToolbarAdapter
import app.dialogs.AlertDialogFragment
import app.dialogs.ProjectNameDialog
import app.edit.undo.PathAction
import app.layouts.ActivityMainBinding
import app.media.AppRater
import app.media.BitmapItem
import app.media.BlurMaskRenderer
import app.media.DeleteSelectedImagesAction
import app.media.DeleteUnusedImagesAction
import app.media.FadeCollapseListener
import app.media.FadeListener
import app.media.GlobalBitmapsLoader
import app.media.ImageInfo
import app.media.ImageUtils
import app.media.MediaItem
import app.media.MenuAction
import app.media.Photo
import app.media.VerToolbarClickHandler
import app.media.PleaseWaitFader
import app.media.ProcessImageIntentTask
import app.media.HorToolbarClickHandler
import app.media.RenderScriptBlur
import app.media.ReviewCompleteListener
import app.media.SearchCloseListener
import app.media.SearchQueryListener
import app.media.Session
import app.media.UriPaths
import app.project.db.Project
import app.project.db.ProjectEntity
import app.project.db.PixmapEntity
import app.project.db.ProjectPixmap
import app.ui.actions.BaseFragment
import app.ui.actions.ToolbarClickListener
import app.util.AppUtils
import app.util.AppUtils.dpToPx
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.pellania.lannotra.db.AppDb
import com.pellania.lannotra.fragments.MainFragment
import com.pellania.lannotra.fragments.MyImagesFragment
import com.pellania.lannotra.views.ProgressCircle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

class HeightUpdateListener(
    private val view: View,
    private val targetHeight: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animated value is read as a Float, so the animator must come from
        // ValueAnimator.ofFloat; with targetHeight 200 a value of 0.25 sets the height to 50.
        // requestLayout is needed because changing layoutParams alone does not start a new measure
        // pass.
        view.layoutParams.height = ((animator.animatedValue as Float) * targetHeight).toInt()
        view.requestLayout()
    }
}

/**
 * Paired with HeightUpdateListener in hideViewCollapsing: once the height has shrunk to 0 it hides
 * the view and restores the starting height, so the next time the view is shown it opens at full
 * size instead of at 0.
 */
class CollapseEndListener(
    private val view: View,
    private val targetHeight: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        AppUtils.hide(view)
        view.layoutParams.height = targetHeight
    }
}

// Ignores the received string and runs the optional callback
class StringCallbackLambda(
    private val callback: (() -> Unit)?,
) : (String) -> Unit {
    override fun invoke(value: String) {
        callback?.invoke()
    }
}

/**
 * Wraps a lambda as a click listener; the clicked view is ignored.
 */
class RunClickListener(
    private val action: () -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        action()
    }
}

/**
 * The activity is also the drawer's item listener and passes each selection on to activeEditor.
 * Most fields are public and are set directly by fragments and helper classes, so changing what
 * one of them means affects code outside this class.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Four ARGB colors that share the same 0x66 alpha byte and differ only in their RGB part.
     */
    @JvmField
    val shadowColors = intArrayOf(
        0x66000000,
        0x66FF0000,
        0x6600FF00,
        0x663399FF
    )
    /**
     * isMaskMode tests for editMode 2 and isErasing tests for brushMode 1, while isBrushActive is
     * true for any brushMode other than 2; finishColoring puts both back to these starting values
     * 1 and 2.
     */
    var editMode = 1
    var brushMode = 2
    /**
     * Toolbar actions keyed by menu id. The insertion order of this LinkedHashMap is the order in
     * which refreshViews fills the horizontal toolbar and the overflow list, and the map must hold
     * R.id.action_more whenever the actions overflow.
     */
    @JvmField
    val actionItems = linkedMapOf<Int, MenuAction>()

    private var currentProjectId: Long = -1L
    private var currentPath = "/"
    var isFirstRun = true

    // Actions
    val runningTasks: MutableList<PathAction> = ArrayList()
    /**
     * runningTasks is the history that addTask appends to and trims from the front, while
     * deferredTasks is released and emptied whenever addTask receives a new task; clearTasks and
     * clearAllTasks release entries before dropping them.
     */
    val deferredTasks: MutableList<PathAction> = ArrayList()

    /**
     * Boxes held while images are loaded; clearLoadedImages clears each box before emptying the
     * list.
     */
    var boxes: MutableList<VectorPath> = ArrayList()
    /** The layers, in order; each layer may hold children. */
    val layers = mutableListOf<VectorPath>()
    /**
     * The on-screen canvas area. updateImageRect fits the base image inside it and writes the
     * result into canvasRect2, and computeFittedRect uses only its proportions.
     */
    var canvasRect = RectF()
    @JvmField
    var isForegroundSelected = true
    private var isAutoFit: Boolean = true
    // 0x33111111: translucent dark grey
    private var shadowColor = 0x33111111
    var scaleFactor = 1f
    var moveScale = 1f
    var handleSize = 24
    var cornerRadius = 24
    var cellWidth = 24
    var cellHeight = 24
    var paint = Paint()
    /**
     * Where drawLayers draws the base image, in screen coordinates; only updateImageRect sets it,
     * and it keeps its old value when there is no base image.
     */
    val canvasRect2 = RectF()
    /**
     * File path read for request code 20 in getImagePathFromIntent, trimmed of spaces and control
     * characters before use.
     */
    var cameraPhotoPath = ""
    /**
     * Both toolbar adapters and rvToolbarVer are assigned in onCreate, so refreshViews,
     * setVerToolbarVisible and setMenuEnabled may only run after that.
     */
    lateinit var toolbarVerAdapter: ActionOptionAdapter
    lateinit var toolbarHorAdapter: ToolbarAdapter
    /**
     * The DST_ATOP mode used when renderImage draws the blurred copy back; it is created together
     * with the blur buffers and set back to null by clearBitmaps.
     */
    var xfermode: PorterDuffXfermode? = null
    lateinit var rvToolbarVer: RecyclerView
    /**
     * One animator shared by showPleaseWait and hidePleaseWait and driving PleaseWaitFader. Both
     * end it and restart it from its current value, so a fade that is reversed halfway continues
     * from the alpha already shown.
     */
    private lateinit var fadeValueAnimator: ValueAnimator
    /**
     * Set to false when the overlay starts fading in and to true when it starts fading out.
     */
    var animating: Boolean = false
    /**
     * Reused by the global layout listener in onCreate to receive the visible display frame, so no
     * new Rect is made on each layout pass.
     */
    val srcRect = Rect()
    private var adView: AdView? = null
    /**
     * Nesting count of showPleaseWait calls; hidePleaseWait fades the overlay out only when the
     * count returns to 0, and the count never goes below 0.
     */
    private var waitCount = 0
    /**
     * Created and reloaded in setupAds; it stays null when setupAds throws, because onCreate only
     * prints that exception.
     */
    @JvmField
    var interstitialAd: InterstitialAd? = null
    /** -1 until the first interstitial check reads the stored time. */
    @JvmField
    var lastInterstitialTime: Long = -1
    /**
     * An image intent kept until the main editor can process it. onCreate stores the launch intent
     * here on a fresh start, and onNewIntent stores later ones when the main editor is not active.
     */
    var pendingIntent: Intent? = null
    var backupBitmap: Bitmap? = null

    @JvmField
    var newProjectRequested = false
    /**
     * When true, getBitmapWithInfo and loadImage decode with sample size 1 instead of
     * calcSampleSize; the long-press dialog of HelpFragment sets it.
     */
    var fullSize = false
    /**
     * The screen that last registered itself, as HelpFragment does in onViewCreated; back presses,
     * drawer items, invalidateCanvas, activeLayer and findVisibleEditor all go through it.
     */
    @JvmField
    var activeEditor: BaseFragment? = null
    /**
     * Set in onCreate on a fresh start when the "lcdu" preference holds any value.
     */
    @JvmField
    var exportResultPending = false
    /**
     * True when a saved session should be restored: either the bundle of a recreated activity
     * carries "sessionSaved", or the "ars" preference is true and session.txt exists.
     */
    var sessionPending = false
    // Whether an empty canvas is shown.
    var showEmptyCanvas = false
    /**
     * Kept up to date by the global layout listener registered in onCreate.
     */
    var isKeyboardVisible: Boolean = false
    /**
     * Null until a project is saved or loaded. While it is null, saveProject asks for a name and
     * creates a new row; otherwise it replaces the existing row.
     */
    @JvmField
    var currentProject: ProjectEntity? = null
    /**
     * Decides in onImageLoaded whether a picked image becomes the background or the base image,
     * and is reset there; while it is set, onPause does not save the session.
     */
    @JvmField
    var pickingBackground: Boolean = false
    var activeSelector: Selector? = null
    /**
     * The photo behind the layers; its path is stored as the project's bgImagePath and moved into
     * projImages by saveBackgroundImage.
     */
    @JvmField
    var backgroundImage: Photo? = null
    /**
     * When set, drawLayers draws it in place of every other background, and saveSession may store
     * the clone mask at its pixel size.
     */
    @JvmField
    var baseImage: Photo? = null
    /**
     * The checkerboard image built by createTiledBitmap from tiled.png and drawn under transparent
     * backgrounds; drawLayers dereferences it in those cases, so it must exist before such a draw.
     */
    var previewBitmap: Bitmap? = null
    /**
     * The canvas background as a RectPath created in onCreate, holding the fill color and an
     * optional gradient. buildProject serializes it as a trailing layer only while it has a
     * gradient, and restoreBackgroundLayer takes that entry back out.
     */
    lateinit var bgBox: VectorPath
    /** The view binding for the activity's layout. */
    lateinit var binding: ActivityMainBinding
    /**
     * activeLayer uses the parent of this box when it has one, so edits go to the top-level path.
     */
    var selectedBox: VectorPath? = null
    /**
     * Start time of the last background session save. saveSessionInBackground skips calls that
     * come within 5 seconds of it, and onPause sets it to 0 to force a save.
     */
    private var lastSessionSaveTime: Long = 0
    /**
     * Set on the IO thread for the length of a background save, so a second save is not launched
     * while the first runs.
     */
    private var isSavingSession: Boolean = false
    /**
     * Shape drawn over the base image by drawLayers and saved in the session as "trimShape".
     */
    var activeBox: VectorPath? = null
    var cutterState: CutterState? = null
    /**
     * Read from the "key_fci" preference in onCreate, with 2 when the preference is missing.
     */
    @JvmField
    var cloneMaskState = 0
    /**
     * Target canvas of renderImage; prepareCanvas and deployProject point it at the layer's own
     * copy in bitmapCache just before each render.
     */
    var drawCanvas: Canvas? = null
    /**
     * Built lazily by renderImage together with firstBitmap and blurBitmap, and destroyed by
     * clearBitmaps.
     */
    var renderScriptBlur: RenderScriptBlur? = null
    val blurSrcRect = Rect()
    private val blurDstRectF = RectF()
    /**
     * finishColoring recycles its three bitmaps and drops it; saveSession writes its pathBitmap to
     * clone_mask.png while in mask mode with a base image.
     */
    var cloneMask: BlurMaskRenderer? = null
    /**
     * The small padded input of the blur in renderImage; blurBitmap, below, is the blur output of
     * the same size.
     */
    var firstBitmap: Bitmap? = null
    /**
     * Read from the "show_sc" preference in onCreate.
     */
    var showStrokeCircle = false
    var imagePicked = false
    var blurBitmap: Bitmap? = null
    /** While set, a finished zoom animation leaves the scale factor as it is. */
    var scaleLocked = false

    private var editorSession: Session? = null

    private var isInitialized = false
    private var isStateSaved = false

    var tool: Int = 0
    var udp: Boolean = false
    var selectedImage: VectorPath? = null
    var brushScale: Float = 1.0f
    var isLoading: Boolean = false
    var activeImage: VectorPath? = null

    private var currentState = 0

    // --- Tools & Paths ---
    var boxIndex: Int = 0

    // --- State Flags ---
    var push = false
    var changing = false
    var preview = false
    var busy = false

    // --- Data Lists ---
    var pushedPaths: MutableList<VectorPath> = ArrayList()

    // --- Helpers & States ---
    var trace = true
    var canvasW = 24
    var canvasH = 24

    var scaleX = 1f
    var scaleY = 1f

    private val tempRectF = RectF()
    private val dstRect = Rect()

    /**
     * Shared by every instance and kept when the activity is recreated. onCreate overwrites the
     * size fields with resource dimensions, and the four lateinit bitmaps must be assigned before
     * they are read.
     */
    companion object{
        lateinit var rotatorBmp: Bitmap
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var cropBmp: Bitmap
        // Set by updateImageRect to screen pixels per base-image pixel; a 4000 px wide image
        // fitted into 1000 px gives 0.25.
        @JvmField
        var displayScale = 1f
        // Set to 32 dp in pixels in onCreate.
        @JvmField
        var stencilDotSize = 0
        // Loaded from the "stk_w" preference in onCreate, with 1 as the default there.
        @JvmField
        var brushWidth = 2f
        // Loaded from the "stk_blu" preference in onCreate, with 0.5 as the default there.
        @JvmField
        var brushBlur = 1f
        @JvmField
        var dp4Size = 4
        @JvmField
        var dp1Size: Int = 1
        // True if there are unsaved changes:
        @JvmField
        var saveChanges = false
        @JvmField
        var dirtyFlag = false
        // Replaced in onCreate by the touch_margin dimension, and controlPointSize below by the
        // control_point_size dimension.
        @JvmField
        var touchMargin = 12f
        @JvmField
        var controlPointSize = 12f
        // Set in onCreate to 16 font asset names; position 0 is "default.ttf" and position 15 is
        // "openSans.ttf".
        lateinit var typefaceNames: List<String>
        /**
         * LinkedHashMap keeps insertion order, so the reversed sweep visits the newest bitmaps
         * first. Being in the companion, the cache is shared by every instance of this activity.
         * This is shared by all instances and keyed by ImagePath.secondaryId.
         */
        @JvmField
        val bitmapCache: MutableMap<Int, BitmapItem> = LinkedHashMap()
        // Overwritten in onCreate with the real display width in pixels.
        @JvmField
        var maxBitmapSize = 512f
        /**
         * DISPLAY_NAME is used above Android P; P and below use TITLE.
         * The column the MediaStore rename writes: "_display_name" above SDK 28, "title" below.
         */
        @JvmField
        var displayNameColumn = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            MediaStore.MediaColumns.DISPLAY_NAME
        } else {
            MediaStore.MediaColumns.TITLE
        }
        @JvmField
        var nextBitmapId = 1
        // Serializes saveSession calls from saveSessionAsync and saveSessionInBackground with each
        // other and with the list refill in deployProject.
        @JvmField
        val saveLock = Any()
        /** Set when the open project is deleted from the project list. */
        @JvmField
        var projectDeleted = false
        /** Outline width of the oval stencil: one dp in pixels. */
        val thinStrokeWidth: Float get() = dp1Size.toFloat()
        /** Size of the stencil's handle dots: the control point size. */
        val handleDotSize: Float get() = controlPointSize

        // Runs the deletion action for the given items; reloadFragment is passed through
        // unchanged.
        suspend fun deleteSelectedImages(activity: MainActivity, images: ArrayList<MediaItem>, reloadFragment: Boolean) =
            DeleteSelectedImagesAction(activity, images, reloadFragment).run()

        // Gives a project its own copy of the background image in projImages. A source lying
        // directly in images, or any source when forceCopy is set, gets a new file named i plus
        // the current milliseconds. The temporary source in images is then deleted, and
        // backgroundImage.path points at the new file. With no background image, the file named by
        // the open project's bgImagePath is deleted instead.
        fun saveBackgroundImage(activity: MainActivity, forceCopy: Boolean) {
            val sdkInt = Build.VERSION.SDK_INT

            if (activity.backgroundImage != null) {
                val imagesDir = File(activity.filesDir, "images")
                imagesDir.mkdir()
                val projImagesDir = File(activity.filesDir, "projImages")
                if (!projImagesDir.exists()) projImagesDir.mkdir()

                val sourceFile = File(activity.backgroundImage!!.path)
                if (sourceFile.parentFile == imagesDir || forceCopy) {
                    // The extension is webp, except that a png source on API levels below 18 keeps
                    // its own extension; "photo.png" on API 30 becomes i followed by the
                    // milliseconds and ".webp".
                    val targetFile = File(projImagesDir.absolutePath, "i${System.currentTimeMillis()}.${run {
                        val ext = sourceFile.extension
                        if (ext.contains("png") && sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR2) ext
                        else "webp"
                    }}")

                    // Only reachable with forceCopy, since a source in images fails this test. A
                    // file already in projImages is copied byte for byte, and the checks throw
                    // before anything is written when the source is gone or the target name is
                    // taken.
                    if (sourceFile.parentFile == projImagesDir) {
                        if (!sourceFile.exists())
                            throw NoSuchFileException(file = sourceFile, reason = "The source file doesn't exist.")
                        if (targetFile.exists())
                            throw FileAlreadyExistsException(file = sourceFile, other = targetFile, reason = "The destination file already exists.")
                        if (sourceFile.isDirectory) {
                            if (!targetFile.mkdirs())
                                throw FileSystemException(file = sourceFile, other = targetFile, reason = "Failed to create target directory.")
                        } else
                            sourceFile.copyTo(targetFile)
                    } else {
                        // Any other source is re-encoded from the photo's decoded bitmap at
                        // quality 90, in the format that matches the target extension; an
                        // exception is printed and the method goes on.
                        try {
                            val outputStream = FileOutputStream(targetFile)
                            when(targetFile.extension) {
                                "png" -> activity.backgroundImage?.bitmap?.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                                "webp" -> if(activity.backgroundImage?.bitmap != null) {
                                    // WEBP_LOSSY exists from API 30; older levels use the WEBP
                                    // format.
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

                    // Only a temporary source in images is deleted; a source kept elsewhere, such
                    // as one already in projImages, stays where it is.
                    if (sourceFile.parentFile!! == imagesDir)
                        sourceFile.delete()
                    activity.backgroundImage!!.path = targetFile.absolutePath
                }
            } else {
                // Resolves the stored path or URI through UriPaths and deletes that file when it
                // exists; nothing happens when the project has no stored path.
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

        // Rebuilds the links between a project and its pixmaps. All project_pixmap rows of the
        // project are deleted, then each cached id is checked. Ids that are some layer's
        // secondaryId, the per-layer render copies, are skipped. Ids used as a layer's resourceId
        // get a link row, and their pixmap row's project id is set to 0. Any other id is deleted
        // from the pixmap table unless some project still links to it. It runs on the caller's
        // thread, which is IO in both save paths.
        fun deleteTaskRows(activity: MainActivity, id: Int) {
            val current = AppDb.instance
            // The database is opened when it is missing or closed; the same check appears in
            // saveProject, deployProject and saveProjectCoroutine.
            if (current == null || !current.isOpen) {
                AppDb.open(activity)
            }
            val db = AppDb.instance!!
            val projectPixmapDao = db.projectPixmapDao()
            val pixmapDao = db.pixmapDao()
            // One ProjectPixmap object is refilled and inserted again for each linked id.
            val projectPixmap = ProjectPixmap()
            projectPixmapDao.deleteByProjectId(id.toLong())
            // Bitmaps used as a layer's main resource are linked to the project; unused ones are removed
            bitmapCache.keys.forEach {
                // return@forEach moves on to the next key, so a render copy is neither linked nor
                // deleted.
                if (activity.layers.any {layer -> layer is ImagePath && layer.secondaryId == it}) return@forEach
                if (activity.layers.any {layer -> layer is ImagePath && layer.resourceId == it}) {
                    projectPixmap.pixmapId = it
                    projectPixmap.projectId = id
                    projectPixmapDao.insert(projectPixmap)
                    pixmapDao.updateProjectId(0, it)
                } else {
                    if (projectPixmapDao.getByPixmapId(it.toLong()).isEmpty()) pixmapDao.deleteById(it.toLong())
                }
            }
        }

        // Draws a 64 dp wide thumbnail whose height follows the project viewport, such as 168 x
        // 126 px for a 1024 x 768 viewport at 168 px per 64 dp, and writes it to the project's
        // thumbnail file without adding it to the gallery. Layers come from parsedLayers or are
        // parsed from project.paths. loadBg decodes the stored background, drawBg draws the
        // background through drawLayers, and layers with constrainY set are left out.
        fun renderThumbnail(activity: MainActivity, project: Project, parsedLayers: List<VectorPath>?, drawBg: Boolean = true, loadBg: Boolean = true) {
            val thumbPath = ImageUtils.getThumbnailPath(activity, project.thumbName!!)
            val thumbnail = File(thumbPath)
            val ratio = project.viewPortW / project.viewPortH.toFloat()
            val size = activity.resources.getDimensionPixelSize(R.dimen.dp64)
            val width = size
            val height = (width / ratio).toInt()
            val tmpBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(tmpBitmap)
            val canvasRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            // previewBitmap is rebuilt when it is missing or when its aspect differs from the
            // thumbnail's, so the checkerboard drawn by drawLayers fits; it keeps the thumbnail's
            // proportions afterwards.
            if (activity.previewBitmap != null) {
                val bitmapRatio = activity.previewBitmap!!.width / activity.previewBitmap!!.height.toFloat()
                if (bitmapRatio != ratio) activity.createTiledBitmap(canvasRect)
            } else activity.createTiledBitmap(canvasRect)

            // bgBox's gradient is saved here and put back before the file is written, because
            // restoreBackgroundLayer may replace it with the project's own gradient while parsing.
            val paint = activity.bgBox.fillGradient
            val layers = parsedLayers ?: ArrayList<VectorPath>().also {
                PathCodec.parseItems(activity, project.paths!!, it)
                VectorPath.linkPaths(it)
                activity.restoreBackgroundLayer(it)
            }
            var bgImage: Bitmap? = null
            if (loadBg) {
                project.bgImagePath?.let {
                    // The background bitmap already loaded for this path is reused. Any other path
                    // is decoded with a sample size equal to the image width divided by the
                    // thumbnail width, so a 4000 px wide image and a 168 px thumbnail give 23; a
                    // failed decode leaves no background image.
                    bgImage = if (it.equals(activity.backgroundImage?.path, false)) activity.backgroundImage?.bitmap else {
                        val uri = Uri.parse(it)
                        val path = UriPaths.getPath(activity, uri)
                        if (path != null) {
                            try {
                                val bitmapSize = ImageUtils.getImageSize(path)
                                val sampleSize = (bitmapSize.width / width)
                                ImageUtils.decodeSampledBitmap(path, sampleSize)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        } else null
                    }
                }
            }

            if (drawBg) activity.drawLayers(canvas, bgImage, project.bgColor, canvasRect)
            // Only a bitmap decoded here is recycled; the one shared with backgroundImage stays in
            // use.
            if (bgImage != activity.backgroundImage?.bitmap) bgImage?.recycle()
            layers.forEach {
                if (!it.constrainY)
                    it.draw(canvas, canvasRect)
            }
            activity.bgBox.fillGradient = paint
            activity.saveBitmap(thumbnail, null, tmpBitmap, false)
            tmpBitmap.recycle()
        }

        // Launches saveBackgroundImage in lifecycleScope without a dispatcher, so it runs on the
        // main thread and is cancelled with the activity.
        fun saveProjectAsync(activity: MainActivity, forceCopy: Boolean = false) {
            activity.lifecycleScope.launch {
                saveBackgroundImage(activity, forceCopy)
            }
        }
    }

    // --- Lifecycle ---

    override fun onCreate(savedInstanceState: Bundle?) {
        // Binds the layout by hand. Each required view is looked up in turn, and missingViewId
        // always holds the id of the next view to check, so a missing view ends in the
        // NullPointerException at the bottom naming that id. After binding it sets up fonts, the
        // fade animator, the rating prompt, sizes, preferences, ads, both toolbars, keyboard
        // detection and bgBox, and decides whether a session or an image intent waits.
        val sdkInt = Build.VERSION.SDK_INT
        super.onCreate(savedInstanceState)
        val rootView = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Id of the view reported when the layout misses it
        var missingViewId = R.id.action_back
        val actionBack = rootView.findViewById<ImageButton>(R.id.action_back)
        if (actionBack != null) {
            missingViewId = R.id.action_bar
            val actionBar = rootView.findViewById<ConstraintLayout>(R.id.action_bar)
            if (actionBar != null) {
                missingViewId = R.id.ad_banner_container
                val adBannerContainer = rootView.findViewById<LinearLayout>(R.id.ad_banner_container)
                if (adBannerContainer != null) {
                    val drawerLayout = rootView as DrawerLayout
                    missingViewId = R.id.nav_host_fragment
                    val navHostFragment = rootView.findViewById<FragmentContainerView>(R.id.nav_host_fragment)
                    if (navHostFragment != null) {
                        missingViewId = R.id.nav_view
                        val navView = rootView.findViewById<NavigationView>(R.id.nav_view)
                        if (navView != null) {
                            missingViewId = R.id.please_wait_cancel
                            val pleaseWaitCancel = rootView.findViewById<AppCompatButton>(R.id.please_wait_cancel)
                            if (pleaseWaitCancel != null) {
                                missingViewId = R.id.please_wait_message
                                val pleaseWaitMessage = rootView.findViewById<TextView>(R.id.please_wait_message)
                                if (pleaseWaitMessage != null) {
                                    missingViewId = R.id.please_wait_progress_fin
                                    val pleaseWaitProgressFin = rootView.findViewById<ProgressCircle>(R.id.please_wait_progress_fin)
                                    if (pleaseWaitProgressFin != null) {
                                        missingViewId = R.id.please_wait_screen
                                        val pleaseWaitScreen = rootView.findViewById<ConstraintLayout>(R.id.please_wait_screen)
                                        if (pleaseWaitScreen != null) {
                                            missingViewId = R.id.rv_toolbar_hor
                                            val rvToolbarHor = rootView.findViewById<RecyclerView>(R.id.rv_toolbar_hor)
                                            if (rvToolbarHor != null) {
                                                missingViewId = R.id.rv_toolbar_ver
                                                val rvToolbarVer = rootView.findViewById<RecyclerView>(R.id.rv_toolbar_ver)
                                                if (rvToolbarVer != null) {
                                                    missingViewId = R.id.toolbar_search
                                                    val toolbarSearch = rootView.findViewById<SearchView>(R.id.toolbar_search)
                                                    if (toolbarSearch != null) {
                                                        missingViewId = R.id.toolbar_title
                                                        val toolbarTitle = rootView.findViewById<TextView>(R.id.toolbar_title)
                                                        if (toolbarTitle != null) {
                                                            // The root DrawerLayout is passed both as the
                                                            // binding root and as the drawer that binding.drawer
                                                            // returns.
                                                            val mainBinding = ActivityMainBinding(drawerLayout, actionBack, actionBar, adBannerContainer, drawerLayout, navHostFragment, navView, pleaseWaitCancel, pleaseWaitMessage, pleaseWaitProgressFin, pleaseWaitScreen, rvToolbarHor, rvToolbarVer, toolbarSearch, toolbarTitle)
                                                            binding = mainBinding
                                                            setContentView(mainBinding.getRoot())
                                                            // The loop maps index i to a font asset name; any
                                                            // index not listed, here only 15, falls to
                                                            // openSans.ttf.
                                                            val names = ArrayList<String>(16)
                                                            for (i in 0..15) {
                                                                names.add(when (i) {
                                                                    0 -> "default.ttf"
                                                                    1 -> "aclonica.ttf"
                                                                    2 -> "comfortaa.ttf"
                                                                    3 -> "comicNeueSans.ttf"
                                                                    4 -> "digital.ttf"
                                                                    5 -> "elsieSwashCaps.ttf"
                                                                    6 -> "emilysCandy.ttf"
                                                                    7 -> "indieFlower.ttf"
                                                                    8 -> "lora.ttf"
                                                                    9 -> "nosifer.ttf"
                                                                    10 -> "pinyonScript.ttf"
                                                                    11 -> "playball.ttf"
                                                                    12 -> "righteous.ttf"
                                                                    13 -> "roboto.ttf"
                                                                    14 -> "sirinStencil.ttf"
                                                                    else -> "openSans.ttf"
                                                                })
                                                            }
                                                            typefaceNames = names
                                                            // Created once here; showPleaseWait and
                                                            // hidePleaseWait reuse it and change its range and
                                                            // duration.
                                                            fadeValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                                                            fadeValueAnimator.addUpdateListener(PleaseWaitFader(this))
                                                            fadeValueAnimator.interpolator = AccelerateDecelerateInterpolator()
                                                            fadeValueAnimator.duration = 1000

                                                            // Loads the global bitmaps on the IO dispatcher; the
                                                            // loader object is cast to a suspend block and tied
                                                            // to the activity's lifecycle.
                                                            @Suppress("UNCHECKED_CAST")
                                                            lifecycleScope.launch(Dispatchers.IO, block = GlobalBitmapsLoader(this, null) as suspend CoroutineScope.() -> Unit)
                                                            // On API 21 and later the in-app review flow is
                                                            // requested, at most once every 6 hours and only
                                                            // when the first recorded launch is at least 7 days
                                                            // old or the prompt counter has reached 10; the
                                                            // counter grows by one on every creation while
                                                            // "showRater" is true.
                                                            val rater = AppRater(this)
                                                            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                                                                if (rater.preferences.getBoolean("showRater", true)) {
                                                                    val currentTimeMillis = System.currentTimeMillis()
                                                                    var firstTimeStamp = rater.preferences.getLong("firstTimeStamp", -1)
                                                                    if (firstTimeStamp < 0) {
                                                                        firstTimeStamp = currentTimeMillis
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putLong("firstTimeStamp", firstTimeStamp)
                                                                        editor.apply()
                                                                    }
                                                                    // Whole days since the first recorded launch,
                                                                    // 86400000 ms each; 6 days and 23 hours still counts
                                                                    // as 6.
                                                                    val days = (currentTimeMillis - firstTimeStamp) / 86400000
                                                                    val promptsCounter = rater.preferences.getInt("promptsCounter", 0)
                                                                    val lastCheckMills = rater.preferences.getLong("lastCheckMills", 0L)
                                                                    // Ask for an in-app review at most every 6 hours, once the app is a week old or was opened 10 times
                                                                    if (System.currentTimeMillis() - lastCheckMills > 6 * 3600 * 1000 && (days >= 7 || promptsCounter >= 10)) {
                                                                        val activity: Context = rater.activity
                                                                        val context = activity.applicationContext ?: activity
                                                                        val reviewManager = ReviewManagerFactory.create(context)
                                                                        reviewManager.requestReviewFlow().addOnCompleteListener(ReviewCompleteListener<ReviewInfo>(rater, reviewManager))
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putLong("lastCheckMills", currentTimeMillis)
                                                                        editor.apply()
                                                                    }
                                                                    // Keep track of the number of times the user is prompted
                                                                    val editor = rater.preferences.edit()
                                                                    editor.putInt("promptsCounter", promptsCounter + 1)
                                                                    editor.apply()
                                                                }
                                                            } else {
                                                                // Below API 21 a rating dialog is shown instead.
                                                                // Once lastRemindMeLater holds a time, the dialog
                                                                // returns after 3 whole days and the counter no
                                                                // longer changes; otherwise the 7-day or 10-launch
                                                                // rule applies on every creation, with no 6-hour
                                                                // limit.
                                                                if (rater.preferences.getBoolean("showRater", true)) {
                                                                    val lastRemindMeLater = rater.preferences.getLong("lastRemindMeLater", -1)
                                                                    if (lastRemindMeLater > 0) {
                                                                        val daysLater = (System.currentTimeMillis() - lastRemindMeLater) / 86400000
                                                                        if (daysLater >= 3) {
                                                                            rater.showRatingDialog()
                                                                        }
                                                                    } else {
                                                                        var firstTimeStamp = rater.preferences.getLong("firstTimeStamp", -1)
                                                                        if (firstTimeStamp < 0) {
                                                                            firstTimeStamp = System.currentTimeMillis()
                                                                            val editor = rater.preferences.edit()
                                                                            editor.putLong("firstTimeStamp", firstTimeStamp)
                                                                            editor.apply()
                                                                        }
                                                                        val days = (System.currentTimeMillis() - firstTimeStamp) / 86400000
                                                                        val promptsCounter = rater.preferences.getInt("promptsCounter", 0)
                                                                        if (days >= 7 || promptsCounter >= 10) {
                                                                            rater.showRatingDialog()
                                                                        }
                                                                        val editor = rater.preferences.edit()
                                                                        editor.putInt("promptsCounter", promptsCounter + 1)
                                                                        editor.apply()
                                                                    }
                                                                }
                                                            }
                                                            // Drawer items go to onNavigationItemSelected; a
                                                            // null tint list keeps the icons' own colors.
                                                            val navigationView = this.findViewById<NavigationView>(R.id.nav_view)
                                                            navigationView.setNavigationItemSelectedListener(this)
                                                            navigationView.itemIconTintList = null
                                                            // Pixel sizes shared through the companion, so every
                                                            // view uses the values of the current display.
                                                            stencilDotSize = AppUtils.dpToPx(32, this)
                                                            dp4Size = resources.getDimensionPixelSize(R.dimen.dp4)
                                                            dp1Size = resources.getDimensionPixelSize(R.dimen.dp1)
                                                            touchMargin = resources.getDimensionPixelSize(R.dimen.touch_margin).toFloat()
                                                            controlPointSize = resources.getDimensionPixelSize(R.dimen.control_point_size).toFloat()
                                                            // The real display size, including system bars on
                                                            // API 17 and later; maxBitmapSize becomes its width
                                                            // in pixels.
                                                            val display = AppUtils.getDisplay(this)
                                                            val size = Point()
                                                            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                val displayMetrics = DisplayMetrics()
                                                                display.getRealMetrics(displayMetrics)
                                                                size.x = displayMetrics.widthPixels
                                                                size.y = displayMetrics.heightPixels
                                                            } else {
                                                                @Suppress("DEPRECATION")
                                                                display.getSize(size)
                                                            }
                                                            maxBitmapSize = size.x.toFloat()
                                                            // Preferences loaded into fields; vpw and vph give
                                                            // the starting canvas size, 1024 x 1024 when unset.
                                                            isFirstRun = AppUtils.getBooleanPref(this, "kst", isFirstRun)
                                                            brushWidth = AppUtils.getFloatPref(this, "stk_w", 1f)
                                                            brushBlur = AppUtils.getFloatPref(this, "stk_blu", .5f)
                                                            cloneMaskState = AppUtils.getIntPref(this, "key_fci", 2)
                                                            showStrokeCircle = AppUtils.getBooleanPref(this, "show_sc", false)
                                                            VectorPath.canvasWidth = AppUtils.getIntPref(this, "vpw", 1024).toFloat()
                                                            VectorPath.canvasHeight = AppUtils.getIntPref(this, "vph", 1024).toFloat()
                                                            // A failure in the ad setup is printed and does not
                                                            // stop the activity from starting.
                                                            try {
                                                                setupAds()
                                                            } catch (e: Exception) {
                                                                e.printStackTrace()
                                                            }
                                                            // The horizontal toolbar shows the actions that fit
                                                            // and the vertical one shows the overflow;
                                                            // refreshViews decides the split and submits both
                                                            // lists.
                                                            val horizontalToolbar = binding.rvToolbarHor
                                                            toolbarHorAdapter = ToolbarAdapter(this)
                                                            horizontalToolbar.adapter = toolbarHorAdapter
                                                            horizontalToolbar.setHasFixedSize(false)
                                                            horizontalToolbar.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                                                            horizontalToolbar.itemAnimator = null
                                                            toolbarHorAdapter.onItemClick = HorToolbarClickHandler(this)
                                                            binding.actionBack.setOnClickListener(ToolbarClickListener(0, this))
                                                            // Every showPleaseWait call replaces this listener.
                                                            binding.pleaseWaitCancel.setOnClickListener(ToolbarClickListener(1, this))
                                                            binding.toolbarSearch.setOnCloseListener(SearchCloseListener(this))
                                                            binding.toolbarSearch.setOnQueryTextListener(SearchQueryListener(this))
                                                            this.rvToolbarVer = binding.rvToolbarVer
                                                            this.rvToolbarVer.itemAnimator = null
                                                            toolbarVerAdapter = ActionOptionAdapter(this)
                                                            this.rvToolbarVer.adapter = toolbarVerAdapter
                                                            this.rvToolbarVer.setHasFixedSize(false)
                                                            this.rvToolbarVer.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                                                            toolbarVerAdapter.onItemClick = VerToolbarClickHandler(this)
                                                            val screenDisplay = AppUtils.getDisplay(this)
                                                            val screenSize = Point()
                                                            if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                                val displayMetrics = DisplayMetrics()
                                                                screenDisplay.getRealMetrics(displayMetrics)
                                                                screenSize.x = displayMetrics.widthPixels
                                                                screenSize.y = displayMetrics.heightPixels
                                                            } else {
                                                                @Suppress("DEPRECATION")
                                                                screenDisplay.getSize(screenSize)
                                                            }
                                                            // The keyboard check compares the visible frame with
                                                            // the real screen height read just above.
                                                            val contentView = binding.adBannerContainer
                                                            contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                                                override fun onGlobalLayout() {
                                                                    // The keyboard counts as shown when the visible frame ends well above the screen bottom
                                                                    binding.adBannerContainer.getWindowVisibleDisplayFrame(srcRect)
                                                                    // With a 2400 px screen, a frame ending at 1500
                                                                    // differs by 900 and counts as a shown keyboard,
                                                                    // while one ending at 2300 differs by 100 and does
                                                                    // not.
                                                                    if (abs(screenSize.y - srcRect.bottom) > 256) {
                                                                        isKeyboardVisible = true
                                                                    } else {
                                                                        isKeyboardVisible = false
                                                                    }
                                                                }
                                                            })
                                                            // bgBox starts as the unit square, and layoutBgBox
                                                            // gives it the canvas proportions. Its zero stroke
                                                            // width and this stroke color are the marks
                                                            // restoreBackgroundLayer looks for in a parsed
                                                            // project.
                                                            val rectPath = RectPath()
                                                            bgBox = rectPath
                                                            rectPath.setPoints(PointF(0f, 0f), PointF(1f, 1f))
                                                            bgBox.index = -1024
                                                            bgBox.relativeStrokeWidth = 0f
                                                            bgBox.strokeColor = 1462847633
                                                            bgBox.fillColor = 0
                                                            bgBox.flags = -1024
                                                            layoutBgBox()
                                                            var loaded = false
                                                            // A recreated activity always has a session pending
                                                            // and skips the checks below, so its launch intent
                                                            // is not stored again.
                                                            if (savedInstanceState != null && savedInstanceState.containsKey("sessionSaved")) {
                                                                sessionPending = true
                                                                loaded = true
                                                            }
                                                            if (!loaded) {
                                                                exportResultPending = AppUtils.getPref(this, "lcdu", null) != null
                                                                // A session is restored only when "ars" is true and
                                                                // session.txt exists; onPause writes "ars" from the
                                                                // unsaved-work check, and onResume sets it to true.
                                                                sessionPending = if (AppUtils.getBooleanPref(this, "ars", false)) {
                                                                    File(applicationContext.filesDir, "session.txt").exists()
                                                                } else {
                                                                    false
                                                                }
                                                                if (isImageIntent(intent)) {
                                                                    pendingIntent = intent
                                                                }
                                                            }
                                                            layoutBgBox()
                                                            getWindow().setBackgroundDrawableResource(R.drawable.main_bg_drawable)
                                                            return
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null; missingViewId then names that
        // view.
        val missingId = rootView.resources.getResourceName(missingViewId)
        throw NullPointerException("Missing required view with ID: $missingId")
    }

    /**
     * On a real destroy it clears the temporary images folder, deletes the session file and
     * recycles every cached bitmap, then deletes unused image rows and closes the database from
     * GlobalScope.
     */
    @OptIn(DelicateCoroutinesApi::class)
    override fun onDestroy() {
        super.onDestroy()
        // A configuration change recreates the activity at once, which still needs the session,
        // the images and the cached bitmaps.
        if (isChangingConfigurations) return
        val imageDir = ImageUtils.getImagesDir(this)
        ImageUtils.clearDirectory(imageDir)
        val sessionFile = ImageUtils.getSessionFile(applicationContext)
        if (sessionFile.exists()) {
            sessionFile.delete()
        }

        // Entries are recycled and then removed, so no later reader of the shared companion cache
        // gets a recycled bitmap.
        bitmapCache.forEach { it.value.bitmap.recycle() }
        bitmapCache.clear()
        // lifecycleScope is already cancelled here, so the cleanup runs on a scope that outlives the
        // activity.
        GlobalScope.launch {
            DeleteUnusedImagesAction(this@MainActivity, closeDb = true).run()
        }
    }

    /**
     * An image intent goes straight to the main editor when that screen is active, and runs once
     * the fragment is started; otherwise it waits in pendingIntent while the back stack is popped
     * to nav_home. Intents without an image MIME type are ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!isImageIntent(intent)) return
        val fragment = activeEditor
        if (fragment is MainFragment) {
            val imageIntent = intent!!
            @Suppress("UNCHECKED_CAST")
            fragment.lifecycleScope.launchWhenStarted(ProcessImageIntentTask(this@MainActivity, imageIntent, null) as suspend CoroutineScope.() -> Unit)
        } else {
            // Keep the intent for later use
            pendingIntent = intent
            // Navigate back by popping back to the nav_home entry
            val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            navController.popBackStack(R.id.nav_home, false)
        }
    }

    /**
     * Unless the activity is finishing or a background is being picked, it stores in "ars" whether
     * there is unsaved work and, if there is, forces a background session save.
     */
    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }

        // The session is not saved while finishing, because onDestroy deletes the session file, or
        // while a background is being picked.
        if (!isFinishing && !pickingBackground) {
            // When activeEditor is not a MainFragment, the as? cast yields null and null != false
            // is true, so any other screen counts as unsaved work; only a MainFragment answering
            // false gives false.
            val unsavedWork: Boolean = (activeEditor as? MainFragment)?.hasUnsavedWork() != false
            AppUtils.putBooleanPref(this, "ars", unsavedWork)
            if (unsavedWork) {
                // Setting the last save time to 0 makes the 5-second check in
                // saveSessionInBackground pass.
                lastSessionSaveTime = 0L
                saveSessionInBackground()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
        // Each resume marks the session as restorable again; onPause may lower the flag.
        AppUtils.putBooleanPref(this, "ars", true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // The key only marks that this instance was saved; onCreate checks for it and then
            // sets sessionPending.
            outState.putBoolean("sessionSaved", true)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * super is not called, so back presses do nothing when no editor is registered.
     */
    override fun onBackPressed() {
        activeEditor?.onBackPressed()
    }

    /**
     * The drawer closes first; the result is true only when the active editor handled the item.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawer = binding.drawer
        drawer.closeDrawer(Gravity.START)
        return activeEditor?.onMenuItemSelected(item) == true
    }

    // --- Dialogs, toolbar and please-wait screen ---

    fun showAlertDialogFromRes(
        title: Int? = null,
        message: Int? = null,
        positiveText: Int? = null,
        negativeText: Int? = null,
        icon: Int? = null,
        positiveClicked: (() -> Unit)? = null,
        negativeClicked: (() -> Unit)? = null,
        dismissed: (() -> Unit)? = null,
        cancelable: Boolean = true) {
        // Resolves each string resource; an id left null stays null, and the icon id is passed
        // through as it is.
        showAlertDialog(
            title?.let { getString(it) },
            message?.let { getString(it) },
            positiveText?.let { getString(it) },
            negativeText?.let { getString(it) },
            icon,
            positiveClicked,
            negativeClicked,
            dismissed,
            cancelable)
    }

    /**
     * Decrements the wait counter, clamped at 0, and forceHide clears it. After two showPleaseWait
     * calls and one hide the count is 1 and the overlay stays. When the count reaches 0 and the
     * overlay is visible, touches pass through it and it fades out over 500 ms from its current
     * alpha, or from 1 when no fade is running.
     */
    @JvmOverloads
    fun hidePleaseWait(forceHide: Boolean = false) {
        if (--waitCount < 0)
            waitCount = 0
        if (forceHide)
            waitCount = 0

        if (waitCount == 0 && binding.pleaseWaitScreen.visibility == View.VISIBLE) {
            binding.pleaseWaitScreen.isClickable = false

            animating = true

            val fader = fadeValueAnimator
            // The value must be read before end(), because ending jumps the animator to its final
            // value.
            val currentValue = if (fader.isRunning) fader.animatedValue as Float else 1f
            fader.end()
            fader.setFloatValues(currentValue, 0f)
            fader.duration = 500
            fader.start()
        }
    }

    // Reads the raw ALPHA_8 pixels of the clone mask saved in the files folder
    fun loadMaskBitmap(w: Int, h: Int): Bitmap? {
        val file = File(filesDir, "clone_mask.png")
        // The file must hold at least w x h bytes, as saveSession writes rowBytes times height of
        // the mask; a missing file or too short a buffer throws and yields null.
        val bytes = ByteArray(file.length().toInt())
        return try {
            val buf = BufferedInputStream(FileInputStream(file))
            buf.read(bytes, 0, bytes.size)
            buf.close()

            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8)
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes))
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Tells refreshViews and setSearchMode whether the search field currently replaces the title.
     */
    val isSearchVisible get() = binding.toolbarSearch.visibility == View.VISIBLE

    /**
     * True when at most one image layer uses id as its secondaryId; the loop returns false as soon
     * as it finds a second one. prepareCanvas uses this to give a shared id its own copy.
     */
    fun isIdUnique(id: Int): Boolean {
        var count = 0
        for (ip in layers) {
            if (ip is ImagePath && ip.secondaryId == id && ++count > 1) return false
        }
        return true
    }

    /**
     * Adding a task releases and drops all deferred tasks, then trims runningTasks from the oldest
     * end so that at most 11 remain after the add. Without returnTask a trimmed task is released;
     * with it, the task is handed back unreleased and the caller owns it.
     */
    @JvmOverloads
    fun addTask(task: PathAction, returnTask: Boolean = false): PathAction? {
        if (deferredTasks.isNotEmpty()) {
            clearTasks(deferredTasks)
        }

        var removedTask: PathAction? = null
        // Trimming happens before the add, so a list of 11 shrinks to 10 and grows back to 11.
        while (runningTasks.size > 10) {
            if (returnTask) {
                removedTask = runningTasks.removeAt(0)
            } else {
                runningTasks.removeAt(0).release()
            }
        }

        runningTasks.add(task)

        return removedTask
    }

    /**
     * Locks the navigation drawer closed and updates the back button.
     */
    fun lockDrawer() {
        // updateBackButton(true) switches the button to the back arrow.
        binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        updateBackButton(true)
    }

    /**
     * The buttons always read yes and no; dismissed becomes the dialog's onDismissed callback.
     */
    fun showConfirmDialog(
        title: String?,
        message: String?,
        positiveClicked: (() -> Unit)? = null,
        negativeClicked: (() -> Unit)? = null,
        dismissed: (() -> Unit)? = null,
        cancelable: Boolean = true) {
        AlertDialogFragment().let {
            it.messageText = message
            it.titleText = title
            it.isCancelable = cancelable
            it.positiveText = getString(R.string.yes)
            it.negativeText = getString(R.string.no)

            it.onPositiveClick = positiveClicked
            it.onNegativeClick = negativeClicked
            it.onDismissed = dismissed

            it.show(supportFragmentManager, "ConfirmDialog")
        }
    }

    /**
     * Wraps the decoded bitmap as a Photo with the MIME type from info, which must not be null.
     */
    fun onImageLoaded(bitmap: Bitmap, path: String, info: ImageInfo) {
        val newPhoto = Photo(bitmap, path, info.mimeType!!)
        // pickingBackground decides whether this image replaces the background or the base image, and it
        // is consumed here.
        if (pickingBackground) {
            pickingBackground = false
            // Replace the background image and delete its old copy from the images folder
            backgroundImage?.path?.let { old ->
                val imagesDir = File(filesDir, "images").apply { mkdir() }
                // A previous background that was only a temporary file in images is deleted; files
                // elsewhere are kept.
                if (File(old).parentFile == imagesDir) File(old).delete()
            }
            backgroundImage?.bitmap?.recycle()
            backgroundImage = newPhoto
            activeBox = null
            // The canvas takes the background's pixel size: a 3000 x 2000 image gives canvasWidth
            // 3000 and canvasHeight 2000, and layoutBgBox then spans bgBox from (0,0) to (1.5,1).
            VectorPath.canvasWidth = backgroundImage!!.width.toFloat()
            VectorPath.canvasHeight = backgroundImage!!.height.toFloat()
            layoutBgBox()
            currentProject?.bgImagePath = backgroundImage!!.path
        } else {
            // The old base bitmap is recycled before it is replaced, and canvasRect2 is refitted
            // to the new image.
            baseImage?.bitmap?.recycle()
            baseImage = newPhoto
            updateImageRect()
        }
    }

    /**
     * Splits the visible actions between the horizontal toolbar and the overflow list. The slot
     * count is the available width divided by the button width, minus one; with invalidateList the
     * title's width and 4 dp are subtracted first. For example, 1080 px less a 300 px title and 10
     * px spacing leaves 770, which at 144 px per button gives 5 and then 4 slots, so six visible
     * actions become three shown plus the more button, with three in the overflow.
     */
    fun refreshViews(invalidateList: Boolean) {
        val display = AppUtils.getDisplay(this)
        val size = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val metrics = DisplayMetrics()
            display.getRealMetrics(metrics)
            size.x = metrics.widthPixels
            size.y = metrics.heightPixels
        } else {
            display.getSize(size)
        }

        var toolbarWidth = size.x
        if (invalidateList) {
            val titlePaint = TextPaint()
            titlePaint.textSize = binding.toolbarTitle.textSize
            titlePaint.typeface = binding.toolbarTitle.typeface
            val spacing = resources.getDimensionPixelSize(R.dimen.dp4)
            val titleText = binding.toolbarTitle.text.toString()
            toolbarWidth -= (titlePaint.measureText(titleText) + spacing).toInt()
        }

        // Integer division drops any partial slot.
        var slotCount = toolbarWidth / resources.getDimensionPixelSize(R.dimen.toolbar_button_width)
        slotCount--

        val toBeShown = ArrayList<MenuAction>()
        val toBeHidden = ArrayList<MenuAction>()

        for ((_, action) in actionItems) {
            if (action.visible) {
                if (toBeShown.size < slotCount)
                    toBeShown.add(action)
                else
                    toBeHidden.add(action)
            }
        }

        if (toBeHidden.size > 0) {
            // When anything overflows, the last shown item moves to the front of the overflow
            // list and the "more" button takes its place. The shown count stays at slotCount.
            // action_more must be in actionItems.
            val lastShown = toBeShown.removeAt(toBeShown.lastIndex)
            toBeHidden.add(0, lastShown)

            toBeShown.add(actionItems[R.id.action_more]!!)
        }

        // With invalidateList the title is always shown; otherwise it shows only when the shown
        // actions leave a slot free, which never holds after an overflow, because the shown count
        // then equals slotCount.
        if (!isSearchVisible) {
            if (invalidateList)
                AppUtils.setVisible(binding.toolbarTitle, true)
            else {
                val shouldShow = toBeShown.size < slotCount
                AppUtils.setVisible(binding.toolbarTitle, shouldShow)
            }
        }

        // Both lists are new objects on each call, so each differ receives a fresh list to
        // compare.
        toolbarVerAdapter.differ.submitList(toBeHidden)
        toolbarHorAdapter.differ.submitList(toBeShown)
    }

    /**
     * All given paths get one shared groupId, one above the highest in use; with no layers
     * getMaxZIndex gives -1, so the id is 0.
     */
    fun assignIndices(paths: List<VectorPath>) {
        val newIndex = getMaxZIndex() + 1
        for (vp in paths)
            vp.groupId = newIndex
    }

    /**
     * Copies only String, Int, Double and Boolean values, storing a Double as a Float, and drops
     * every other type. saveSession writes only strings, ints and booleans, and keys whose value
     * was null never reach the JSON, so the readers' getString defaults cover them.
     */
    fun jsonToBundle(json: JSONObject): Bundle {
        try {
            val bundle = Bundle()
            val iterator = json.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = json[key]
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Double -> bundle.putFloat(key, value.toFloat())
                    is Boolean -> bundle.putBoolean(key, value)
                }
            }
            return bundle
        } catch (e: JSONException) {
            // A JSONException is rethrown unchecked; getSessionSuspender catches it and returns no
            // session.
            throw RuntimeException(e)
        }
    }

    /**
     * findIntersectingLayerIndex gives -1 when no other layer shows the same image, and then this
     * layer's copy is removed from the cache and recycled. When another layer still shows it, only
     * this layer's reference is dropped.
     */
    fun releaseImage(imagePath: ImagePath) {
        if (findIntersectingLayerIndex(imagePath) == -1) {
            bitmapCache.remove(imagePath.secondaryId)
            imagePath.idBitmapCache?.recycle()
            imagePath.idBitmapCache = null
        } else {
            imagePath.idBitmapCache = null
        }
    }

    /**
     * Recycles and drops the clone mask's three bitmaps, then returns editMode and brushMode to 1
     * and 2, which leaves mask mode.
     */
    fun finishColoring() {
        cloneMask?.let { renderer ->
            renderer.maskBitmap?.recycle()
            renderer.tempBitmap?.recycle()
            renderer.pathBitmap?.recycle()
            renderer.maskBitmap = null
            renderer.tempBitmap = null
            renderer.pathBitmap = null
        }
        cloneMask = null
        editMode = 1
        brushMode = 2
    }

    /**
     * Recycles the background bitmap and clears backgroundImage; its file stays on disk.
     */
    fun recycleMainBitmap() {
        backgroundImage?.bitmap?.recycle()
        backgroundImage = null
    }

    /**
     * The query is cleared first and submitted when submit is true. Turning search off restores
     * the toolbar, title and back button only when the search field was showing.
     */
    fun setSearchMode(enable:Boolean, submit:Boolean) {
        binding.toolbarSearch.setQuery("", submit)
        if (enable) {
            AppUtils.hide(binding.rvToolbarHor)
            AppUtils.hide(binding.toolbarTitle)
            AppUtils.hide(binding.actionBack)
            AppUtils.show(binding.toolbarSearch)
            binding.toolbarSearch.isIconified = false
        } else {
            if (binding.toolbarSearch.visibility == View.VISIBLE) {
                AppUtils.hide(binding.toolbarSearch)
                AppUtils.show(binding.rvToolbarHor)
                AppUtils.show(binding.toolbarTitle)
                AppUtils.show(binding.actionBack)
            }
        }
    }

    fun isMaskMode(): Boolean {
        return editMode == 2
    }

    /**
     * Shows the overflow list at 50 dp per item, capped at half the screen height, and grows it in
     * over 200 ms; hiding collapses it only when it is visible. With 4 items at 131 px each and a
     * 2400 px screen, the height is min(524, 1200) = 524.
     */
    @Suppress("DEPRECATION")
    fun setVerToolbarVisible(visible: Boolean) {
        if (visible) {
            val maxH = (resources.getDimensionPixelSize(R.dimen.dp50) * toolbarVerAdapter.currentItems.size)
            val size = Point()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                val realMetrics = DisplayMetrics()
                AppUtils.getDisplay(this).getRealMetrics(realMetrics)
                size.x = realMetrics.widthPixels
                size.y = realMetrics.heightPixels
            } else {
                AppUtils.getDisplay(this).getSize(size)
            }
            val lp = binding.rvToolbarVer.layoutParams
            if (lp != null) {
                lp.height = min(maxH, (size.y * 0.5f).toInt())
            }
            val toolbar: View = rvToolbarVer
            val height = toolbar.layoutParams.height

            // FadeListener receives the final height taken from the layout params set just above.
            val fadeInAnimator = ValueAnimator.ofFloat(0f, 1f)
            fadeInAnimator.addUpdateListener(FadeListener(toolbar, height))
            fadeInAnimator.interpolator = AccelerateDecelerateInterpolator()
            fadeInAnimator.duration = 200
            fadeInAnimator.start()
            toolbar.visibility = View.VISIBLE
            toolbarVerAdapter.notifyDataSetChanged()
        } else if (rvToolbarVer.visibility == View.VISIBLE) {
            val toolbar: View = rvToolbarVer
            val height = toolbar.layoutParams.height

            val fadeInAnimator = ValueAnimator.ofFloat(1f, 0f)
            fadeInAnimator.addUpdateListener(FadeCollapseListener(toolbar, height))
            fadeInAnimator.interpolator = AccelerateDecelerateInterpolator()
            fadeInAnimator.duration = 200
            fadeInAnimator.start()
        }
    }

    /**
     * Shows the dialog under the tag "MyAlertDialog"; null texts and icon are passed on unchanged.
     */
    fun showAlertDialog(title: String?, message: String?, positiveText: String?, negativeText: String?, iconRes: Int?, onPositiveClick: (()->Unit)?, onNegativeClick: (()->Unit)?, onDismissed: (() ->Unit)?, cancelable: Boolean) {
        val alertDialog = AlertDialogFragment()
        alertDialog.setTitleText(title)
        alertDialog.setMessageText(message)
        alertDialog.setPositiveText(positiveText)
        alertDialog.setNegativeText(negativeText)
        alertDialog.isCancelable = cancelable
        alertDialog.setIconRes(iconRes)
        alertDialog.setOnPositiveClick(onPositiveClick)
        alertDialog.setOnNegativeClick(onNegativeClick)
        alertDialog.setOnDismissed(onDismissed)
        alertDialog.show(supportFragmentManager, "MyAlertDialog")
    }

    fun isErasing(): Boolean {
        return brushMode == 1
    }

    /**
     * Returns the secondaryId of the first other image layer for which sameAs holds, not a list
     * index, or -1 when there is none; the layer itself is skipped.
     */
    fun findIntersectingLayerIndex(imagePath: ImagePath): Int {
        for (layer in layers) {
            if (layer != imagePath && layer is ImagePath && imagePath.sameAs(layer)) {
                return layer.secondaryId
            }
        }
        return -1
    }

    /**
     * The toast sits 56 dp below the top of the screen.
     */
    fun showOperationFailed() {
        val msg = getString(R.string.operation_could_not_be_completed)
        @Suppress("DEPRECATION")
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, this))
        toast.show()
    }

    /**
     * Always treats the data as a result for request code 30 with RESULT_OK. A missing path or a
     * failed decode shows the error toast; otherwise onImageLoaded places the photo, the session
     * is saved on IO and the work is marked unsaved.
     */
    suspend fun getFgOrBgPhotoFromIntent(data: Intent?){
        val uriPath = getImagePathFromIntent(30, RESULT_OK, data)
        if (uriPath == null) {
            showToast()
            return
        }
        val bmOpt = getBitmapWithInfo(uriPath)
        if (bmOpt == null) {
            showToast()
        } else {
            onImageLoaded(bmOpt.first, uriPath, bmOpt.second)
            saveSessionAsync()
            saveChanges = true
        }
    }

    /**
     * Increments the wait counter and shows the overlay with the given message or the default
     * text. The cancel button appears only with onCancel and then runs it; the fade-in lasts 1000
     * ms and starts from the alpha of a running fade, or from 0.
     */
    @JvmOverloads
    fun showPleaseWait(messageRes: Int? = null, onCancel: (()->Unit)? = null) {
        waitCount ++
        if (messageRes != null) {
            binding.pleaseWaitMessage.text = getString(messageRes)
        } else {
            binding.pleaseWaitMessage.text = getString(R.string.please_wait)
        }
        if (onCancel != null) {
            AppUtils.show(binding.pleaseWaitCancel)
            binding.pleaseWaitCancel.setOnClickListener { onCancel() }
        } else {
            AppUtils.hide(binding.pleaseWaitCancel)
            binding.pleaseWaitCancel.setOnClickListener(null)
        }
        binding.pleaseWaitProgressFin.setIndeterminate(true)
        animating = false
        binding.pleaseWaitScreen.isClickable = true
        AppUtils.show(binding.pleaseWaitScreen)
        var fromAlpha = 0f
        if (fadeValueAnimator.isRunning) {
            val currentAlpha = fadeValueAnimator.animatedValue as Float
            fromAlpha = currentAlpha
        }
        fadeValueAnimator.end()
        fadeValueAnimator.setFloatValues(fromAlpha, 1f)
        fadeValueAnimator.duration = 1000
        fadeValueAnimator.start()
    }

    /**
     * For the foreground it returns the active layer's stroke gradient, otherwise its fill
     * gradient; the !! throws when the chosen gradient is null.
     */
    fun getActiveGradient(): Gradient {
        val activeLayer = this.activeLayer
        return if (isForegroundSelected) activeLayer.strokeGradient!! else activeLayer.fillGradient!!
    }

    /**
     * Parses the paths the same way deployProject does, then sets every top-level path and its
     * direct children to groupId defaultDrawStyle and maps old fill colors. 0x66FFFFFF gives an
     * anchored white path with zero stroke width, 0x66FFFF00 gives a flipped transparent one, and
     * any other color becomes plain white. Deeper descendants stay as parsed.
     */
    fun loadLayers(path: String, defaultDrawStyle: Int): MutableList<VectorPath> {
        val parsedLayers = mutableListOf<VectorPath>()
        PathCodec.parseItems(this, path, parsedLayers)
        VectorPath.linkPaths(parsedLayers)
        restoreBackgroundLayer(parsedLayers)

        for (path in parsedLayers) {
            path.groupId = defaultDrawStyle
            // compatibility
            when (path.fillColor) {
                0x66FFFFFF.toInt() -> {
                    path.anchored = true
                    path.relativeStrokeWidth = 0f
                    path.fillColor = Color.WHITE
                }
                0x66FFFF00.toInt() -> {
                    path.flipped = true
                    path.fillColor = Color.TRANSPARENT
                }
                else -> path.fillColor = Color.WHITE
            }

            for (child in path.children) {
                child.groupId = defaultDrawStyle
                // compatibility
                when (child.fillColor) {
                    0x66FFFFFF.toInt() -> {
                        child.anchored = true
                        child.relativeStrokeWidth = 0f
                        child.fillColor = Color.WHITE
                    }
                    0x66FFFF00.toInt() -> {
                        child.flipped = true
                        child.fillColor = Color.TRANSPARENT
                    }
                    else -> child.fillColor = Color.WHITE
                }
            }
        }
        return parsedLayers
    }

    // --- Projects: files, thumbnails, database and images ---

    @JvmOverloads
    fun showMessage(title: Int? = null, message: Int? = null, onPositive: (() -> Unit)? = null,
                    onNegative: (() -> Unit)? = null, onNeutral: (() -> Unit)? = null, cancelable: Boolean = true) {
        // Resolves the string resources and shows a yes/no confirm dialog.
        showConfirmDialog(title?.let { getString(it) }, message?.let { getString(it) },
            onPositive, onNegative, null, cancelable)
    }

    /**
     * Marks unsaved work and, unless invalidate is false, redraws the main editor canvas.
     */
    @JvmOverloads
    fun markDirty(invalidate: Boolean = true) {
        saveChanges = true
        if (invalidate) invalidateCanvas()
    }

    @JvmOverloads
    fun findVisibleEditor(onlyActive: Boolean = true): BaseFragment? {
        return if (onlyActive)
            // Returns the editor only when it is visible. With onlyActive false the result is
            // always null.
            activeEditor?.takeIf { it.isVisible }
        else
            null
    }

    /**
     * Renames a media item while the overlay is shown. A file outside the MediaStore, with mediaId
     * -1, is renamed on disk and keeps its extension; a MediaStore item gets a new value in the
     * display name column. A result of 0 shows the failure toast, and a successful disk rename
     * reloads the images list of every MyImagesFragment that has a view model.
     */
    suspend fun renameImage(newName: String, mediaItem: MediaItem) {
        showPleaseWait()
        var result = 0
        withContext(Dispatchers.IO) {
            // The extension is the text after the last "." of the file name, so the path
            // "photo.png" gives "png".
            val ext = File(mediaItem.path).name.let {
                val i = it.lastIndexOf(".")
                if (i != -1) it.substring(i + 1) else "jpg"
            }
            if (mediaItem.mediaId == -1L) {
                // Files that are not in the MediaStore are renamed on disk
                val f = File(mediaItem.path)
                val folder = f.parentFile
                // The new base name ends at its first dot, so renaming "photo.png" to "holiday.v2"
                // gives "holiday.png".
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
                // Above API 28 the extension is appended when it is missing, so "beach" for
                // "x.jpg" becomes "beach.jpg"; on API 28 and below the name goes to the title
                // column as typed.
                val newFileName = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !newName.endsWith(".$ext")) "$newName.$ext" else newName
                val context: Context = this@MainActivity
                val values = ContentValues()
                values.put(displayNameColumn, newFileName)
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaItem.mediaId)
                var updated = 0
                try {
                    // The number of updated rows becomes the result, so 0 counts as failure.
                    updated = context.contentResolver.update(uri, values, null, null)
                } catch (e: Exception) {
                    // a failed update leaves the count at 0
                }
                result = updated
            }
        }
        hidePleaseWait()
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

    /**
     * Destroys the blur script and allocations and recycles both blur bitmaps. Because
     * renderScriptBlur is then null, the next renderImage with blur builds buffers sized for its
     * own image.
     */
    fun clearBitmaps() {
        renderScriptBlur?.run() {
            blurScript.destroy();
            inputAllocation.destroy();
            outputAllocation.destroy();
        }

        firstBitmap?.recycle()
        blurBitmap?.recycle()
        renderScriptBlur = null
        firstBitmap = null
        blurBitmap = null
        xfermode = null
    }

    /**
     * When another layer shows the same image, this layer's idBitmapCache is pointed at the cache
     * entry of its own secondaryId, which getValue requires to exist. Otherwise a non-default
     * layer gets a fresh copy through prepareCanvas and is rendered again.
     */
    fun refreshImageState(imagePath: ImagePath) {
        if (findIntersectingLayerIndex(imagePath) != -1) {
            imagePath.idBitmapCache = bitmapCache.getValue(imagePath.secondaryId).bitmap
        } else if (!imagePath.isDefault) {
            imagePath.secondaryId = -1
            prepareCanvas(imagePath)
        }
    }

    /**
     * Clears every box, empties the list and drops the active selector.
     */
    fun clearLoadedImages() {
        for (box in boxes) {
            box.clear()
        }

        boxes.clear()
        activeSelector = null
    }

    /**
     * With no open project this asks for a name, and that path saves a new project. Otherwise it
     * overwrites the project on IO. The background is moved into projImages, the old thumbnail is
     * deleted and a new Project is built. The stored row is read to find the previous background
     * path, and that file is deleted when the path changed. The row is replaced under the same id,
     * the thumbnail is rendered and the pixmap links are rebuilt. after runs on the main thread
     * once the overlay is hidden.
     */
    fun saveProject(after: (() -> Unit)?) {
        if (currentProject == null) {
            promptProjectName { after?.invoke() }
        } else {
            showPleaseWait()
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    saveBackgroundImage(this@MainActivity, false)
                    // The open project must have a thumbnail name.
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
                    // buildProject makes a new thumbnail name on each call, so the file deleted
                    // above is replaced by a differently named one, and currentProject.thumbName
                    // is updated at the end.
                    val project = buildProject(currentProject!!.title)
                    project.projectId = currentProject!!.id

                    // Opens the database, or reopens it when it was closed:
                    val openDb = AppDb.instance
                    if (openDb == null || !openDb.isOpen) {
                        AppDb.open(this@MainActivity)
                    }
                    val db = AppDb.instance!!
                    val dao = db.projectDao()
                    val projectId = currentProject!!.id

                    // Reads the stored row with a raw Room query; parent id, folder level and date
                    // are read but not kept, and only bgImagePath is used below.
                    val query = RoomSQLiteQuery.acquire(
                        "select id, bg_color, parent_project_id, folder_level, size, date, title, thumb_name, bg_image_path from project where id=? order by ranking DESC",
                        1)
                    query.bindLong(1, projectId.toLong())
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
                    // The row must exist for the !! above. The previous background file is deleted
                    // only when its path differs from the current background's, which includes the
                    // case of no current background.
                    if (bgImgPath != null && bgImgPath != backgroundImage?.path) {
                        if (bgImgPath.startsWith("file://")) {
                            bgImgPath = bgImgPath.substring(7)
                        }
                        File(bgImgPath).delete()
                    }
                    // The insert aborts on an id that exists, so the old row goes first.
                    dao.deleteProject(project.projectId)
                    dao.insert(project)
                    // The thumbnail is drawn from the live layers after buildProject, so its file
                    // appears under the new name.
                    renderThumbnail(this@MainActivity, project, layers)
                    deleteTaskRows(this@MainActivity, project.projectId)
                    saveChanges = false
                    currentProject?.bgImagePath = project.bgImagePath
                    currentProject?.thumbName = project.thumbName
                }
                // This runs back in lifecycleScope, on the main thread, after the IO block has
                // finished.
                hidePleaseWait()
                after?.invoke()
            }
        }
    }

    /**
     * Releases and drops both the running and the deferred tasks.
     */
    fun clearAllTasks() {
        clearTasks(runningTasks)
        clearTasks(deferredTasks)
    }

    /**
     * The dialog starts with the open project's title, or else with the project string followed by
     * the "knp" counter, 1 when unset. On confirm the overlay is shown and saveProjectCoroutine
     * saves the work under the chosen title.
     */
    fun promptProjectName(after: (String) -> Unit) {
        val dialog = ProjectNameDialog()
        val projectTitle: String = if (currentProject != null) {
            currentProject!!.title!!
        } else {
            getString(R.string.project) + " " + AppUtils.getIntPref(this, "knp", 1)
        }
        dialog.setCancelable(true)
        dialog.initialName = projectTitle
        // The counter is read again at confirm time, so the default name compared later matches
        // the counter that saveProjectCoroutine increments.
        dialog.onConfirm = { title: String ->
            val activity = this@MainActivity
            val projectNumber = AppUtils.getIntPref(activity, "knp", 1)
            val defaultName: String = activity.getString(R.string.project) + " " + projectNumber
            activity.showPleaseWait()
            activity.lifecycleScope.launch { saveProjectCoroutine(activity, title, defaultName, projectNumber, after) }
        }

        AppUtils.showDialog(this, dialog, "ProjectName")
    }

    // --- Layer bitmaps, session and export ---

    fun renderImage(imagePath: ImagePath) {
        // Renders a layer's source bitmap into drawCanvas through a color matrix and, when mode is
        // above 0, softens it with a blur. drawCanvas must already target the layer's copy; a
        // layer without a copy gets one through prepareCanvas first.
        if (imagePath.secondaryId == -1) {
            prepareCanvas(imagePath)
        }
        val color = imagePath.color
        val alpha = imagePath.alpha
        val value = imagePath.mode
        val colorMatrix = ColorMatrix()
        // A flipped layer becomes gray: each output channel is the weighted sum 0.213 R + 0.715 G
        // + 0.072 B, with every weight scaled by red / 0.5, where red is the red part of color.
        // Red 255 doubles the weights to 0.426, 1.43 and 0.144, while about 128 leaves them almost
        // unchanged.
        if (imagePath.flipped) {
            var red = Color.red(color) / 255f
            val computeScale1 = computeScale(red, 0.213F)
            val computeScale2 = computeScale(red, 0.715F)
            val computeScale3 = computeScale(red, 0.072F)
            colorMatrix.set(
                floatArrayOf(
                    computeScale1,
                    computeScale2,
                    computeScale3,
                    0f,
                    0f,
                    computeScale1,
                    computeScale2,
                    computeScale3,
                    0f,
                    0f,
                    computeScale1,
                    computeScale2,
                    computeScale3,
                    0f,
                    0f,
                    0f,
                    0f,
                    0f,
                    1f,
                    0f
                )
            )
        } else {
            // Otherwise each channel, alpha included, is multiplied by the matching part of color,
            // so opaque white leaves the image as it is.
            colorMatrix.setScale(
                Color.red(color) / 255F,
                Color.green(color) / 255F,
                Color.blue(color) / 255F,
                Color.alpha(color) / 255F
            )
        }
        // RGB scale: 0 => 0, 20 => 1 (unchanged), 40 => 4
        if (alpha != 20) {
            // alpha divided by 40 gives a fraction that scales linearly up to 0.5 and on a squared
            // curve above it: alpha 10 gives 0.25 and so 0.5, while alpha 30 gives 0.75, then 0.5
            // squared is 0.25, so 1.75.
            val alphaPercent = alpha.toFloat() / (20 * 2)
            val scale = if(alphaPercent > 0.5f) {
                val normalized = (alphaPercent - 0.5f) / 0.5f
                val curved = normalized.pow(2)
                curved * 3f + 1f
            } else {
                alphaPercent * 2
            }
            colorMatrix.postConcat(
                ColorMatrix(floatArrayOf(
                    scale, 0f, 0f, 0f, 0f,
                    0f, scale, 0f, 0f, 0f,
                    0f, 0f, scale, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                ))
            )
        }

        // The copy is cleared before drawing, so no pixels of the previous render remain where the
        // new image is transparent.
        drawCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        drawCanvas!!.drawBitmap(imagePath.bitmapCache!!, 0f, 0f, paint)
        paint.colorFilter = null

        // mode serves as the blur radius. The blur works on a small copy whose longer side is 64
        // px, plus a 25 px border on each side, so a 1000 x 500 image gives a 114 x 82 buffer and
        // the blur has room to spread past the image edge.
        if (value > 0) {
            val width = imagePath.bitmapCache!!.width
            val height = imagePath.bitmapCache!!.height
            var paddedWidth: Int
            var paddedHeight: Int

            // Buffers are built only when no blur exists yet, so later calls reuse buffers sized
            // for the image that built them until clearBitmaps runs.
            if (renderScriptBlur == null) {
                val aspect = width.toFloat() / height
                if (width > height) {
                    paddedWidth = 64
                    paddedHeight = (paddedWidth / aspect).toInt()
                } else {
                    paddedHeight = 64
                    paddedWidth = (paddedHeight * aspect).toInt()
                }
                paddedWidth += 25 * 2
                paddedHeight += 25 * 2

                firstBitmap = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888)
                blurBitmap = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888)
                if (firstBitmap == null || blurBitmap == null) {
                    firstBitmap?.recycle()
                    blurBitmap?.recycle()
                    return
                }
                try {
                    // If this throws, renderScriptBlur stays null. The !! below then throws inside the
                    // try, and the method returns having drawn only the unblurred image. The next
                    // call rebuilds the buffers.
                    renderScriptBlur = RenderScriptBlur(this, firstBitmap!!, blurBitmap!!)
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                } catch (e: Exception) {
                }
            }

            // The inner size is recovered from the existing buffer, and the layer's rendered copy
            // is scaled into the middle of that buffer, inside the border.
            val blurInset = try {
                paddedWidth = firstBitmap!!.width - 25 * 2
                paddedHeight = firstBitmap!!.height - 25 * 2
                blurDstRectF.set(
                    25f,
                    25f,
                    25f + paddedWidth,
                    25f + paddedHeight
                )
                paint.isFilterBitmap = true
                paint.isAntiAlias = true
                val canvas = Canvas(firstBitmap!!)
                // idBitmapCache is null for a fresh copy, so the bitmap is then looked up in the
                // cache by secondaryId.
                var maskBitmap = imagePath.idBitmapCache
                if(maskBitmap == null && imagePath.secondaryId != -1) {
                    maskBitmap = bitmapCache[imagePath.secondaryId]!!.bitmap
                }
                if (maskBitmap != null) {
                    canvas.drawBitmap(maskBitmap, null, blurDstRectF, paint)
                }
                val radius = value.toFloat()
                renderScriptBlur!!.inputAllocation.copyFrom(firstBitmap!!)
                val blur = renderScriptBlur!!
                blur.blurScript.setRadius(radius)
                blur.blurScript.setInput(blur.inputAllocation)
                blur.blurScript.forEach(blur.outputAllocation)
                blur.outputAllocation.copyTo(blur.outputBitmap)
                // Crop less of the padding the stronger the blur, at least 1px
                var inset = ((1f - radius / 25f) * 25f).toInt()
                // The inset shrinks as the radius grows: radius 10 gives (1 - 0.4) x 25 = 15,
                // keeping 10 px of border on each side, and radius 25 gives 0, which is raised to
                // 1.
                if (inset < 1) {
                    inset = 1
                }
                inset
            } catch (e: Exception) {
                return
            }

            // The cropped blur is stretched over the full layer size. With DST_ATOP the result
            // takes its alpha from the blurred copy and its color from the sharp image where that
            // is opaque, so the edges soften.
            blurSrcRect.set(blurInset, blurInset, firstBitmap!!.width - blurInset, firstBitmap!!.height - blurInset)
            blurDstRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            // The paint is shared, so its xfermode is reset after the draw.
            paint.xfermode = xfermode
            paint.isFilterBitmap = true
            paint.isAntiAlias = true
            drawCanvas!!.drawBitmap(blurBitmap!!, blurSrcRect, blurDstRectF, paint)
            paint.xfermode = null
        }
    }

    /**
     * Writes the restorable state to session.txt as a JSON object of bundle values. In mask mode
     * with a base image, the clone mask's raw pixels go first to clone_mask.png, in the layout
     * that loadMaskBitmap reads. Callers hold saveLock. The call also builds a Project, which
     * creates the thumbnails folder and a new thumbnail name but writes no thumbnail.
     */
    fun saveSession() {
        if (baseImage != null && isMaskMode() && cloneMask != null) {
            val maskFile = File(filesDir, "clone_mask.png")
            val bitmap = cloneMask!!.pathBitmap!!
            try {
                // The buffer holds rowBytes times height bytes, the mask's full pixel data; an
                // exception is ignored and the session is still written.
                val byteBuffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
                bitmap.copyPixelsToBuffer(byteBuffer)
                val bytes = byteBuffer.array()
                val fileOutputStream = FileOutputStream(maskFile)
                fileOutputStream.write(bytes)
            } catch (e: java.lang.Exception) {
            }
        }

        // Values go into a Bundle first and are copied key by key into the JSON below.
        val bundle = Bundle()
        var title = currentProject?.title

        val project = buildProject( title)
        // Seven project fields joined by "@%#"; getSessionSuspender hands this string to
        // Project.parseFields, so the order here is the order that parser receives.
        bundle.putString("currProj",
            "${project.bgColor}@%#${project.bgImagePath}@%#${project.thumbName}@%#${project.title}@%#${project.paths}@%#${project.viewPortW}@%#${project.viewPortH}"
        )
        // Present only while a project is open; getSessionSuspender rebuilds currentProject from
        // it.
        currentProject?.let {
            bundle.putString("currProjInfo", "${it.width}@%#${it.height}@%#${it.folder}@%#${it.title}@%#${it.thumbPath}@%#${it.id}@%#${it.thumbName}")
        }
        bundle.putString("bgPath", backgroundImage?.path)
        bundle.putString("fgPath", baseImage?.path)
        // The mask flag and the base image's pixel size let the restore call loadMaskBitmap with
        // matching dimensions.
        bundle.putBoolean("hasCloneMask", baseImage != null && isMaskMode())
        bundle.putInt("cloneMaskWidth", baseImage?.width ?: 0)
        bundle.putInt("cloneMaskHeight", baseImage?.height ?: 0)
        bundle.putBoolean("showEmptyCanvas", showEmptyCanvas)
        // The trim shape is numbered and linked like the layers in buildProject, then serialized
        // on its own; without an active box the key is stored with null, which does not reach the
        // JSON.
        activeBox?.let {
            val paths = ArrayList<VectorPath>(1).apply { add(it) }
            val nodeLinker = NodeLinker.INSTANCE

            val depthRef = kotlin.jvm.internal.Ref.IntRef()
            depthRef.element = 0

            val depthCounter = DepthCounter(depthRef)
            depthRef.element = 0;

            for (path in paths) {
                depthCounter.assignIndex(path);
                for (child in path.children) {
                    depthCounter.assignIndex(child);
                }
            }

            for (path in paths) {
                nodeLinker.link(path)
                for (child in path.children) {
                    nodeLinker.link(child)
                }
            }
            val serializedPaths = PathCodec.serializePaths(paths);
            bundle.putString("trimShape", serializedPaths)
        } ?: bundle.putString("trimShape", null)
        bundle.putInt("bgCanvasColor", bgBox.fillColor)
        bundle.putBoolean("saveChanges", saveChanges)
        try {
            val json = org.json.JSONObject()
            // Bundle.get returns each value as stored, and JSONObject.put drops a key whose value
            // is null.
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                json.put(key, value)
            }
            val file = java.io.File(applicationContext.filesDir, "session.txt")
            file.writeText(json.toString())
            file.setLastModified(System.currentTimeMillis())
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a blank ARGB_8888 bitmap of the source's size under a new id and returns that id, or -1
     * when id is not cached; pixels are not copied, and renderImage fills them later. The new id
     * is one above the highest key, lifted above 1000000000: keys 5 and 12 give 1000000013, and
     * keys 5 and 1000000013 give 1000000014. The source item's byte size is kept.
     */
    fun duplicateBitmap(id :Int): Int {
        if(!bitmapCache.containsKey(id)) return -1
        var lastId = -1
        for (key in bitmapCache.keys) {
            if (key > lastId) {
                lastId = key
            }
        }
        // New ids are kept above 1000000000
        if (lastId < 1000000000) {
            lastId += 1000000000
        }
        lastId++
        val bmp = bitmapCache[id]!!.bitmap
        val copy = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        bitmapCache[lastId] = BitmapItem(copy, bitmapCache[id]!!.size)
        return lastId
    }

    /**
     * Runs saveSession on the IO dispatcher under saveLock and suspends until it is done; unlike
     * saveSessionInBackground it is not throttled, and the caller waits.
     */
    suspend fun saveSessionAsync() {
        withContext(Dispatchers.IO) {
            synchronized(saveLock) {
                saveSession()
            }
        }
    }

    /**
     * Writes an image to a subfolder of the shared Pictures folder named after the app_name
     * resource and returns its MediaStore URI, or null when the insert fails; title must not be
     * null. Above API 28 a free name is found first: with "Card.png" taken it tries "Card
     * (1).png", then "Card (2).png", and so on. On API 28 and below the loop runs once and the
     * first name is used.
     */
    @SuppressLint("InlinedApi")
    fun saveBitmapToGallery(fileFormat :String, title: String?, image: Bitmap): Uri? {
        val mimeType = "image/$fileFormat"
        val directory = android.os.Environment.DIRECTORY_PICTURES + "/" + resources.getString(R.string.app_name) + "/"
        var fileName = title!!
        val fileExtension = ".$fileFormat"
        var counter = 0
        var foundName = ""
        val contentResolver = contentResolver
        var existsInStorage: Boolean
        var projection: Array<String>
        var selection: String
        var selectionArgs: Array<String>
        var cursorLoop: Cursor?
        // Append " (n)" to the name until no image with it exists in the folder
        do {
            foundName = "$fileName${if(counter == 0) "" else " ($counter)"}$fileExtension"
            existsInStorage = false
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                projection = arrayOf(MediaStore.Images.Media._ID)
                selection = "((${MediaStore.Images.ImageColumns.RELATIVE_PATH} = ?) AND (${MediaStore.Images.ImageColumns.DISPLAY_NAME} = ?))"
                selectionArgs = arrayOf(directory, foundName)
                cursorLoop = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null)
                if (cursorLoop != null) {
                    existsInStorage = cursorLoop.moveToFirst()
                    cursorLoop.close()
                }
            }
            counter++
        } while(existsInStorage)

        val contentValues = ContentValues().apply {
            put(MediaStore.Images.ImageColumns.DISPLAY_NAME, foundName)
            put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType)
            put(MediaStore.Images.ImageColumns.OWNER_PACKAGE_NAME, packageName)
            put(MediaStore.Images.ImageColumns.RELATIVE_PATH, directory)
        }

        // The row is created first and then written through the stream that its URI opens.
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            val stream = contentResolver.openOutputStream(it)
            stream?.use { outStream ->
                when (fileFormat) {
                    "webp" -> {
                        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Bitmap.CompressFormat.WEBP_LOSSY else Bitmap.CompressFormat.WEBP
                        image.compress(format, 90, outStream)
                    }
                    "png" -> image.compress(Bitmap.CompressFormat.PNG, 90, outStream)
                    else -> image.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
                }
            }
        }
        return uri
    }

    /**
     * Fills previewBitmap, 383 px wide and as tall as srcRectF's aspect requires, with tiles of
     * the tiled.png asset; a 1000 x 500 rect gives 383 x 191. The previous preview is recycled
     * first.
     */
    fun createTiledBitmap(
        srcRectF: RectF
    ) {
        val w = 383
        val h = (w * (srcRectF.height() / srcRectF.width())).toInt()
        previewBitmap?.recycle()
        previewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(previewBitmap!!)
        val stream = assets.open("tiled.png")
        val srcBitmap = BitmapFactory.decodeStream(stream)
        val shader = BitmapShader(srcBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        val paint = Paint()
        paint.shader = shader
        canvas.drawRect(
            0F,
            0F,
            w.toFloat(),
            h.toFloat(),
            paint
        )
        paint.shader = null
    }

    /**
     * Writes bmp to dst in the format its extension selects, webp, png or otherwise JPEG, at
     * quality 90. Without addToGallery it returns null right after writing. Otherwise it inserts a
     * MediaStore row with the file's path, size, date and folder bucket, asks the media scanner to
     * index it, reads back the assigned id to request a mini thumbnail, and returns the row's URI,
     * or null when the insert fails.
     */
    fun saveBitmap(dst: File, displayName: String?, bmp: Bitmap, addToGallery: Boolean): Uri? {
        val ext = dst.extension
        val fileOutputStream = dst.outputStream()
        when (ext) {
            "webp" -> {
                @Suppress("DEPRECATION")
                val technique = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Bitmap.CompressFormat.WEBP_LOSSY
                } else {
                    Bitmap.CompressFormat.WEBP
                }
                bmp.compress(technique, 90, fileOutputStream)
            }
            "png" -> {
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream)
            }
            else -> {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream)
            }
        }
        fileOutputStream.flush()
        fileOutputStream.close()

        if (!addToGallery) {
            return null
        }

        val timeInMillis = Calendar.getInstance().timeInMillis
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, displayName)
        values.put(MediaStore.Images.Media.DESCRIPTION, "LannoTra")
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeInMillis)
        values.put(MediaStore.Images.ImageColumns.SIZE, dst.length())
        // The bucket id is the hash of the lowercased folder path, and the bucket name is the
        // lowercased folder name.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dst.parentFile!!.toString().lowercase(Locale.US).hashCode())
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dst.parentFile!!.name.lowercase(Locale.US))
        values.put("_data", dst.absolutePath)

        val cr = this.contentResolver
        val galleryUri: Uri? = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        if (galleryUri != null) {
            // Add the new image to the internal index of the gallery
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, galleryUri)
            this.sendBroadcast(intent)
            // Retrieve the id assigned by the system
            val projection = arrayOf(MediaStore.Images.Media._ID)
            val cursor = cr.query(galleryUri, projection, null, null, null)
            val columnIndex = cursor?.getColumnIndex(MediaStore.Images.Media._ID)
            var galleryId: Long = -1
            if (cursor != null && cursor.moveToFirst()) {
                galleryId = cursor.getLong(columnIndex ?: return null)
            }
            cursor?.close()
            // Generate thumbnail
            MediaStore.Images.Thumbnails.getThumbnail(cr, galleryId, MediaStore.Images.Thumbnails.MINI_KIND, null)?.recycle()

            return galleryUri
        }
        return null
    }

    /**
     * Deletes the file only when it lies directly in the temporary images folder; any other path
     * is left alone.
     */
    fun deleteTempImage(imagePath: String) {
        val tempDir = File(filesDir, "images").apply { mkdir() }
        val imageFile = File(imagePath)
        if (imageFile.parentFile == tempDir) {
            imageFile.delete()
        }
    }

    /**
     * Saves the session on IO at most once per 5 seconds, and never while a previous background
     * save is still running. Calls at 0 s, 3 s and 6 s launch saves at 0 s and 6 s, and the first
     * call always passes because the last save time starts at 0.
     */
    fun saveSessionInBackground() {
        val currentEventTime = System.currentTimeMillis()
        // Exactly 5 s is not enough; the elapsed time must exceed it.
        val fiveSecondsElapsed = (currentEventTime - lastSessionSaveTime) / 1000f > 5
        if (!isSavingSession && fiveSecondsElapsed) {
            lastSessionSaveTime = currentEventTime

            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    isSavingSession = true
                    synchronized(saveLock) {
                        saveSession()
                    }
                    isSavingSession = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Set up AdMob ads
    private fun setupAds() {
        // Set your test devices.
        val testDeviceIds = listOf(
            "B3EEABB8EE11C2BE770B684D95219ECB",
            "C79B4FCCB317B37FDBD7A560C5396533",
            "6C83171AE60C7F5F5C7F8BE3BB76CE0C",
            "A500BBAD5C7F9A0DA36163132613AA8B",
            "59A0AA1A94C6D597CDBDE1A5970B4892",
            "49DBF11E06314CB6DDD1BEE0B51FC273",
            "74AFE6713D8B1870303B84D341087844",
            "B3E5CB69B01E1A8C93CF69D13ADD5711"
        )
        val deviceIdList = ArrayList<String>()
        deviceIdList.clear()
        deviceIdList.addAll(testDeviceIds)
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(deviceIdList).build()

        // Apply the request configuration
        MobileAds.setRequestConfiguration(configuration)

        // Initialize the mobile ads SDK once
        MobileAds.initialize(this)

        // The banner unit id comes from a string resource.
        adView = AdView(this).apply {
            adUnitId = getString(R.string.admob_banner)
        }

        // Banner width in dp, taken from the full display width
        val display = AppUtils.getDisplay(this)
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics)
        } else {
            display.getMetrics(metrics)
        }
        // Banner width in dp across the full display; 1080 px at density 2.625 gives 411.
        val adWidth = (metrics.widthPixels / metrics.density).toInt()

        // Screen height in dp, or -1 when it cannot be read
        val res = (applicationContext ?: this).resources
        val displayMetrics = res?.displayMetrics
        val screenConfiguration = res?.configuration
        val screenHeight = if (displayMetrics != null && screenConfiguration != null) {
            Math.round(displayMetrics.heightPixels / displayMetrics.density)
        } else {
            -1
        }

        // The banner height depends on the width band and is clamped between 50 dp and the smaller
        // of 90 dp and 15% of the screen height. For 411 dp wide and 914 dp high this gives
        // round(411 / 320 x 50) = 64 with a cap of min(90, 137) = 90, so AdSize(411, 64). Without
        // display metrics the size is AdSize.INVALID.
        val bannerSize = if (screenHeight == -1) {
            AdSize.INVALID
        } else {
            val maxHeight = Math.min(90, Math.round(screenHeight * 0.15f))
            val bannerHeight = when {
                adWidth > 655 -> Math.round(adWidth / 728.0f * 90.0f)
                adWidth > 632 -> 81
                adWidth > 526 -> Math.round(adWidth / 468.0f * 60.0f)
                adWidth > 432 -> 68
                else -> Math.round(adWidth / 320.0f * 50.0f)
            }
            AdSize(adWidth, Math.max(Math.min(bannerHeight, maxHeight), 50))
        }
        adView!!.adSize = bannerSize
        binding.adBannerContainer.addView(adView!!)
        // On the first load the container takes the banner height in pixels, and the listener
        // removes itself so later loads do not resize the container again.
        adView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                val lp = binding.adBannerContainer.layoutParams as ConstraintLayout.LayoutParams
                if (adView!!.adSize != null && adView!!.adSize.height != 0) {
                    lp.height = AppUtils.dpToPx(adView!!.adSize.height, this@MainActivity)
                    binding.adBannerContainer.layoutParams = lp
                }

                adView!!.adListener = null
            }
        }
        adView!!.loadAd(AdRequest.Builder().build())

        // The interstitial reloads after every close so that a new one is ready;
        // lastInterstitialTime is not touched here.
        interstitialAd = InterstitialAd(this).apply {
            setAdUnitId(resources.getString(R.string.admob_interstitial))
            setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    interstitialAd?.loadAd(AdRequest.Builder().build())
                }
            })
        }
        interstitialAd?.loadAd(AdRequest.Builder().build())
    }

    // --- Drawer & Toolbar Functions ---

    suspend fun deployProject(target: MutableList<VectorPath>, project: Project) {
        // Blocking operation on IO thread
        withContext(Dispatchers.IO) {
            // Loads a saved project into target on the IO dispatcher. It resets the background,
            // selection, tasks and canvas size, parses and links the paths, and decodes every
            // pixmap that an image path uses into bitmapCache. Then each non-default image layer
            // gets either an earlier layer's copy of the same image or a freshly rendered copy of
            // its own. All of this, renderImage included, runs off the main thread.
            target.clear()
            recycleMainBitmap()

            // Apply background
            bgBox.fillColor = project.bgColor
            // A gradient stored with the project comes back through restoreBackgroundLayer while
            // parsing.
            bgBox.fillGradient = null
            selectedBox = null
            clearTasks(runningTasks)
            clearTasks(deferredTasks)
            VectorPath.canvasWidth = project.viewPortW.toFloat()
            VectorPath.canvasHeight = project.viewPortH.toFloat()

            // Parse paths
            if (project.paths!!.isNotEmpty()) {
                // project.paths must not be null; an empty string leaves target empty.
                val pathsLoaded = ArrayList<VectorPath>()
                PathCodec.parseItems(this@MainActivity, project.paths!!, pathsLoaded)
                VectorPath.linkPaths(pathsLoaded)
                restoreBackgroundLayer(pathsLoaded)

                // Clear and refill run together under saveLock, so code that also locks on saveLock
                // sees either an empty list or the full loaded set, never a partial one.
                synchronized(saveLock) {
                    target.clear()
                    target.addAll(pathsLoaded)
                }
            }

            // Collect the pixmap ids used by image paths
            val pixmapIds = ArrayList<Int>()
            // Each resourceId is queried once, even when several layers share it.
            for (p in target) {
                if (p is ImagePath) {
                    val n = p.resourceId
                    if (!pixmapIds.contains(n)) pixmapIds.add(n)
                }
            }

            // Open the database if it is missing or closed
            val db = AppDb.instance
            if (db == null || !db.isOpen) {
                AppDb.open(this@MainActivity)
            }
            val database = AppDb.instance!!

            // Query for images
            val builder = StringBuilder()
            // Builds SELECT * FROM pixmap WHERE id IN (?,?,...) with one placeholder per distinct
            // id, and binds the ids from index 1 upward.
            builder.append("SELECT ")
            builder.append("*")
            builder.append(" FROM pixmap WHERE id IN (")
            val size = pixmapIds.size
            StringUtil.appendPlaceholders(builder, size)
            builder.append(")")
            val query = RoomSQLiteQuery.acquire(builder.toString(), size)
            var argIndex = 1
            for (id in pixmapIds) {
                query.bindLong(argIndex, id.toLong())
                argIndex++
            }
            database.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(database, query, false, null)
            val bitmapItems = try {
                val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                val typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type")
                val projectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "projectId")
                val bytesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bytes")
                val items = ArrayList<PixmapEntity>(cursor.count)
                while (cursor.moveToNext()) {
                    val item = PixmapEntity()
                    item.pixmapId = cursor.getInt(idIndex)
                    item.type = cursor.getInt(typeIndex)
                    item.projectId = cursor.getInt(projectIdIndex)
                    item.bytes = cursor.getBlob(bytesIndex)
                    items.add(item)
                }
                items
            } finally {
                cursor.close()
                query.release()
            }

            // The byte size stored with each bitmap is the blob length, which buildProject adds to
            // the project size.
            for (item in bitmapItems) {
                val drawBitmap = BitmapFactory.decodeByteArray(item.bytes!!, 0, item.bytes!!.size)
                val bi = BitmapItem(drawBitmap, item.bytes!!.size)
                bitmapCache[item.pixmapId] = bi
            }

            // Link images
            loop@ for (index in 0 until target.size) {
                // Layers whose saved secondaryId is -1 are skipped, and a default image is
                // unlinked from any copy.
                val element = target[index]
                if (element is ImagePath && element.secondaryId != -1) {
                    if (element.isDefault()) {
                        element.secondaryId = -1
                        element.idBitmapCache = null
                        continue@loop
                    }

                    // An earlier layer showing the same image shares its copy, so equal images are
                    // rendered only once.
                    for (j in index - 1 downTo 0) {
                        val prev = target[j]
                        if (prev is ImagePath && prev.secondaryId != -1 && element.sameAs(prev)) {
                            element.secondaryId = prev.secondaryId
                            // The !! here requires both pixmap ids to be present in bitmapCache, so
                            // every resourceId must have been loaded by the query above.
                            element.bitmapCache = bitmapCache[element.resourceId]!!.bitmap
                            element.idBitmapCache = bitmapCache[prev.secondaryId]!!.bitmap
                            continue@loop
                        }
                    }

                    // The first layer with a given image gets a new copy through duplicateBitmap
                    // and is rendered into it via drawCanvas; clearBitmaps after each render makes
                    // the next layer build blur buffers from its own size.
                    if (bitmapCache[element.resourceId] != null) {
                        element.bitmapCache = bitmapCache[element.resourceId]!!.bitmap
                        element.secondaryId = duplicateBitmap(element.resourceId)
                        val bitMap = bitmapCache[element.secondaryId]!!.bitmap
                        drawCanvas = Canvas(bitMap)
                        renderImage(element)
                        clearBitmaps()
                    }
                }
            }
            // Frees the blur buffers left by the last render.
            clearBitmaps()
        }
    }

    /**
     * A cancelable dialog with fixed error texts and one OK button.
     */
    fun showErrorDialog() {
        val dialog = AlertDialogFragment()
        dialog.messageText = getString(R.string.something_went_wrong)
        dialog.titleText = getString(R.string.sorry)
        dialog.isCancelable = true
        dialog.positiveText = getString(R.string.ok)
        dialog.show(supportFragmentManager, "AlertDialog")
    }

    // --- Rendering Logic ---

    fun drawLayers(canvas: Canvas, image: Bitmap?, bgColor: Int, dstRectF: RectF) {
        // Draws the background onto canvas. A base image comes first and is drawn into
        // canvasRect2, with activeBox over it. Otherwise image, when given, fills dstRectF, with
        // the checkerboard below it when backgroundImage's type ends in png or webp. Without
        // either, it draws bgBox's gradient, the checkerboard when bgColor is 0, or a solid fill
        // of bgColor. The shared paint is reset to full alpha first.
        paint.alpha = 255

        if (baseImage != null) {
            paint.alpha = 255
            paint.isFilterBitmap = true
            canvas.drawBitmap(baseImage!!.bitmap, null, canvasRect2, paint)
            activeBox?.draw(canvas, dstRectF)
        } else if (image != null) {
            backgroundImage?.let { background ->
                if (background.type.endsWith("png") || background.type.endsWith("webp")) {
                    // Filtering and anti-aliasing are turned off so the checkerboard keeps sharp
                    // tiles, and both are turned back on afterwards.
                    paint.isFilterBitmap = false
                    paint.isAntiAlias = false
                    canvas.drawBitmap(previewBitmap!!, null, dstRectF, paint)
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                }
            }
            paint.alpha = 255
            paint.isFilterBitmap = true
            canvas.drawBitmap(image, null, dstRectF, paint)
        } else {
            if (bgBox.fillGradient != null) {
                bgBox.draw(canvas, dstRectF)
            } else if (bgColor == 0) {
                paint.isFilterBitmap = false
                paint.isAntiAlias = false
                canvas.drawBitmap(previewBitmap!!, null, dstRectF, paint)
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
            } else {
                // The color and fill style stay on the shared paint after this call.
                paint.color = bgColor
                paint.style = Paint.Style.FILL
                canvas.drawRect(dstRectF, paint)
            }
        }
    }

    fun showToast() {
        val message = getString(R.string.something_went_wrong)
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, dpToPx(56, this))
        toast.show()
    }

    /**
     * Returns null when the file is missing or decoding fails; the size is read and the bitmap
     * decoded on IO, sampled by calcSampleSize unless fullSize is set.
     */
    suspend fun getBitmapWithInfo(path: String): Pair<Bitmap, ImageInfo>? {
        if (!File(path).exists()) return null
        var bitmap: Bitmap? = null
        var info: ImageInfo? = null
        withContext(Dispatchers.IO) {
            info = ImageUtils.getImageSize(path)
            val s = if (fullSize) 1 else calcSampleSize(info!!.width, info!!.height)
            bitmap = ImageUtils.decodeSampledBitmap(path, s)
        }
        return if (bitmap == null) null else Pair(bitmap!!, info!!)
    }

    // --- Toolbar & Info Logic ---

    fun setGroupsVisible(visible: Boolean, vararg groupIds: Int) {
        // Each group is shown or hidden, and is made checkable only while it is hidden.
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        for (i in groupIds) {
            navigationView.menu.setGroupVisible(i, visible)
            navigationView.menu.setGroupCheckable(i, !visible, false)
        }
    }

    /**
     * true unlocks the drawer, which also shows the burger icon; false locks the drawer, hides the
     * button and sets the title's left margin to 4 dp.
     */
    fun setBackVisible(visible: Boolean) {
        if (visible) unlockDrawer() else {
            binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            AppUtils.setVisible(binding.actionBack, false)
            val titleParams = binding.toolbarTitle.layoutParams as ConstraintLayout.LayoutParams
            titleParams.leftMargin = dpToPx(4, this)
        }
    }

    // --- Data Handling ---

    @Suppress("UNUSED_PARAMETER")
    fun showMessage(title: String?, message: String?) {
        // title is not shown; the dialog has only the message and an OK button.
        showAlertDialog(null, message, getString(R.string.ok), null, null, null, null, null, true)
    }

    /**
     * Releases each task before the list is emptied.
     */
    fun clearTasks(tasks: MutableList<PathAction>) {
        for (p in tasks) p.release()
        tasks.clear()
    }

    /**
     * Matches groupId only among layers with constrainY set, and returns the first match or null.
     */
    fun findLayerById(id: Int): VectorPath? {
        for (p in layers) if (p.groupId == id && p.constrainY) return p
        return null
    }

    // --- Layers, drawer and image import ---

    /** Drops cached bitmaps that no image layer refers to any more. */
    fun pruneBitmapCache() {
        // The first pass makes a default image layer drop its copy, and makes any other layer take
        // over the copy of an earlier layer showing the same image, which must be in the cache.
        // The second pass removes and recycles every cache entry that no image layer uses as
        // secondaryId or resourceId.
        val size = layers.size

        for (i in 0 until size) {
            val layer = layers[i]
            if (layer !is ImagePath) continue
            val id = layer.secondaryId
            if (id == -1) continue

            if (layer.isDefault()) {
                // A default image doesn't use the cache.
                layer.secondaryId = -1
                layer.idBitmapCache = null
            } else {
                // Reuse the cached bitmap of an earlier layer showing the same image.
                for (j in i - 1 downTo 0) {
                    val prev = layers[j]
                    if (prev !is ImagePath) continue
                    val prevId = prev.secondaryId
                    if (prevId != -1 && layer.sameAs(prev)) {
                        layer.secondaryId = prevId
                        layer.idBitmapCache = bitmapCache[prevId]!!.bitmap
                        break
                    }
                }
            }
        }

        // Walk the cache backwards and remove bitmaps that no layer references anymore.
        val size2 = layers.size
        // reversed() iterates over a copy of the entries, so removing from the map inside the loop
        // is allowed.
        for (entry in bitmapCache.entries.reversed()) {
            val bitmapId = entry.key
            var isInLayers = false
            for (i in 0 until size2) {
                val layer = layers[i]
                if (layer is ImagePath && (layer.secondaryId == bitmapId || layer.resourceId == bitmapId)) {
                    isInLayers = true
                    break
                }
            }
            if (!isInLayers) {
                val removed = bitmapCache.remove(bitmapId)
                removed?.bitmap?.recycle()
            }
        }
    }

    /** Returns the highest paint style used in the current layer list (children included). */
    fun getMaxZIndex(): Int {
        // Returns -1 when there are no layers; children are checked one level deep.
        var max = -1
        for (layer in layers) {
            for (child in layer.children) {
                if (child.groupId > max) {
                    max = child.groupId
                }
            }
            if (layer.groupId > max) {
                max = layer.groupId
            }
        }
        return max
    }

    /** Unlocks the navigation drawer. */
    fun unlockDrawer() {
        binding.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        updateBackButton(false)
    }

    /**
     * Returns a local file path for the first image of a picker or camera result, or null. Request
     * 20 uses cameraPhotoPath, and request 40 needs RESULT_OK and API 19. Requests 30 and 10 read
     * clip data, then the data URI, then a "data" extra of paths joined by '|', so "a.jpg|b.jpg|"
     * yields a.jpg and b.jpg; these two do not check resultCode. The chosen URI goes through
     * getImagePathFromUri.
     */
    suspend fun getImagePathFromIntent(requestCode: Int, resultCode: Int, intent: Intent?): String? {
        // A camera that wrote to EXTRA_OUTPUT may return no Intent; its file is the one in cameraPhotoPath.
        if (intent == null && requestCode == 20 && resultCode == RESULT_OK) return getImagePathFromUri(Uri.fromFile(File(cameraPhotoPath.trim { it <= ' ' })))
        var image: Uri? = null
        if (intent != null) {
            val imagesList = ArrayList<Uri?>()
            val sdkVersion = Build.VERSION.SDK_INT

            // Below API 19, request 40 gives null even with a result.
            if (resultCode == RESULT_OK && requestCode == 40) {
                if (sdkVersion < Build.VERSION_CODES.KITKAT) {
                    return null
                }
                val clipData = intent.clipData
                if (clipData != null) {
                    for (i in 0..<clipData.itemCount) {
                        imagesList.add(clipData.getItemAt(i).uri)
                    }
                } else if (intent.data != null) {
                    imagesList.add(intent.data)
                }
            } else if (requestCode == 30) {
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    val clipData = intent.clipData
                    if (clipData != null) {
                        for (i in 0..<clipData.itemCount) {
                            imagesList.add(clipData.getItemAt(i).uri)
                        }
                    } else if (intent.data != null) {
                        imagesList.add(intent.data)
                    } else {
                        // File paths joined by '|'.
                        val data = intent.getStringExtra("data")
                        if (data != null) {
                            // dropLastWhile removes the empty entries that trailing separators
                            // leave.
                            for (filePath in data.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }) {
                                imagesList.add(Uri.fromFile(File(filePath)))
                            }
                        }
                    }
                } else {
                    val data = intent.data
                    if (data != null) {
                        imagesList.add(data)
                    } else {
                        val clipData = intent.clipData
                        if (clipData != null && clipData.itemCount > 0) {
                            imagesList.add(clipData.getItemAt(0).uri)
                        }
                    }
                }
            } else if (requestCode == 10) {
                if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    val clipData = intent.clipData
                    if (clipData != null) {
                        for (i in 0..<clipData.itemCount) {
                            imagesList.add(clipData.getItemAt(i).uri)
                        }
                    } else if (intent.data != null) {
                        imagesList.add(intent.data)
                    } else {
                        // File paths joined by '|'.
                        val data = intent.getStringExtra("data")
                        for (filePath in data!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }) {
                            imagesList.add(Uri.fromFile(File(filePath)))
                        }
                    }
                } else {
                    // Below API 18, request 10 needs a data URI.
                    imagesList.add(intent.data!!)
                }
            } else if (requestCode == 20 && resultCode == RESULT_OK) {
                // Request 20 takes its path from cameraPhotoPath, trimmed of spaces and control characters.
                val selectedFile = cameraPhotoPath.trim { it <= ' ' }
                imagesList.add(Uri.fromFile(File(selectedFile)))
            }
            // Only the first URI is used, even when several images were picked.
            if (imagesList.isNotEmpty()) {
                image = imagesList[0]
            }
        }
        if (image == null) {
            return null
        }
        return getImagePathFromUri(image)
    }

    /**
     * Moves a trailing background entry of [newLayers] into [bgBox]; without one,
     * lays out the background box anew.
     */
    fun restoreBackgroundLayer(newLayers: MutableList<VectorPath>) {
        // The trailing entry counts as the background when it has kind 3, zero stroke width,
        // bgBox's stroke color and a first point at the origin, the values buildProject writes
        // when it appends bgBox. Its gradient and corner points move into bgBox and the entry
        // leaves the list; otherwise bgBox is laid out from the canvas size.
        if (newLayers.size > 0) {
            val itemLayer = newLayers[newLayers.lastIndex]
            if (itemLayer.kind == 3 && itemLayer.relativeStrokeWidth == 0f && itemLayer.strokeColor == 1462847633 && itemLayer.points[0].x == 0f && itemLayer.points[0].y == 0f) {
                newLayers.removeAt(newLayers.lastIndex)
                bgBox.fillGradient = itemLayer.fillGradient
                bgBox.points[0].set(itemLayer.points[0])
                bgBox.points[1].set(itemLayer.points[1])
                bgBox.detach()
                bgBox.fillTightBox(bgBox.bounds)
                return
            }
        }
        layoutBgBox()
    }

    /**
     * Collapses view to height 0 over 250 ms, then hides it and restores its height through the
     * two listeners.
     */
    fun hideViewCollapsing(view: View) {
        val height = view.layoutParams.height
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 250
        animator.addUpdateListener(HeightUpdateListener(view, height))
        animator.addListener(CollapseEndListener(view, height))
        animator.start()
    }

    // Above Android 9 no file path is looked up; the content is copied into the images folder instead.
    suspend fun getImagePathFromUri(uri: Uri): String? {
        // On API 28 and below UriPaths is tried first. When it gives no path, and always on later
        // levels, the content is copied into the images folder under its display name. The name is
        // the display name up to its first dot; the extension comes from the MIME type, else from
        // the display name after its first dot, else png. "IMG_1.jpg" of type image/jpeg gives
        // images/IMG_1.jpg or a numbered variant.
        var path: String? = null
        withContext(Dispatchers.IO) {
            path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) null else UriPaths.getPath(this@MainActivity, uri)
            if (path == null) {
                path = run copy@{
                    val context: Activity = this@MainActivity
                    val contentResolver = context.contentResolver
                    val mimeType = MimeTypeMap.getSingleton()
                    var ext = mimeType.getExtensionFromMimeType(contentResolver.getType(uri))

                    var fileName: String? = "image"
                    var type: String? = null
                    // A failing query makes the whole copy give null.
                    val returnCursor = try {
                        contentResolver.query(uri, null, null, null, null)
                    } catch (e: Exception) {
                        return@copy null
                    }
                    if (returnCursor != null) {
                        try {
                            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            returnCursor.moveToFirst()
                            type = returnCursor.getString(nameIndex)
                            // The slash added in front is removed again, leaving the whole display
                            // name; a missing column or an empty cursor throws and is caught,
                            // which keeps "image".
                            fileName = ("/${type!!}").substring(("/$type").indexOf("/") + 1)
                            fileName =
                                fileName.substring(0, if (fileName.indexOf(".") == -1) fileName.length else fileName.indexOf("."))
                            returnCursor.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (ext == null) {
                        if (type != null && type.isNotEmpty()) {
                            val index = type.indexOf(".")
                            val iExt = if (index == -1) null else type.substring(index + 1)
                            ext = iExt
                        } else {
                            ext = "png"
                        }
                    }
                    val imagesFolder = ImageUtils.getImagesDir(context)
                    val fileArr = imagesFolder.listFiles()
                    // When the folder holds more than 5 files it is emptied first.
                    if (fileArr != null && fileArr.size > 5) {
                        ImageUtils.clearDirectory(imagesFolder)
                    }

                    // '%' in the name becomes '_'.
                    // A name another picture has taken gets a number, as in "image (1).png".
                    val dotExt = ".$ext".replace("%", "_")
                    val file = File(imagesFolder, ImageUtils.makeUniqueFileName(imagesFolder.path, fileName!!.replace("%", "_"), dotExt) + dotExt)
                    // The canonical parent must be the images folder itself, so a display name
                    // containing path parts cannot place the file anywhere else.
                    if (!isDirectChild(imagesFolder, file)) {
                        return@copy null
                    }

                    try {
                        val inputStream = contentResolver.openInputStream(uri)
                        try {
                            FileOutputStream(file).use { output -> inputStream!!.copyTo(output) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        inputStream?.close()

                        file.getAbsolutePath()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }

        return path
    }

    /**
     * Canonical paths resolve ".." and links before the comparison; an IOException counts as not a
     * child.
     */
    private fun isDirectChild(folder: File, file: File): Boolean {
        return try {
            file.canonicalFile.parentFile == folder.canonicalFile
        } catch (e: java.io.IOException) {
            false
        }
    }

    // --- Geometry, title and back button ---

    fun layoutBgBox() {
        // Sets bgBox to the canvas proportions with the smaller side 1: a 3000 x 2000 canvas gives
        // (0,0) to (1.5,1), and a square one gives the unit square. The points are set only when
        // bgBox has at least two.
        val minSide = Math.min(VectorPath.canvasWidth, VectorPath.canvasHeight)
        val paintRight = VectorPath.canvasWidth / minSide
        val paintBottom = VectorPath.canvasHeight / minSide
        if (bgBox.points.size > 1) {
            bgBox.points[0].set(0f, 0f)
            bgBox.points[1].set(paintRight, paintBottom)
        }
        bgBox.fillTightBox(bgBox.bounds)
        bgBox.detach()
    }

    /**
     * Returns the draw area with one side squared (based on the smaller side of canvas)
     * @return Squared draw area
     */
    val fittedRect: RectF
        get() {
            // Throws when there is no base image, through computeFittedRect.
            val rect = RectF()
            computeFittedRect(rect)
            return rect
        }

    /**
     * Updates variable canvasRect2 with the image dimesions
     */
    fun updateImageRect() {
        // Fits the base image centered inside canvasRect, keeping its aspect. For a 1000 x 800
        // canvas and a 4000 x 3000 image, fitW is 1000 and fitH 750, so the rect is (0, 25, 1000,
        // 775) and displayScale is 0.25. Without a base image nothing changes.
        val bmp = baseImage?.bitmap
        val rect = canvasRect
        val imageArea = canvasRect2
        if (bmp != null) {
            val imgRatio = bmp.width.toFloat() / bmp.height
            var fitW = rect.width()
            var fitH = fitW / imgRatio

            //Fit to canvas
            if (fitH > rect.height()) {
                // An image too tall for the width-based fit gets its height capped, and its width
                // follows from the ratio.
                fitH = rect.height()
                fitW = fitH * imgRatio
            }
            val fitLeft = rect.left + (rect.width() - fitW) / 2f
            val fitTop = rect.top + (rect.height() - fitH) / 2f
            val fitRight = fitLeft + fitW
            val fitBottom = fitTop + fitH
            imageArea.set(fitLeft, fitTop, fitRight, fitBottom)
            displayScale = imageArea.width() / bmp.width
        }
    }

    /**
     * Fills [out] with the draw area with one side squared (based on the smaller side of canvas) but only for the image size.
     * The image aspect is also preserved.
     */
    fun computeFittedRect(out: RectF) {
        // The same fit as updateImageRect, in units where the canvas's smaller side is 1: a 1000 x
        // 800 canvas gives 1.25 x 1, and a 4:3 image fits as 1.25 x 0.9375 at top 0.03125.
        // baseImage must not be null.
        val bmp = baseImage!!.bitmap
        val minSide = Math.min(canvasRect.width(), canvasRect.height())
        val rectWidth = canvasRect.width() / minSide
        val rectHeight = canvasRect.height() / minSide
        val imgRatio = bmp.width.toFloat() / bmp.height
        var fitW = rectWidth
        var fitH = fitW / imgRatio

        //Fit to canvas
        if (fitH > rectHeight) {
            fitH = rectHeight
            fitW = fitH * imgRatio
        }
        val fitLeft = (rectWidth - fitW) / 2f
        val fitTop = (rectHeight - fitH) / 2f
        val fitRight = fitLeft + fitW
        val fitBottom = fitTop + fitH
        out.set(fitLeft, fitTop, fitRight, fitBottom)
    }

    fun setSearchHint(hint: String) {
        binding.toolbarSearch.queryHint = hint
    }

    /**
     * Returns a sample size suitable for decoding an image to a bitmap of the dimensions passed in.
     * @param width The width of the intended bitmap.
     * @param height The height of the intended bitmap.
     * @return The sample size to use for loading an image with [android.graphics.BitmapFactory.Options.inSampleSize]
     */
    fun calcSampleSize(width: Int, height: Int): Int {
        // The target side is the longer screen side clamped: above 1800 it becomes 1800, below 800
        // it becomes 800, and 800 to 1023 becomes 1024. The sample size doubles until the image's
        // longer side divided by it is at most the target, then steps back once when that lands
        // closer. For 4000 px and a 1800 target, 4 gives 1000, off by 800, while 2 gives 2000, off
        // by 200, so 2 is returned.
        val display = AppUtils.getDisplay(this)
        val screenSize = Point()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val displayMetrics = DisplayMetrics()
            display.getRealMetrics(displayMetrics)
            screenSize.x = displayMetrics.widthPixels
            screenSize.y = displayMetrics.heightPixels
        } else {
            display.getSize(screenSize)
        }
        var targetSide = Math.max(screenSize.x, screenSize.y)

        //Load image according hw
        targetSide = when {
            targetSide > 1800 -> 1800
            targetSide < 800 -> 800
            targetSide < 1024 -> 1024
            else -> targetSide
        }
        var inSampleSize = 1
        val activeSide = Math.max(width, height)
        var newSide = activeSide
        while (newSide > targetSide) {
            inSampleSize *= 2
            newSide = activeSide / inSampleSize
        }
        if (inSampleSize > 1) {
            val add1 = Math.abs(newSide - targetSide)
            val newInSampleSize = inSampleSize / 2
            val add2 = Math.abs(activeSide / newInSampleSize - targetSide)
            return if (add2 < add1) newInSampleSize else inSampleSize
        } else {
            return inSampleSize
        }
    }

    fun setTitleRes(@StringRes titleId: Int) {
        setTitleText(getString(titleId))
    }

    fun setTitleText(text: String?) {
        binding.toolbarTitle.text = text
    }

    fun isBrushActive(): Boolean = brushMode != 2

    /**
     * Decodes the file behind filePath, unwrapped by ImageUtils, with calcSampleSize unless
     * fullSize is set, and returns null when decoding fails; the image's MIME type must be known.
     */
    fun loadImage(filePath: String): Photo? {
        val path = ImageUtils.removeFileWrapper(filePath)
        val size = ImageUtils.getImageSize(path)
        val sampleSize = if (fullSize) 1 else calcSampleSize(size.width, size.height)
        val bmp = ImageUtils.decodeSampledBitmap(path, sampleSize)
        return if (bmp != null) Photo(bmp, path, size.mimeType!!) else null
    }

    /**
     * Back mode shows a back arrow that points right in right-to-left locales and tags the button
     * with the back text; otherwise the burger icon appears with an empty tag. The button is shown
     * in both cases.
     */
    fun updateBackButton(isBackMode: Boolean) {
        val drawableId: Int
        if (isBackMode) {
            //Language support
            drawableId = if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                R.drawable.ic_arrow_forward_24dp
            } else {
                R.drawable.ic_arrow_back_24dp
            }
            binding.actionBack.tag = getString(R.string.back)
        } else {
            drawableId = R.drawable.ic_burger_24dp
            binding.actionBack.tag = ""
        }
        binding.actionBack.setImageResource(drawableId)
        if (binding.actionBack.visibility != View.VISIBLE) {
            AppUtils.show(binding.actionBack)
        }
    }

    /**
     * Snapshots the current state into a Project: background color and path, a new thumbnail name,
     * the serialized layers and the viewport. Layers are numbered by DepthCounter and linked by
     * NodeLinker before PathCodec serializes them. size adds the background file length, the
     * thumbnail file length, the blob size of each distinct cached resourceId and the length of
     * the paths string.
     */
    fun buildProject(name: String?): Project {
        val project = Project()
        project.bgColor = bgBox.fillColor
        val originalImagePath = backgroundImage?.path
        val origExtension = "png"
        // origExtension is always "png", so the name ends in .webp on API 18 and later and in .png
        // below.
        val extension = "." + if (!origExtension.endsWith("png") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) "webp" else "png"
        val thumbName = "t" + System.currentTimeMillis() + extension
        project.bgImagePath = originalImagePath
        project.thumbName = thumbName
        //Refresh path info
        val nodeLinker = NodeLinker.INSTANCE
        //Count path levels
        val counter = Ref.IntRef()
        // The counter starts at 0, and every layer and direct child is numbered in list order.
        counter.element = 0
        val depthCounter = DepthCounter(counter)
        counter.element = 0
        depthCounter.run { layers.forEach { layer ->
                assignIndex(layer)
                layer.children.forEach { child -> depthCounter.assignIndex(child) }
            }
        }
        for (path in layers) {
            nodeLinker.link(path)
            path.children.forEach { nodeLinker.link(it) }
        }
        // bgBox is appended only for serialization and removed right after, so layers itself does
        // not keep it.
        if (bgBox.fillGradient != null) layers.add(bgBox)
        val paths = PathCodec.serializePaths(layers)
        if (bgBox.fillGradient != null) layers.removeAt(layers.size - 1)
        project.title = name
        project.paths = paths
        project.viewPortW = VectorPath.canvasWidth.toInt()
        project.viewPortH = VectorPath.canvasHeight.toInt()
        project.folderLevel = 0
        //Create folders if necessary
        val dir = File(filesDir.absolutePath, "thumbnails")
        if (!dir.exists()) dir.mkdir()
        //Determine project size
        val fileName = filesDir.absolutePath + "/thumbnails/" + thumbName
        // The paths string counts by its character length.
        var pathsSize = paths.length
        var byteSize = 0L
        if (originalImagePath!=null) {
            byteSize += File(originalImagePath).length()
        }
        // In both save paths the thumbnail is rendered after this call under the new name, so the
        // file does not exist yet and File.length adds 0.
        byteSize += File(fileName).length()
        // Each resourceId counts once, however many layers use it, and only when its bitmap is
        // cached.
        val ids = mutableListOf<Int>()
        val cache = bitmapCache
        layers.filterIsInstance<ImagePath>().forEach {
            val id = it.resourceId
            if (!ids.contains(id)) {
                ids.add(id)
                if (cache[id]!=null) {
                    byteSize += (cache[id] as BitmapItem).size.toLong()
                }
            }
        }
        project.size = byteSize + pathsSize
        return project
    }

    // --- Session restore, rendering and navigation ---

    suspend fun getSessionSuspender(): Session? {
        // Reads session.txt into a Bundle on IO; a missing or unreadable file gives null. As side
        // effects it sets currentProject, showEmptyCanvas, the background fill color and
        // saveChanges, then returns a Session with the parsed project, the image paths, the trim
        // shape and the mask details. An exception after some of these were set clears activeBox
        // and returns null, leaving the earlier values in place.
        return withContext(Dispatchers.IO) {
            var savedInstanceState: Bundle?
            try {
                val json = JSONObject(File(filesDir, "session.txt").readText())
                savedInstanceState = jsonToBundle(json)
            } catch (exception: Exception) {
                exception.printStackTrace()
                savedInstanceState = null
            }
            if (savedInstanceState == null) return@withContext null

            try {
                val projectInfo = savedInstanceState.getString("currProjInfo", "")
                if (projectInfo != null && projectInfo.isNotEmpty()) {
                    currentProject = ProjectEntity()
                    currentProject!!.parseFields(projectInfo)
                }
                val bgPath = savedInstanceState.getString("bgPath", null)
                val fgPath = savedInstanceState.getString("fgPath", null)
                val hasCloneMask = savedInstanceState.getBoolean("hasCloneMask", false)
                val cloneMaskWidth = savedInstanceState.getInt("cloneMaskWidth", 0)
                val cloneMaskHeight = savedInstanceState.getInt("cloneMaskHeight", 0)
                showEmptyCanvas = savedInstanceState.getBoolean("showEmptyCanvas", showEmptyCanvas)
                val trimShape = savedInstanceState.getString("trimShape", null)
                bgBox.fillColor = savedInstanceState.getInt("bgCanvasColor", 0)
                saveChanges = savedInstanceState.getBoolean("saveChanges", saveChanges)
                val projectData = savedInstanceState.getString("currProj", "")
                Session(
                    if (projectData != null && projectData.isNotEmpty()) Project().also { it.parseFields(projectData) } else null,
                    bgPath,
                    fgPath,
                    trimShape,
                    hasCloneMask,
                    cloneMaskWidth,
                    cloneMaskHeight
                )
            } catch (exception2: Exception) {
                exception2.printStackTrace()
                activeBox = null
                null
            }
        }
    }

    /**
     * Renders the layers into a new bitmap of the given size, with the background first when
     * showBg is set; layers with constrainY are skipped, as in renderThumbnail.
     */
    fun renderBitmap(width: Int, height: Int, showBg: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        if (showBg) {
            // A zero fill is replaced by 0xFFFFFF so that drawLayers takes the solid-color branch
            // rather than the checkerboard branch.
            val bgColor = if (bgBox.fillColor != 0) bgBox.fillColor else 0xFFFFFF
            drawLayers(canvas, backgroundImage?.bitmap, bgColor, rectF)
        }
        for (layer in layers) {
            if (!layer.constrainY) layer.draw(canvas, rectF)
        }
        return bitmap
    }

    /**
     * The first path selected in the main editor comes first, then selectedBox or its parent, and
     * bgBox when nothing is selected.
     */
    val activeLayer: VectorPath
        get() {
            val mainFragment = activeEditor as? MainFragment
            val cv = mainFragment?.renderView?.pathTransformer
            val selected = cv?.selectedPaths
            return when {
                selected != null && selected.isNotEmpty() -> selected[0]
                selectedBox != null -> {
                    val box = selectedBox!!
                    if (box.hasParent()) box.parent!! else box
                }
                else -> bgBox
            }
        }

    /**
     * Goes up one step in the navigation graph.
     */
    fun relaunchAtHome() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.navigateUp()
    }


    /**
     * Hides all the action items
     */
    fun clearHighlights() {
        // The toolbars show this only after refreshViews submits new lists.
        for (item in actionItems)
            item.value.visible = false
    }

    /**
     * Makes sure the layer has its own copy before rendering. With no copy yet, or a copy shared
     * with another layer, a blank copy of resourceId is made, and resourceId must be cached for
     * the lookup below to succeed. drawCanvas then targets the copy, and renderImage draws into
     * it.
     */
    fun prepareCanvas(imagePath: ImagePath) {
        if (imagePath.secondaryId == -1 || !isIdUnique(imagePath.secondaryId)) {
            val newId = duplicateBitmap(imagePath.resourceId)
            imagePath.secondaryId = newId
            imagePath.idBitmapCache = null
        }

        drawCanvas = Canvas(
            bitmapCache[imagePath.secondaryId]!!.bitmap
        )

        renderImage(imagePath)
    }

    /**
     * True only for a non-null intent whose MIME type starts with "image/".
     */
    fun isImageIntent(intent: Intent?): Boolean {
        return intent?.type?.startsWith("image/") == true
    }

    /**
     * Scales a weight by s relative to 0.5: s 0.5 returns scale, and s 1 returns twice scale.
     */
    fun computeScale(s: Float, scale: Float) = s / 0.5f * scale

    // --- Called by the editor screens ---

    /** Redraws the editor canvas when the editor is the active screen. */
    fun invalidateCanvas() {
        (activeEditor as? MainFragment)?.invalidateCanvas()
    }

    /**
     * Runs [callback] at once, or, with unsaved changes, first offers to save them, as the project
     * list does before a new project.
     */
    fun requestConfirmation(callback: () -> Unit) {
        // With unsaved changes, the positive answer saves first and then runs callback, while the
        // negative one runs it without saving.
        if (saveChanges) {
            showMessage(title = R.string.you_have_an_open_project, message = R.string.save_changes_quest,
                onPositive = { saveProject { callback() } }, onNegative = callback)
        } else callback()
    }

    /** The options panel is the overflow list of toolbar actions. */
    fun getOptionsPanel(): View = rvToolbarVer

    /** Deletes a project's image file wherever it is stored (deleteTempImage only clears images/). */
    fun deleteImage(imagePath: String) {
        // The path is unwrapped by ImageUtils before the file is deleted.
        File(ImageUtils.removeFileWrapper(imagePath)).delete()
    }

    fun onColoringFailed() = showOperationFailed()

    fun onCloneFailed() = showOperationFailed()

    /** Sets the message shown on the please-wait screen. */
    fun setStatusText(text: String?) {
        binding.pleaseWaitMessage.text = text
    }

    /** Enables or disables every toolbar action, in both toolbars. */
    fun setMenuEnabled(enabled: Boolean) {
        // Both adapters are notified so every item redraws with its new state.
        for (item in actionItems.values) item.enabled = enabled
        toolbarHorAdapter.notifyDataSetChanged()
        toolbarVerAdapter.notifyDataSetChanged()
    }
}

/**
 * Saves the open work as a new project named [title], then calls [after] with that name. The
 * project counter behind the default name [defaultName] moves on only when that name was kept.
 */
suspend fun saveProjectCoroutine(activity: MainActivity, title: String, defaultName: String, projectNumber: Int, after: (String) -> Unit) {
    // On IO the background is moved, and the project is built and inserted. The row id that insert
    // returns becomes the project id used for the thumbnail and the pixmap links, and
    // currentProject is set from the new row.
    withContext(Dispatchers.IO) {
        MainActivity.saveBackgroundImage(activity, false)
        val project = activity.buildProject(title)
        if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
            AppDb.open(activity)
        }
        project.projectId = AppDb.instance!!.projectDao().insert(project).toInt()
        MainActivity.renderThumbnail(activity, project, activity.layers)
        MainActivity.deleteTaskRows(activity, project.projectId)
        activity.currentProject = ProjectEntity().also {
            it.id = project.projectId
            it.title = project.title
            it.bgColor = project.bgColor
            it.size = project.size
            it.thumbName = project.thumbName
            it.bgImagePath = project.bgImagePath
        }
        MainActivity.saveChanges = false
    }
    // Back in the caller's context: with counter 3 and the default name kept, "knp" becomes 4,
    // while a changed name leaves it at 3.
    if (title == defaultName) AppUtils.putIntPref(activity, "knp", projectNumber + 1)
    activity.hidePleaseWait()
    after(title)
}

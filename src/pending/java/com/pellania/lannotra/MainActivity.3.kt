package com.pellania.lannotra

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.text.TextPaint
import android.util.DisplayMetrics
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import app.media.BitmapItem
import app.media.BlurMaskRenderer
import app.media.core.EditorSession
import app.media.ImageInfo
import app.media.MenuAction
import app.media.Photo
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.media.core.data.ProjectEntity
import app.media.core.databinding.ActivityMainBinding
import app.dialogs.AlertDialogFragment
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.ToolbarAdapter
import app.edit.undo.PathAction
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    private lateinit var binding: ActivityMainBinding

        private lateinit var fadeValueAnimator: ValueAnimator

        private var animating = false

        private var adHelper: d.d.b.a.a.h? = null

        private var waitCount = 0

        private var pendingIntent: Intent? = null

        private var editorSession: EditorSession? = null

        private var isInitialized = false
        private var isStateSaved = false

        private var currentProject: ProjectEntity? = null
        private var isBusy = false

        private var backgroundImage: Photo? = null
        private var baseImage: Photo? = null
        private var activeBox: VectorPath? = null
        private var cloneMask: BlurMaskRenderer? = null
        private var currentMode = 1
        private var defaultMode = 2

        val actionItems = linkedMapOf<Int, MenuAction>()

        private var currentProjectId: Long = -1

        private var currentPath = "/"

        private var isFirstRun = true
        private val recentTasks = mutableListOf<PathAction>()
        private val deferredTasks = mutableListOf<PathAction>()

        private var boxes = mutableListOf<VectorPath>()
        private val layers = mutableListOf<VectorPath>()

        // 0x33111111: translucent dark grey
        private var overlayColor = 856756497

        private var moveScale = 1f

        val canvasRect2 = RectF()
        private val blurDstRectF = RectF()
        private var xfermode: PorterDuffXfermode? = null

        private lateinit var toolbarVerAdapter: ActionOptionAdapter
        private lateinit var toolbarHorAdapter: ToolbarAdapter

        private var rvToolbarVer: RecyclerView? = null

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

        fun hidePleaseWait(forceHide: Boolean = false) {
            // Calls may be nested, so the screen hides only once every show is matched. The clamp
            // stops extra hides from driving the count negative, and forceHide drops all pending
            // shows.
            if (--waitCount < 0)
                waitCount = 0
            if (forceHide)
                waitCount = 0

            if (waitCount == 0 && binding.pleaseWaitScreen.visibility == View.VISIBLE) {
                // Touches reach the views below while the fade runs.
                binding.pleaseWaitScreen.isClickable = false

                animating = true

                val pmUpdate = fadeValueAnimator
                // If a fade is already running, the new one starts from its current alpha, so the
                // screen does not jump back to fully opaque.
                val currentValue = if (pmUpdate.isRunning) pmUpdate.animatedValue as Float else 1f
                pmUpdate.end()
                pmUpdate.setFloatValues(currentValue, 0f)
                pmUpdate.duration = 500
                pmUpdate.start()
            }
        }

        // Reads the raw ALPHA_8 pixels of the clone mask saved in the files folder
        private fun loadMaskBitmap(w: Int, h: Int): Bitmap? {
            // The byte count comes from the file length, and copyPixelsFromBuffer throws if it is
            // below w * h (ALPHA_8 stores one byte per pixel, so a 100 x 50 mask needs 5000
            // bytes). That exception, or a missing file, makes this return null.
            val file = File(filesDir, "clone_mask.png")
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

        val isSearchVisible get() = binding.toolbarSearch.visibility == View.VISIBLE

        fun isIdUnique(id: Int): Boolean {
            var count = 0
            for (ip in layers) {
                // This returns false only when a second matching ImagePath is found, so an id used
                // by zero or one layer counts as unique.
                if (ip is ImagePath && ip.secondaryId == id && ++count > 1) return false
            }
            return true
        }

        fun addTask(task: PathAction, returnTask: Boolean): PathAction? {
            // A new task makes the deferred tasks unreachable, so they are cleared first.
            if (deferredTasks.isNotEmpty()) {
                clearTasks(deferredTasks)
            }

            var removedTask: PathAction? = null
            // Trimming before the add keeps at most 11 tasks. Without returnTask, dropped tasks
            // are released here. With it, the last removed task is handed back unreleased to the
            // caller.
            while (recentTasks.size > 10) {
                if (returnTask) {
                    removedTask = recentTasks.removeAt(0)
                } else {
                    recentTasks.removeAt(0).release()
                }
            }

            recentTasks.add(task)

            return removedTask
        }

        /**
         * Locks the navigation drawer closed and updates the back button.
         */
        fun lockDrawer() {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            updateBackButton(true)
        }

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

        fun onImageLoaded(bitmap: Bitmap, path: String, info: ImageInfo) {
            val newPhoto = Photo(bitmap, path, info.mimeType!!)
            // isBusy decides whether this image replaces the background or the base image, and it
            // is consumed here.
            if (isBusy) {
                isBusy = false
                // Replace the background image and delete its old copy from the images folder
                backgroundImage?.path?.let { old ->
                    val imagesDir = File(filesDir, "images").apply { mkdir() }
                    // Only copies inside the app's images folder are deleted, so files stored
                    // elsewhere are kept.
                    if (File(old).parentFile == imagesDir) File(old).delete()
                }
                backgroundImage?.bitmap?.recycle()
                backgroundImage = newPhoto
                activeBox = null
                // Canvas size must be updated before layoutBgBox runs.
                VectorPath.canvasWidth = backgroundImage!!.width
                VectorPath.canvasHeight = backgroundImage!!.height
                layoutBgBox()
                currentProject?.imagePath = backgroundImage!!.path
            } else {
                baseImage?.bitmap?.recycle()
                baseImage = newPhoto
                updateImageRect()
            }
        }

        fun refreshViews(invalidateList: Boolean) {
            val display = d.d.b.b.a.Q(this)
            val size = Point()
            // On API 17+ the real metrics include the system bars, while getSize leaves them out.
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
                val tr = TextPaint()
                tr.textSize = binding.toolbarTitle.textSize
                tr.typeface = binding.toolbarTitle.typeface
                val spacing = resources.getDimensionPixelSize(R.dimen.dp4)
                val titleLength = binding.toolbarTitle.text.toString()
                // The measured title width plus a small gap is taken from the space left for
                // buttons.
                toolbarWidth -= (tr.measureText(titleLength) + spacing).toInt()
            }

            var buttonSize = toolbarWidth / resources.getDimensionPixelSize(R.dimen.toolbar_button_width)
            // Example: 1080 px wide with 120 px buttons gives 9 slots, less one, so 8.
            buttonSize--

            val toBeShown = ArrayList<MenuAction>()
            val toBeHidden = ArrayList<MenuAction>()

            for ((_, ai) in actionItems) {
                if (ai.visible) {
                    if (toBeShown.size < buttonSize)
                        toBeShown.add(ai)
                    else
                        toBeHidden.add(ai)
                }
            }

            if (toBeHidden.size > 0) {
                // When anything overflows, the last shown item moves to the front of the overflow
                // list and the "more" button takes its place. The shown count stays at buttonSize.
                // action_more must be in actionItems.
                val lastShown = toBeShown.removeAt(toBeShown.lastIndex)
                toBeHidden.add(0, lastShown)

                toBeShown.add(actionItems[R.id.action_more]!!)
            }

            if (!isSearchVisible) {
                if (invalidateList)
                    d.d.b.b.a.O0(binding.toolbarTitle, true)
                else {
                    // The title is shown only when a slot is left free.
                    val shouldShow = toBeShown.size < buttonSize
                    d.d.b.b.a.O0(binding.toolbarTitle, shouldShow)
                }
            }

            toolbarVerAdapter.differ.submitList(toBeHidden)
            toolbarHorAdapter.differ.submitList(toBeShown)
        }

        fun assignIndices(paths: List<VectorPath>) {
            // Every path gets the same value, which is one above the current maximum, so the whole
            // group sits above all existing paths.
            val newIndex = getMaxZIndex() + 1
            for (vp in paths)
                vp.paintStyle = newIndex
        }

        fun jsonToBundle(json: JSONObject): Bundle {
            try {
                val bundle = Bundle()
                val iterator = json.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = json[key]
                    // Only these four types are copied. Doubles are narrowed to Float, and longs,
                    // nulls, arrays and nested objects are skipped silently.
                    when (value) {
                        is String -> bundle.putString(key, value)
                        is Int -> bundle.putInt(key, value)
                        is Double -> bundle.putFloat(key, value.toFloat())
                        is Boolean -> bundle.putBoolean(key, value)
                    }
                }
                return bundle
            } catch (e: JSONException) {
                // JSONException is wrapped so callers need no checked handling.
                throw RuntimeException(e)
            }
        }

        fun releaseImage(imagePath: ImagePath) {
            // The shared cache entry is removed and the bitmap recycled only when
            // findIntersectingLayerIndex returns -1. Otherwise only this path's reference is
            // dropped.
            if (findIntersectingLayerIndex(imagePath) == -1) {
                bitmapCache.remove(imagePath.secondaryId)
                imagePath.idBitmapCache?.recycle()
                imagePath.idBitmapCache = null
            } else {
                imagePath.idBitmapCache = null
            }
        }

        fun clearEditorState() {
            cloneMask?.let { renderer ->
                renderer.maskBitmap?.recycle()
                renderer.tempBitmap?.recycle()
                renderer.pathBitmap?.recycle()
                // Fields are nulled after recycling so no recycled bitmap can be drawn again.
                renderer.maskBitmap = null
                renderer.tempBitmap = null
                renderer.pathBitmap = null
            }
            cloneMask = null
            // These are the same values the fields start with.
            currentMode = 1
            defaultMode = 2
        }

        fun recycleMainBitmap() {
            backgroundImage?.bitmap?.recycle()
            backgroundImage = null
        }

        companion object {
            /**
             * This is shared by all instances and keyed by ImagePath.secondaryId.
             */
            val bitmapCache = linkedMapOf<Int, BitmapItem>()

            lateinit var typefaceNames: List<String>

            lateinit var rotatorBmp: Bitmap

            lateinit var moveBmp: Bitmap

            lateinit var resizeBmp: Bitmap
        }
}

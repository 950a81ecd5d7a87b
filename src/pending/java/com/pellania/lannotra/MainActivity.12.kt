package com.pellania.lannotra

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.photo.core.BitmapHolder
import app.media.BitmapItem
import app.media.DeleteUnusedImagesAction
import app.media.ImageUtils
import app.media.MenuAction
import app.media.ProcessImageIntentTask
import app.photo.core.SessionState
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.photo.core.databinding.ActivityMainBinding
import app.photo.core.project.Project
import app.photo.core.project.ProjectEntity
import app.ui.actions.BaseFragment
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.Selector
import app.cutter.view.ToolbarAdapter
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.pellania.lannotra.fragments.MainFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var binding: ActivityMainBinding
    lateinit var toolbarHorAdapter: ToolbarAdapter
    lateinit var toolbarVerAdapter: ActionOptionAdapter
    lateinit var rvToolbarVer: RecyclerView

    private val actionItems = mutableMapOf<Int, MenuAction>()

    private var lastEventTime = 0L

    var blurBitmap: Bitmap? = null
    var tempBitmap: Bitmap? = null
    private var paint2 = Paint()
    private var xfermode: PorterDuffXfermode? = null
    private var animating = false

    private val layers = mutableListOf<VectorPath>()
    lateinit var bgBox: VectorPath
    var label = ""
    private var cloneMaskState = 0
    var backgroundImage: BitmapHolder? = null

    var activeTool2: Selector? = null


    private var activeEditor: BaseFragment? = null

    private var adHelper: AdView? = null

    private var pendingIntent: Intent? = null
    private var currentPath = "/"

    private var hasPendingChanges = false

    // Whether an empty canvas is shown.
    private var showEmptyCanvas = false

    private var currentProject: ProjectEntity? = null
    private var isBusy = false

    var selectedBox: VectorPath? = null
    var activeBox: VectorPath? = null
    var canvas: Canvas? = null
    private val tempRectF = RectF()
    private val srcRect = Rect()
    private val dstRect = Rect()

    override fun onDestroy() {
        super.onDestroy()
        val imageDir = ImageUtils.getImagesDir(this)
        ImageUtils.clearDirectory(imageDir)
        val sessionFile = ImageUtils.getSessionFile(applicationContext)
        if (sessionFile.exists()) {
            sessionFile.delete()
        }

        // bitmapCache lives in the companion object and outlives this instance. Recycled bitmaps
        // are therefore also removed so no later lookup returns one.
        bitmapCache.forEach { it.value.bitmap.recycle() }
        bitmapCache.clear()
        lifecycleScope.launch {
            DeleteUnusedImagesAction(this@MainActivity, silent = true).invokeOn(this@MainActivity)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only intents whose MIME type starts with "image/" are handled. All others are ignored.
        if (!isImageIntent(intent)) return
        val fragment = activeEditor
        if (fragment is MainFragment) {
            // Non-null here, since isImageIntent returns false for a null intent.
            val imageIntent = intent!!
            fragment.lifecycleScope.j {
                ProcessImageIntentTask(this@MainActivity, imageIntent).invokeOn(this@MainActivity)
            }
        } else {
            // Keep the intent for later use
            pendingIntent = intent
            // Navigate back by popping back to the nav_home entry
            val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
            // With inclusive set to false, nav_home itself stays on the back stack.
            navController.popBackStack(R.id.nav_home, false)
        }
    }

    override fun onPause() {
        super.onPause()
        if (adHelper != null) {
            adHelper!!.pause()
        }

        // The session is not saved while finishing, because onDestroy deletes the session file, or
        // while busy.
        if (!isFinishing && !isBusy) {
            // True unless the active editor is a MainFragment that reports no unsaved work. A
            // non-MainFragment editor or a null result both count as unsaved.
            val bln1: Boolean = (activeEditor as? MainFragment)?.hasUnsavedWork() != false
            d.d.b.b.a.G0(this, "ars", bln1)
            if (bln1) {
                lastEventTime = 0L
                saveSessionInBackground()
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
    }

    override fun onResume() {
        super.onResume()
        if (adHelper != null) {
            adHelper!!.resume()
        }
        d.d.b.b.a.G0(this, "ars", true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putBoolean("sessionSaved", true)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    suspend fun getSessionSuspender(): SessionState? {
        return withContext(Dispatchers.IO) {
            var savedInstanceState: Bundle?
            try {
                val json = JSONObject(File(filesDir, "session.txt").readText())
                val jObject = json
                savedInstanceState = jsonToBundle(jObject)
            } catch (exception: Exception) {
                exception.printStackTrace()
                savedInstanceState = null
            }
            // An unreadable or invalid session file gives null here, so the restore is skipped.
            if (savedInstanceState == null) return@withContext null

            try {
                // currentProject is only replaced when saved info is non-empty. Otherwise the
                // previous value stays.
                val str1 = savedInstanceState.getString("currProjInfo", "")
                if (str1 != null && str1.isNotEmpty()) {
                    currentProject = ProjectEntity()
                    currentProject!!.load(str1)
                }
                val str2 = savedInstanceState.getString("bgPath", null)
                val str3 = savedInstanceState.getString("fgPath", null)
                val bln1 = savedInstanceState.getBoolean("hasCloneMask", false)
                val int1 = savedInstanceState.getInt("cloneMaskWidth", 0)
                val int2 = savedInstanceState.getInt("cloneMaskHeight", 0)
                // The current values serve as defaults, so a missing key leaves the field
                // unchanged.
                showEmptyCanvas = savedInstanceState.getBoolean("showEmptyCanvas", showEmptyCanvas)
                val str4 = savedInstanceState.getString("trimShape", null)
                // bgBox is lateinit. If it is not yet set, the exception is caught below and the
                // whole restore returns null.
                bgBox.fillColor = savedInstanceState.getInt("bgCanvasColor", 0)
                saveChanges = savedInstanceState.getBoolean("saveChanges", saveChanges)
                val str5 = savedInstanceState.getString("currProj", "")
                SessionState(
                    if (str5 != null && str5.isNotEmpty()) Project().also { it.parse(str5) } else null,
                    str2,
                    str3,
                    str4,
                    bln1,
                    int1,
                    int2
                )
            } catch (exception2: Exception) {
                exception2.printStackTrace()
                // Fields assigned before the failure, such as currentProject, showEmptyCanvas and
                // bgBox.fillColor, keep their new values. Only activeBox is reset, and the caller
                // gets null.
                activeBox = null
                null
            }
        }
    }

    /**
     * Both sizes must be positive, or createBitmap throws IllegalArgumentException.
     */
    fun renderBitmap(paramInt1: Int, paramInt2: Int, showBg: Boolean): Bitmap {
        val bitmap = Bitmap.createBitmap(paramInt1, paramInt2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val rectF = RectF(0f, 0f, paramInt1.toFloat(), paramInt2.toFloat())
        if (showBg) {
            // A fillColor of 0 is treated as unset and replaced by the fallback.
            val bgColor = if (bgBox.fillColor != 0) bgBox.fillColor else 0xFFFFFF
            drawLayers(canvas, backgroundImage?.bitmap, bgColor, rectF)
        }
        for (layer in layers) {
            // Layers with constrainY set are left out of the rendered output.
            if (!layer.constrainY) layer.draw(canvas, rectF)
        }
        return bitmap
    }

    /**
     * Priority is the first selected path, then the selected box's parent (or the box itself),
     * else bgBox. The result is never null.
     */
    val activeLayer: VectorPath
        get() {
            val mainFragment = activeEditor as? MainFragment
            val cv = mainFragment?.renderView?.ca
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

    fun relaunchAtHome() {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.navigateUp()
    }


    /**
     * Hides all the action items
     */
    fun clearHighlights() {
        // Entries stay in the map and are only hidden.
        for (item in actionItems)
            item.value.visible = false
    }

    fun prepareCanvas(imagePath: ImagePath) {
        // A secondaryId of -1 means no working copy exists. A shared id is also replaced, so the
        // canvas draws into its own duplicate and not into the resource bitmap.
        if (imagePath.secondaryId == -1 || !isIdUnique(imagePath.secondaryId)) {
            val newId = duplicateBitmap(imagePath.resourceId)
            imagePath.secondaryId = newId
            imagePath.idBitmapCache = null
        }

        // Throws if secondaryId has no entry in bitmapCache.
        canvas = Canvas(
            bitmapCache[imagePath.secondaryId]!!.bitmap
        )

        renderImage(imagePath)
    }

    fun isImageIntent(intent: Intent?): Boolean {
        return intent?.type?.startsWith("image/") == true
    }

    /**
     * For s = 0.25 and scale = 2, the result is 0.25 / 0.5 * 2 = 1.0. An s of 0.5 returns scale
     * unchanged.
     */
    fun computeScale(s: Float, scale: Float) = s / 0.5f * scale


    companion object {
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap
        lateinit var moveBmp: Bitmap
        var nextBitmapId = 1
        val bitmapCache = mutableMapOf<Int, BitmapItem>()
        var saveChanges = false

        lateinit var typefaceNames: List<String>
    }

}

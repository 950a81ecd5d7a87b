package com.pellania.lannotra

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.navigation.NavigationView

import app.bezier.ImagePath
import app.bezier.VectorPath
import app.cutter.view.ActionOptionAdapter
import app.cutter.view.Gradient
import app.cutter.view.PathCodec
import app.dialogs.AlertDialogFragment
import app.media.FadeCollapseListener
import app.media.FadeListener
import app.media.Photo
import app.media.databinding.ActivityMainBinding
import app.ui.actions.BaseFragment
import app.common.AppUtils
import kotlin.math.min

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    private lateinit var rvToolbarVer: RecyclerView
    private lateinit var toolbarVerAdapter: ActionOptionAdapter
    private lateinit var fadeValueAnimator: ValueAnimator

    private var animating: Boolean = false
    private var waitCount: Int = 0
    private var activeEditor: BaseFragment? = null

    var backgroundImage: Photo? = null
    var previewBitmap: Bitmap? = null

    private lateinit var binding: ActivityMainBinding

    private var selectedBox: VectorPath? = null
    private var activeBox: VectorPath? = null

    var currentMode = 1
    var defaultMode = 2

    private val layers = mutableListOf<VectorPath>()

    private var isForegroundSelected = true
    private var isAutoFit = true
    private var shadowColor = 0x33111111.toInt()


    private var scaleFactor = 1f
    var label = ""


    fun setSearchMode(enable:Boolean, submit:Boolean) {
        // The query is cleared whether search is being turned on or off.
        binding.toolbarSearch.setQuery("", submit)
        if (enable) {
            AppUtils.hide(binding.rvToolbarHor)
            AppUtils.hide(binding.toolbarTitle)
            AppUtils.hide(binding.actionBack)
            AppUtils.show(binding.toolbarSearch)
            binding.toolbarSearch.isIconified = false
        } else {
            // The bar is restored only if search was visible, so disabling twice leaves the other
            // views alone.
            if (binding.toolbarSearch.visibility == View.VISIBLE) {
                AppUtils.hide(binding.toolbarSearch)
                AppUtils.show(binding.rvToolbarHor)
                AppUtils.show(binding.toolbarTitle)
                AppUtils.show(binding.actionBack)
            }
        }
    }

    fun isTransformMode(): Boolean {
        return currentMode == 2
    }

    @Suppress("DEPRECATION")
    fun setVerToolbarVisible(visible: Boolean) {
        if (visible) {
            val maxH = (resources.getDimensionPixelSize(R.dimen.dp50) * toolbarVerAdapter.currentItems.size)
            val size = Point()
            // On API 17 and up, real metrics include the system bars. The older getSize reports
            // only the usable area.
            if (Build.VERSION.SDK_INT >= 17) {
                val realMetrics = DisplayMetrics()
                AppUtils.getDisplay(this).getRealMetrics(realMetrics)
                size.x = realMetrics.widthPixels
                size.y = realMetrics.heightPixels
            } else {
                AppUtils.getDisplay(this).getSize(size)
            }
            val lp = binding.rvToolbarVer.layoutParams
            if (lp != null) {
                // The toolbar is as tall as its items but never more than half the screen. For
                // example, 12 items at 50dp is 600dp, which is capped at 1000px on a 2000px-high
                // display.
                lp.height = min(maxH, (size.y * 0.5f).toInt())
            }
            val toolbar: View = rvToolbarVer
            // This is read after the cap above, so the animation grows the toolbar to the capped
            // height.
            val height = toolbar.layoutParams.height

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

    fun isSingleLayer(): Boolean {
        return defaultMode == 1
    }

    /**
     * This returns the matching layer's secondaryId, not its position in layers, or -1 when no
     * other ImagePath matches. The path itself is skipped.
     */
    fun findIntersectingLayerIndex(imagePath: ImagePath): Int {
        for (layer in layers) {
            if (layer != imagePath && layer is ImagePath && imagePath.sameAs(layer)) {
                return layer.secondaryId
            }
        }
        return -1
    }

    fun showOperationFailed() {
        val msg = getString(R.string.operation_could_not_be_completed)
        @Suppress("DEPRECATION")
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, AppUtils.dpToPx(56, this))
        toast.show()
    }

    suspend fun getFgOrBgPhotoFromIntent(data: Intent?){
        val uriPath = getImagePathFromIntent(30, RESULT_OK, data)
        // A failure at either step shows the same toast. Only a loaded image marks the session as
        // changed.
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

    fun showPleaseWait(messageRes: Int?, onCancel: (()->Unit)?) {
        // Each call adds one to the count, even while the screen is already showing.
        waitCount ++
        if (messageRes != null) {
            binding.pleaseWaitMessage.text = getString(messageRes)
        } else {
            binding.pleaseWaitMessage.text = getString(R.string.please_wait)
        }
        // The cancel listener is replaced or cleared each time, so an earlier caller's callback
        // can never fire.
        if (onCancel != null) {
            AppUtils.show(binding.pleaseWaitCancel)
            binding.pleaseWaitCancel.setOnClickListener { onCancel() }
        } else {
            AppUtils.gone(binding.pleaseWaitCancel)
            binding.pleaseWaitCancel.setOnClickListener(null)
        }
        binding.pleaseWaitProgress.isIndeterminate = true
        animating = false
        binding.pleaseWaitScreen.isClickable = true
        AppUtils.showOverlay(binding.pleaseWaitScreen)
        var fromAlpha = 0f
        // The current alpha is read before end(), because end() jumps the value to 1. Starting
        // from it lets a repeated call fade on without flashing back to transparent.
        if (fadeValueAnimator.isRunning) {
            val currentAlpha = fadeValueAnimator.animatedValue as Float
            fromAlpha = currentAlpha
        }
        fadeValueAnimator.end()
        fadeValueAnimator.setFloatValues(fromAlpha, 1f)
        fadeValueAnimator.duration = 1000
        fadeValueAnimator.start()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val drawer = binding.drawerLayout
        drawer.closeDrawer(Gravity.START)
        // The drawer closes even when no editor is active. In that case the item counts as
        // unhandled.
        return activeEditor?.onMenuItemSelected(item) == true
    }

    fun getActiveHelper(): Gradient {
        val activeLayer = getActiveLayer()
        // This throws if the selected side of the active layer has no gradient.
        return if (isForegroundSelected) activeLayer.strokeGradient!! else activeLayer.fillGradient!!
    }

    fun loadLayers(path: String, defaultDrawStyle: Int): MutableList<VectorPath> {
        val parsedLayers = mutableListOf<VectorPath>()
        PathCodec.parseItems(this, path, parsedLayers)
        VectorPath.linkPaths(parsedLayers)
        restoreBackgroundLayer(parsedLayers)

        // Inside this loop, path is the layer and shadows the string parameter.
        for (path in parsedLayers) {
            path.paintStyle = defaultDrawStyle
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

            // Children get the same mapping as their parent, but each child is judged by its own
            // stored colour.
            for (child in path.children) {
                child.paintStyle = defaultDrawStyle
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

    companion object {
        private var defaultScale: Float = 1f
        /**
         * This is shared by every instance of the activity.
         */
        var saveChanges: Boolean = false
        private var baseFontSize: Float = 12f
        lateinit var typefaceNames: List<String>
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap

        private var nextBitmapId = 1 // Global

        private val saveLock = Any()
    }
}

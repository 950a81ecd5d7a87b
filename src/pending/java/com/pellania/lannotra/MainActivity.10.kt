package com.pellania.lannotra

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.RectF
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.TextUtilsCompat
import com.google.android.material.navigation.NavigationView
import editor.core.app.BitmapHolder
import app.media.BitmapItem
import app.media.ImageUtils
import app.cutter.view.PathCodec
import editor.core.app.data.Project
import editor.core.app.databinding.ActivityMainBinding
import app.bezier.DepthCounter
import app.bezier.ImagePath
import app.bezier.NodeLinker
import app.bezier.VectorPath
import app.ui.actions.BaseFragment
import editor.util.common.view.AppUtils
import java.io.File
import java.util.Locale
import kotlin.jvm.internal.Ref

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener {

    var lastEventTime: Long = 0
    var isDragging = false
    lateinit var binding: ActivityMainBinding
    lateinit var bgBox: VectorPath
    val layers = mutableListOf<VectorPath>()
    var backgroundImage: BitmapHolder? = null
    var baseImage: BitmapHolder? = null
    var fullSize = false
    var activeEditor: BaseFragment? = null
    var canvasRect = RectF()

    var handleSize = 24
    var cornerRadius = 24
    var cellWidth = 24
    var cellHeight = 24
    val canvasRect2 = RectF()

    var defaultMode = 2

    /**
     * Canvas units are scaled so the smaller side is 1; a 1600x900 canvas puts the second corner
     * at about (1.78, 1).
     */
    fun layoutBgBox() {
        val minSide = Math.min(VectorPath.canvasWidth, VectorPath.canvasHeight)
        val paintRight = VectorPath.canvasWidth / minSide
        val paintBottom = VectorPath.canvasHeight / minSide
        if (bgBox.points.size > 1) {
            bgBox.points[0].set(0f, 0f)
            bgBox.points[1].set(paintRight, paintBottom)
        }
        bgBox.refreshBounds()
        bgBox.detach()
    }

    /**
     * Returns the draw area with one side squared (based on the smaller side of canvas)
     * @return Squared draw area
     */
    val fittedRect: RectF
        get() {
            val rect = RectF()
            computeFittedRect(rect)
            return rect
        }

    /**
     * Updates variable canvasRect2 with the image dimesions
     */
    fun updateImageRect() {
        val bmp = baseImage?.bitmap
        val rect = canvasRect
        val imageArea = canvasRect2
        if (bmp != null) {
            val imgRatio = bmp.width.toFloat() / bmp.height
            var fitW = rect.width()
            var fitH = fitW / imgRatio

            //Fit to canvas
            if (fitH > rect.height()) {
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
        var sreenWH = Math.max(screenSize.x, screenSize.y)

        //Load image according hw
        sreenWH = when {
            sreenWH > 1800 -> 1800
            sreenWH < 800 -> 800
            sreenWH < 1024 -> 1024
            else -> sreenWH
        }
        var inSampleSize = 1
        val activeSide = Math.max(width, height)
        var newSide = activeSide
        // Doubling keeps the sample size a power of two, as inSampleSize expects. Example: a 4000
        // px side against an 1800 target gives 2 (2000), then 4 (1000).
        while (newSide > sreenWH) {
            inSampleSize *= 2
            newSide = activeSide / inSampleSize
        }
        // Picks whichever of the last two powers lands closer to the target. In the example, 2000
        // is 200 off and 1000 is 800 off, so 2 is returned, even though that decodes above the
        // target.
        if (inSampleSize > 1) {
            val add1 = Math.abs(newSide - sreenWH)
            val newInSampleSize = inSampleSize / 2
            val add2 = Math.abs(activeSide / newInSampleSize - sreenWH)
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

    val isNotDefaultMode: Boolean
        get() = defaultMode != 2

    fun loadImage(filePath: String): BitmapHolder? {
        val path = ImageUtils.removeFileWrapper(filePath)
        val size = ImageUtils.getImageSize(path)
        // fullSize decodes at full resolution and skips screen-based sampling.
        val sampleSize = if (fullSize) 1 else calcSampleSize(size.width, size.height)
        val bmp = ImageUtils.decodeSampledBitmap(path, sampleSize)
        // A null mime type throws here; a failed decode returns null instead.
        return if (bmp != null) BitmapHolder(bmp, path, size.mimeType!!) else null
    }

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
            AppUtils.showView(binding.actionBack)
        }
    }

    /**
     * Back never reaches the default handling. It only notifies activeEditor and does nothing when
     * there is none.
     */
    override fun onBackPressed() {
        activeEditor?.onActivityReady()
    }

    companion object {
        lateinit var typefaceNames: List<String>
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap
        @JvmField
        var displayScale = 1f
        @JvmField
        val bitmapCache: MutableMap<Int, BitmapItem> = LinkedHashMap()
    }

    fun createExportSettings(name: String?): Project {
        val project = Project()
        project.bgColor = bgBox.fillColor
        val originalImagePath = backgroundImage?.path
        val origExtension = "png"
        // origExtension is always "png", so the result depends only on the SDK level: ".webp" from
        // API 18, ".png" below.
        val extension = "." + if (!origExtension.endsWith("png") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) "webp" else "png"
        val thumbName = "t" + System.currentTimeMillis() + extension
        project.imagePath = originalImagePath
        project.thumbName = thumbName
        //Refresh path info
        val n = NodeLinker
        //Count path levels
        val counter = Ref.IntRef()
        counter.element = 0
        val depthCounter = DepthCounter(counter)
        counter.element = 0
        // Depths are counted over every layer and its direct children before the nodes are linked
        // and serialized.
        depthCounter.run { layers.forEach { layer ->
                countNodes(layer)
                layer.children.forEach { child -> depthCounter.countNodes(child) }
            }
        }
        val list = layers
        for (path in list) {
            n.linkNodes(path)
            path.children.forEach { n.linkNodes(it) }
        }
        // A gradient background is serialized by appending bgBox as the last layer. It is removed
        // again right after, so nothing may add to layers in between.
        if (bgBox.fillGradient != null) layers.add(bgBox)
        val paths = PathCodec.serializePaths(layers)
        if (bgBox.fillGradient != null) layers.removeAt(layers.size - 1)
        project.name = name
        project.paths = paths
        project.width = VectorPath.canvasWidth.toInt()
        project.height = VectorPath.canvasHeight.toInt()
        project.type = 0
        //Create folders if necessary
        val dir = File(filesDir.absolutePath, "thumbnails")
        if (!dir.exists()) dir.mkdir()
        //Determine project size
        val fileName = filesDir.absolutePath + "/thumbnails/" + thumbName
        var sizePx = paths.length
        var sizePa = 0L
        if (originalImagePath!=null) {
            sizePa += File(originalImagePath).length()
        }
        // No thumbnail is written to this fresh name here, so this File.length() is 0 for a
        // missing file.
        sizePa += File(fileName).length()
        val ids = mutableListOf<Int>()
        val cache = bitmapCache
        // Each cached bitmap is counted once per resourceId, however many top-level ImagePath
        // layers share it. Children are not scanned.
        layers.filterIsInstance<ImagePath>().forEach {
            val id = it.resourceId
            if (!ids.contains(id)) {
                ids.add(id)
                if (cache[id]!=null) {
                    sizePa += (cache[id] as BitmapItem).size.toLong()
                }
            }
        }
        // The serialized path text adds its character count to the byte total.
        project.size = sizePa + sizePx
        return project
    }

}

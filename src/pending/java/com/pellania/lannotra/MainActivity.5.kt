package com.pellania.lannotra

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.navigation.NavigationView
import app.media.BitmapItem
import app.media.BlurMaskRenderer
import app.media.Photo
import app.media.RenderScriptBlur
import app.bezier.DepthCounter
import app.bezier.ImagePath
import app.bezier.NodeLinker
import app.bezier.VectorPath
import app.cutter.view.PathCodec
import app.media.editor.project.ProjectEntity
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.pow

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    companion object{
        @JvmStatic val bitmapCache = mutableMapOf<Int, BitmapItem>()
        
        @JvmStatic var nextBitmapId = 1

        @JvmStatic val saveLock = Any()

        var maxScale = 2F
        var defaultScale = 1F

        var brushSize = 4
        var saveChanges = false

        @JvmStatic lateinit var typefaceNames: MutableList<String>

        lateinit var rotatorBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var moveBmp: Bitmap
    }

    var cloneMaskState = 0
    var hasPendingChanges = false

    var showEmptyCanvas = false

    var currentProject: ProjectEntity? = null
    var backgroundImage: Photo? = null
    var baseImage: Photo? = null
    var previewBitmap: Bitmap? = null

    lateinit var bgBox: VectorPath
    var isDragging = false

    var activeBox: VectorPath? = null
    var drawCanvas: Canvas? = null
    var appNavigator: RenderScriptBlur? = null
    var cloneMask: BlurMaskRenderer? = null
    var firstBitmap: Bitmap? = null
    var blurBitmap: Bitmap? = null
    var moveScale = 1f
    var paint = Paint()
    val canvasRect2 = RectF()
    val srcRect = Rect()
    val blurSrcRect = Rect()
    val blurDstRectF = RectF()
    var xfermode: PorterDuffXfermode? = null

    private var animating = false

    fun renderImage(imagePath: ImagePath) {
        if (imagePath.secondaryId == -1) {
            prepareCanvas(imagePath)
        }
        val color = imagePath.color
        val alpha = imagePath.alpha
        val value = imagePath.mode
        val colorMatrix = ColorMatrix()
        // All three color rows are identical, so the result is gray. Each channel becomes the same
        // weighted sum of red, green and blue, using the luminance weights passed through
        // computeScale with the color's red fraction. Alpha passes through unchanged.
        if (imagePath.flipped2) {
            var red2 = Color.red(color) / 255f
            val computeScale1 = computeScale(red2, 0.213F)
            val computeScale2 = computeScale(red2, 0.715F)
            val computeScale3 = computeScale(red2, 0.072F)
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
            // Tints by multiplying each channel, alpha included, by the color's component
            // fraction. White leaves the image unchanged.
            colorMatrix.setScale(
                Color.red(color) / 255F,
                Color.green(color) / 255F,
                Color.blue(color) / 255F,
                Color.alpha(color) / 255F
            )
        }
        // RGB scale: 0 => 0, 20 => 1 (unchanged), 40 => 4
        if (alpha != 20) {
            val alphaPercent = alpha.toFloat() / (20 * 2)
            // Worked values: alpha 10 gives 0.25 and scale 0.5; alpha 30 gives 0.75, normalized
            // 0.5, scale 0.25 * 3 + 1 = 1.75; alpha 40 gives 4.
            val scale = if(alphaPercent > 0.5f) {
                val normalized = (alphaPercent - 0.5f) / 0.5f
                val curved = normalized.pow(2)
                curved * 3f + 1f
            } else {
                alphaPercent * 2
            }
            // Applied after the tint or gray matrix, and never to alpha.
            colorMatrix.postConcat(
                ColorMatrix(floatArrayOf(
                    scale, 0f, 0f, 0f, 0f,
                    0f, scale, 0f, 0f, 0f,
                    0f, 0f, scale, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f
                ))
            )
        }

        // Clears first, since the paint composites over whatever is already on the canvas.
        drawCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
        drawCanvas!!.drawBitmap(imagePath.bitmapCache!!, 0f, 0f, paint)
        // The paint is shared, so its filter must be reset before the blur pass reuses it.
        paint.colorFilter = null

        if (value > 0) {
            val width = imagePath.bitmapCache!!.width
            val height = imagePath.bitmapCache!!.height
            var paddedWidth: Int
            var paddedHeight: Int

            // The blur buffers are built once and then reused. The long side is 64 px plus a 25 px
            // border on every side, so a 200x100 image gets 114x82. Later images keep the first
            // image's aspect.
            if (appNavigator == null) {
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
                    // If this throws, appNavigator stays null. The !! below then throws inside the
                    // try, and the method returns having drawn only the unblurred image. The next
                    // call rebuilds the buffers.
                    appNavigator = RenderScriptBlur(this, firstBitmap!!, blurBitmap!!)
                    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
                } catch (e: Exception) {
                }
            }

            val blurInset = try {
                // Recomputed from the buffer, because a reused buffer may have been sized for an
                // earlier image.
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
                var maskBitmap = imagePath.idBitmapCache
                // Falls back to the cached bitmap under secondaryId. If that id is not cached, the
                // !! throws and the method returns without blurring.
                if(maskBitmap == null && imagePath.secondaryId != -1) {
                    maskBitmap = bitmapCache[imagePath.secondaryId]!!.bitmap
                }
                if (maskBitmap != null) {
                    canvas.drawBitmap(maskBitmap, null, blurDstRectF, paint)
                }
                val radius = value.toFloat()
                appNavigator!!.inputAllocation.copyFrom(firstBitmap!!)
                val blur = appNavigator!!
                blur.blurScript.setRadius(radius)
                blur.blurScript.setInput(blur.inputAllocation)
                blur.blurScript.forEach(blur.outputAllocation)
                blur.outputAllocation.copyTo(blur.outputBitmap)
                // Crop less of the padding the stronger the blur, at least 1px
                var inset = ((1f - radius / 25f) * 25f).toInt()
                if (inset < 1) {
                    inset = 1
                }
                inset
            } catch (e: Exception) {
                return
            }

            blurSrcRect.set(blurInset, blurInset, firstBitmap!!.width - blurInset, firstBitmap!!.height - blurInset)
            blurDstRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            // DST_ATOP takes the output alpha from the blurred mask and keeps the image's color
            // only where the image is opaque, so the soft mask edges feather the image drawn
            // above.
            paint.xfermode = xfermode
            paint.isFilterBitmap = true
            paint.isAntiAlias = true
            drawCanvas!!.drawBitmap(blurBitmap!!, blurSrcRect, blurDstRectF, paint)
            paint.xfermode = null
        }
    }

    fun saveSession() {
        if (baseImage != null && isTransformMode() && cloneMask != null) {
            val maskFile = File(filesDir, "clone_mask.png")
            val bitmap = cloneMask!!.pathBitmap!!
            try {
                // The file holds rowBytes * height raw pixel bytes with no header, so reading it
                // back needs the size and the bitmap config from elsewhere.
                val byteBuffer = ByteBuffer.allocate(bitmap.rowBytes * bitmap.height)
                bitmap.copyPixelsToBuffer(byteBuffer)
                val bytes = byteBuffer.array()
                val fileOutputStream = FileOutputStream(maskFile)
                fileOutputStream.write(bytes)
            } catch (e: java.lang.Exception) {
            }
        }

        val bundle = Bundle()
        var project = currentProject?.path

        val proj = createExportSettings( project)
        // Fields are joined with "@%#", so a field containing that sequence would split wrongly
        // when parsed.
        bundle.putString("currProj",
            "${proj.name}@%#${proj.location}@%#${proj.kind}@%#${proj.id}@%#${proj.created}@%#${proj.updated}@%#${proj.version}"
        )
        currentProject?.let {
            bundle.putString("currProjInfo", "${it.id}@%#${it.title}@%#${it.width}@%#${it.height}@%#${it.path}")
        }
        bundle.putString("bgPath", backgroundImage?.path)
        bundle.putString("fgPath", baseImage?.path)
        bundle.putBoolean("hasCloneMask", baseImage != null && isTransformMode())
        bundle.putInt("cloneMaskWidth", baseImage?.width() ?: 0)
        bundle.putInt("cloneMaskHeight", baseImage?.height() ?: 0)
        bundle.putBoolean("showEmptyCanvas", showEmptyCanvas)
        activeBox?.let {
            val paths = ArrayList<VectorPath>(1).apply { add(it) }
            val nodeLinker = NodeLinker.instance

            val refInt = kotlin.jvm.internal.Ref.IntRef()
            refInt.element = 0

            val enumPath = DepthCounter(refInt)
            refInt.element = 0;

            for (path in paths) {
                enumPath.countNodes(path);
                for (intersectingPath in path.children) {
                    enumPath.countNodes(intersectingPath);
                }
            }

            for (path in paths) {
                nodeLinker.linkNodes(path)
                for (intersectingPath in path.children) {
                    nodeLinker.linkNodes(intersectingPath)
                }
            }
            val serializedPaths = PathCodec.serializePaths(paths);
            bundle.putString("trimShape", serializedPaths)
        } ?: bundle.putString("trimShape", null)
        bundle.putInt("bgCanvasColor", bgBox.otherIndex)
        bundle.putBoolean("saveChanges", saveChanges)
        try {
            val json = org.json.JSONObject()
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                // Keys whose value is null, such as a missing bgPath or trimShape, are absent from
                // the JSON, since JSONObject.put removes a key when given null.
                json.put(key, value)
            }
            val file = java.io.File(applicationContext.filesDir, "session.txt")
            file.writeText(json.toString())
            file.setLastModified(System.currentTimeMillis())
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
    }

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

    suspend fun saveSessionAsync() {
        withContext(Dispatchers.IO) {
            // Saves made through here never overlap, since each runs on the IO dispatcher under
            // saveLock.
            synchronized(saveLock) {
                saveSession()
            }
        }
    }

    @SuppressLint("InlinedApi")
    private fun saveBitmapToGallery(format :String, title: String?, bmp: Bitmap): Uri? {
        val image = bmp
        val fileFormat = format
        val mimeType = "image/$fileFormat"
        // The trailing slash matches how MediaStore stores RELATIVE_PATH, which the equality query
        // below relies on.
        val directory = android.os.Environment.DIRECTORY_PICTURES + "/" + resources.getString(R.string.app_name) + "/"
        // A null title throws here.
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
            // RELATIVE_PATH exists only from Android 10. On older versions the query is skipped,
            // the loop runs once and the base name is used as is.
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

        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        uri?.let {
            val stream = contentResolver.openOutputStream(it)
            stream?.use { outStream ->
                when (fileFormat) {
                    "webp" -> {
                        // WEBP is deprecated from Android 11 in favor of WEBP_LOSSY. PNG ignores
                        // the quality value.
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

}

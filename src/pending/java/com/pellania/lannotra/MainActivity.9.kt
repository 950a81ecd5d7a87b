package com.pellania.lannotra

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.media.BitmapItem
import app.media.ImageUtils
import app.media.UriPaths
import app.media.core.databinding.ActivityMainBinding
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    lateinit var bgBox: VectorPath
    /** The view binding for the activity's layout. */
    lateinit var binding: ActivityMainBinding
    var cloneMaskState = 0
    var blurBitmap: Bitmap? = null
    /** The layers, in order; each layer may hold children. */
    val layers = mutableListOf<VectorPath>()
    var overlayColor = 856756497
    var scaleX = 1f
    var scaleY = 1f
    var label = ""

    /** Drops cached bitmaps that no image layer refers to any more. */
    fun pruneBitmapCache() {
        val size = layers.size

        for (i in 0 until size) {
            val layer = layers[i]
            if (layer !is ImagePath) continue
            val id = layer.secondaryId
            // -1 marks a layer with no cached bitmap of its own.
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
                        // This assumes the earlier layer's id is still a key in bitmapCache; a
                        // missing key throws here.
                        layer.idBitmapCache = bitmapCache[prevId]!!.bitmap
                        break
                    }
                }
            }
        }

        // Walk the cache backwards and remove bitmaps that no layer references anymore.
        val size2 = layers.size
        // reversed() iterates a copy of the entries, so removing from bitmapCache inside the loop
        // does not disturb the iteration.
        for (entry in bitmapCache.entries.reversed()) {
            val bitmapId = entry.key
            var isInLayers = false
            for (i in 0 until size2) {
                val layer = layers[i]
                // A bitmap stays cached while any image layer names it by either secondaryId or
                // resourceId.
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
        // Stays -1 when there are no layers.
        var max = -1
        for (layer in layers) {
            for (child in layer.children) {
                if (child.paintStyle > max) {
                    max = child.paintStyle
                }
            }
            if (layer.paintStyle > max) {
                max = layer.paintStyle
            }
        }
        return max
    }

    /** Unlocks the navigation drawer. */
    fun unlockDrawer() {
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        updateBackButton(false)
    }

    suspend fun getImagePathFromIntent(requestCode: Int, resultCode: Int, intent: Intent?): String? {
        var image: Uri? = null
        if (intent != null) {
            val imagesList = ArrayList<Uri?>()
            val sdkVersion = Build.VERSION.SDK_INT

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
                            // dropLastWhile removes the empty pieces a trailing '|' leaves, so
                            // "a|b|" yields the files a and b.
                            for (back in data.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }) {
                                imagesList.add(Uri.fromFile(File(back)))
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
                        for (back in data!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }) {
                            imagesList.add(Uri.fromFile(File(back)))
                        }
                    }
                } else {
                    imagesList.add(intent.data!!)
                }
            } else if (requestCode == 20 && resultCode == RESULT_OK) {
                // Request 20 takes its path from label, trimmed of spaces and control characters.
                val selectedFile = label.trim { it <= ' ' }
                imagesList.add(Uri.fromFile(File(selectedFile)))
            }
            // However many Uris were collected, only the first is resolved.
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
        if (newLayers.size > 0) {
            val itemLayer = newLayers[newLayers.lastIndex]
            // Only the last entry is checked. It counts as the background when it is kind 3, has
            // zero stroke width, that exact stroke color and its first point at the origin.
            if (itemLayer.kind == 3 && itemLayer.relativeStrokeWidth == 0f && itemLayer.strokeColor == 1462847633 && itemLayer.points[0].x == 0f && itemLayer.points[0].y == 0f) {
                newLayers.removeAt(newLayers.lastIndex)
                bgBox.fillGradient = itemLayer.fillGradient
                bgBox.points[0].set(itemLayer.points[0])
                bgBox.points[1].set(itemLayer.points[1])
                bgBox.detach()
                bgBox.recompute()
                return
            }
        }
        layoutBgBox()
    }

    fun hideViewCollapsing(view: View) {
        // The height is read before the animation so both listeners get the value it had at the
        // start.
        val height = view.layoutParams.height
        // Animates a fraction from 1 down to 0 over 250 ms.
        val animator = ValueAnimator.ofFloat(1f, 0f)
        animator.duration = 250
        animator.addUpdateListener(HeightUpdateListener(view, height))
        animator.addListener(CollapseEndListener(view, height))
        animator.start()
    }

    // Above Android 9 no file path is looked up; the content is copied into the images folder instead.
    suspend fun getImagePathFromUri(uri: Uri): String? {
        var path: String? = null
        withContext(Dispatchers.IO) {
            // Above Android 9 the path lookup is skipped and the content is always copied.
            path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) null else UriPaths.getPath(this@MainActivity, uri)
            if (path == null) {
                path = run copy@{
                    val context: Activity = this@MainActivity
                    val contentResolver = context.contentResolver
                    val mimeType = MimeTypeMap.getSingleton()
                    var ext = mimeType.getExtensionFromMimeType(contentResolver.getType(uri))

                    var fileName: String? = "image"
                    var type: String? = null
                    val returnCursor = try {
                        contentResolver.query(uri, null, null, null, null)
                    } catch (e: Exception) {
                        // If the provider cannot be queried, no path is returned.
                        return@copy null
                    }
                    if (returnCursor != null) {
                        try {
                            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            returnCursor.moveToFirst()
                            type = returnCursor.getString(nameIndex)
                            // The display name becomes the file name and is cut at its first dot,
                            // so "photo.final.jpg" gives "photo".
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
                            // Used only when the MIME type maps to no extension; the extension is
                            // taken from after the first dot, so "photo.final.jpg" gives
                            // "final.jpg".
                            val iExt = if (index == -1) null else type.substring(index + 1)
                            ext = iExt
                        } else {
                            ext = "png"
                        }
                    }
                    val imagesFolder = ImageUtils.getImagesDir(context)
                    val fileArr = imagesFolder.listFiles()
                    // With more than five files present, the whole folder is emptied before the
                    // new copy is written, which keeps it small.
                    if (fileArr != null && fileArr.size > 5) {
                        ImageUtils.clearDirectory(imagesFolder)
                    }

                    // '%' in the name becomes '_'.
                    val file = File(imagesFolder, ((fileName + "." + ext).replace("%", "_")))
                    // Names with separators or ".." that resolve outside the images folder are
                    // refused.
                    if (!isDirectChild(imagesFolder, file)) {
                        return@copy null
                    }
                    // An existing file with the same name is returned as it is; its content is not
                    // compared with the Uri's.
                    if (file.exists()) {
                        return@copy file.getAbsolutePath()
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

    private fun isDirectChild(folder: File, file: File): Boolean {
        return try {
            // Canonical paths resolve ".." and symbolic links before the parent is compared; an
            // IOException counts as not a child.
            file.canonicalFile.parentFile == folder.canonicalFile
        } catch (e: java.io.IOException) {
            false
        }
    }

    companion object {
        lateinit var rotatorBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var moveBmp: Bitmap
        /**
         * LinkedHashMap keeps insertion order, so the reversed sweep visits the newest bitmaps
         * first. Being in the companion, the cache is shared by every instance of this activity.
         */
        val bitmapCache: MutableMap<Int, BitmapItem> = LinkedHashMap()
        var nextBitmapId = 1

        lateinit var typefaceNames: List<String>
    }
}

package com.pellania.lannotra

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.room.Room
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.util.StringUtil
import com.google.android.material.navigation.NavigationView
import com.pellania.lannotra.db.AppDb
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.ImageInfo
import app.media.ImageUtils
import app.media.Photo
import photo.app.core.PixmapItem
import photo.app.core.databinding.ActivityMainBinding
import photo.app.core.db.PixmapEntity
import photo.app.core.db.Project
import app.dialogs.AlertDialogFragment
import app.bezier.ImagePath
import app.bezier.VectorPath
import app.edit.undo.PathAction
import photo.app.core.utils.PathParser
import app.cutter.view.Selector
import photo.shared.view.ext.dpToPx
import photo.shared.view.ext.setViewVisible
import java.io.File

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    // --- UI Components ---
    lateinit var binding: ActivityMainBinding

    // --- Tools & Paths ---
    var activeTool: Selector? = null
    lateinit var bgBox: VectorPath // Background path reference
    var boxIndex: Int = 0
    var selBox: VectorPath? = null
    var activeBox: VectorPath? = null // Currently selected box
    val paths: MutableList<VectorPath> = ArrayList()
    var baseImage: Photo? = null
    var backImage: Photo? = null

    // --- State Flags ---
    var push = false
    var changing = false
    var preview = false
    var busy = false
    var imgSize = false // Use full resolution when decoding
    var previewImg: Bitmap? = null
    var firstBitmap: Bitmap? = null

    // --- Data Lists ---
    var pushedPaths: MutableList<VectorPath> = ArrayList()

    // --- Helpers & States ---
    var toolMode = 1
    /**
     * Each color has alpha 0x66, which is 102 of 255, or about 40% opacity.
     */
    val shadowLayer = intArrayOf(0x66000000, 0x66FF0000, 0x6600FF00, 0x663399FF)

    var trace = true
    var paint = Paint() // Drawing paint
    var canvasW = 24
    var canvasH = 24
    var drawCanvas: Canvas? = null
    val imageEnd: RectF = RectF()
    var aniFade: ValueAnimator? = null
    val srcRect = Rect()

    // Actions
    val pushAction: MutableList<PathAction> = ArrayList()
    val stageAction: MutableList<PathAction> = ArrayList()

    companion object {
        var initialFontSize = 12f
        var initialStrokeSize = 12f
        var maxImageSize = 512f
        // On API levels above P the "_display_name" column is used, otherwise "title".
        var imageColumnName = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) "_display_name" else "title"

        // Decoded bitmaps by pixmap id
        val bitmapMap = mutableMapOf<Int, PixmapItem>()

        var idBitmap = 1

        val SumLock = Any()

        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap
        lateinit var typefaceNames: List<String>
    }

    // --- Drawer & Toolbar Functions ---

    suspend fun deployProject(arr: MutableList<VectorPath>, path: Project) {
        // Blocking operation on IO thread
        withContext(Dispatchers.IO) {
            arr.clear()
            recycleMainBitmap()

            // Apply background
            bgBox.baseColor = path.background
            bgBox.baseGradient = null
            selBox = null
            clearTasks(pushAction)
            clearTasks(stageAction)
            VectorPath.canvasWidth = path.width
            VectorPath.canvasHeight = path.height

            // Parse paths
            if (path.paths!!.isNotEmpty()) {
                val pathsLoaded = ArrayList<VectorPath>()
                PathParser.parse(this@MainActivity, path.paths!!, pathsLoaded)
                VectorPath.linkPaths(pathsLoaded)
                restoreBackgoundPath(pathsLoaded)

                // Clear and refill run together under SumLock, so code that also locks on SumLock
                // sees either an empty list or the full loaded set, never a partial one.
                synchronized(SumLock) {
                    arr.clear()
                    arr.addAll(pathsLoaded)
                }
            }

            // Collect the pixmap ids used by image paths
            val queryN = ArrayList<Int>()
            for (p in paths) {
                if (p is ImagePath) {
                    val n = p.idImage
                    if (!queryN.contains(n)) queryN.add(n)
                }
            }

            // Open the database if it is missing or closed
            val db = AppDb.instance
            if (db == null || !db.isOpen) {
                synchronized(AppDb::class.java) {
                    AppDb.instance = Room.databaseBuilder(this@MainActivity, AppDb::class.java, "appDb").build()
                }
            }
            val database = AppDb.instance!!

            // Query for images
            val builder = StringBuilder()
            builder.append("SELECT ")
            builder.append("*")
            builder.append(" FROM pixmap WHERE id IN (")
            val size = queryN.size
            // For three ids this builds "SELECT * FROM pixmap WHERE id IN (?,?,?)"; SQLite bind
            // indices start at 1, so argIndex starts at 1.
            StringUtil.appendPlaceholders(builder, size)
            builder.append(")")
            val query = RoomSQLiteQuery.acquire(builder.toString(), size)
            var argIndex = 1
            for (id in queryN) {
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
                    item.id = cursor.getInt(idIndex)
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

            // Entries are keyed by pixmap id, so a repeated id overwrites the earlier decode; the
            // stored size is the encoded byte count.
            for (item in bitmapItems) {
                val drawBitmap = BitmapFactory.decodeByteArray(item.bytes!!, 0, item.bytes!!.size)
                val bi = PixmapItem(drawBitmap, item.bytes!!.size)
                bitmapMap[item.id] = bi
            }

            // Link images
            loop@ for (index in 0 until paths.size) {
                val element = paths[index]
                if (element is ImagePath && element.idId != -1) {
                    if (element.isTheSame) {
                        element.idId = -1
                        element.lastThumb = null
                        continue@loop
                    }

                    // Searching backwards takes the nearest earlier image path with an equal clone
                    // source, and this path reuses its rendered bitmap instead of duplicating the
                    // pixmap again.
                    for (j in index - 1 downTo 0) {
                        val prev = paths[j]
                        if (prev is ImagePath && prev.idId != -1 && element.equalsCloneSource(prev)) {
                            element.idId = prev.idId
                            // The !! here requires both pixmap ids to be present in bitmapMap, so
                            // every idImage must have been loaded by the query above.
                            element.someTh = bitmapMap[element.idImage]!!.bitmap
                            element.lastThumb = bitmapMap[prev.idId]!!.bitmap
                            continue@loop
                        }
                    }

                    if (bitmapMap[element.idImage] != null) {
                        element.someTh = bitmapMap[element.idImage]!!.bitmap
                        // duplicateBitmap returns a new id, and drawCanvas is then pointed at that
                        // copy so renderImage draws into it and not into the shared source bitmap.
                        element.idId = duplicateBitmap(element.idImage)
                        val bitMap = bitmapMap[element.idId]!!.bitmap
                        drawCanvas = Canvas(bitMap)
                        renderImage(element)
                        clearBitmaps()
                    }
                }
            }
            clearBitmaps()
        }
    }

    fun showErrorDialog() {
        val ad = AlertDialogFragment()
        ad.message = getString(R.string.something_went_wrong)
        ad.title = getString(R.string.sorry)
        ad.isCancelable = true
        ad.positiveText = getString(R.string.ok)
        ad.show(supportFragmentManager, "AlertDialog")
    }

    // --- Rendering Logic ---

    fun drawLayers(canvas: Canvas, image: Bitmap?, def: Int, dstRectF: RectF) {
        // Alpha is reset because the shared paint may have been left changed by an earlier draw.
        paint.alpha = 255

        if (baseImage != null) {
            paint.alpha = 255
            paint.isFilterBitmap = true
            canvas.drawBitmap(baseImage!!.bitmap, null, imageEnd, paint)
            activeBox?.draw(canvas, dstRectF)
        } else if (image != null) {
            backImage?.let { bI ->
                if (bI.type.endsWith("png") || bI.type.endsWith("webp")) {
                    // PNG and WebP may carry transparency, so the preview is drawn first
                    // underneath, with filtering and anti-aliasing off to keep hard pixel edges.
                    paint.isFilterBitmap = false
                    paint.isAntiAlias = false
                    canvas.drawBitmap(previewImg!!, null, dstRectF, paint)
                    // paint is shared across draws, so both flags are restored to true afterwards.
                    paint.isAntiAlias = true
                    paint.isFilterBitmap = true
                }
            }
            paint.alpha = 255
            paint.isFilterBitmap = true
            canvas.drawBitmap(image, null, dstRectF, paint)
        } else {
            if (bgBox.baseGradient != null) {
                bgBox.draw(canvas, dstRectF)
            } else if (def == 0) {
                paint.isFilterBitmap = false
                paint.isAntiAlias = false
                canvas.drawBitmap(previewImg!!, null, dstRectF, paint)
                paint.isAntiAlias = true
                paint.isFilterBitmap = true
            } else {
                paint.color = def
                paint.style = Paint.Style.FILL
                canvas.drawRect(dstRectF, paint)
            }
        }
    }

    fun showToast() {
        val s = getString(R.string.something_went_wrong)
        val toast = Toast.makeText(this, s, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP, 0, dpToPx(56, this))
        toast.show()
    }

    suspend fun getBitmapWithInfo(path: String): Pair<Bitmap, ImageInfo>? {
        // Returns null without leaving the caller's thread when the file is missing, and also
        // returns null when decoding fails.
        if (!File(path).exists()) return null
        var bitmap: Bitmap? = null
        var info: ImageInfo? = null
        withContext(Dispatchers.IO) {
            info = ImageUtils.getImageSize(path)
            // A sample size of 1 decodes at full resolution; otherwise the size is derived from
            // the image's width and height.
            val s = if (imgSize) 1 else calcSampleSize(info!!.width, info!!.height)
            bitmap = ImageUtils.decodeSampledBitmap(path, s)
        }
        return if (bitmap == null) null else Pair(bitmap!!, info!!)
    }

    // --- Toolbar & Info Logic ---

    fun setConeds(vi: Boolean, vararg groupIds: Int) {
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        for (i in groupIds) {
            navigationView.menu.setGroupVisible(i, vi)
            // Checkability is set opposite to visibility, so visible groups are never checkable.
            navigationView.menu.setGroupCheckable(i, !vi, false)
        }
    }

    fun setBackVisible(vi: Boolean) {
        if (vi) unlockDrawer() else {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            setViewVisible(binding.actionBack, false)
            val i = binding.toolbarTitle.layoutParams as ConstraintLayout.LayoutParams
            // With the back button hidden, the title's left margin shrinks to 4dp.
            i.leftMargin = dpToPx(4, this)
        }
    }

    // --- Data Handling ---

    @Suppress("UNUSED_PARAMETER")
    fun showMessage(orgth: String?, thesName: String?) {
        showAlertDialog(null, thesName, getString(R.string.ok), null, null, null, null, null, true)
    }

    fun clearTasks(tasks: MutableList<PathAction>) {
        // Each action is released before the list is emptied; the list is always empty on return.
        for (p in tasks) p.release()
        tasks.clear()
    }

    fun findLayerById(id: Int): VectorPath? {
        // Returns the first path matching both conditions, or null if none does.
        for (p in paths) if (p.paintStyle == id && p.constrainY) return p
        return null
    }
}

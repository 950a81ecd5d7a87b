package com.pellania.lannotra

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.provider.MediaStore
import android.util.DisplayMetrics
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.navigation.NavigationView
import d.lannotra.core.AppNavigator
import d.lannotra.core.CloneMask
import d.lannotra.core.databinding.ActivityMainBinding
import d.lannotra.core.drawing.DrawPath
import d.lannotra.core.project.Project
import d.d.b.a.a.l_2
import d.d.b.a.a.p
import d.d.b.a.e.a.an2
import d.d.b.a.e.a.bn2
import d.d.b.a.e.a.cn2
import d.d.b.a.e.a.ha
import d.d.b.a.e.a.mk2
import d.d.b.a.e.a.na
import j.a.a0
import java.io.File
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import l.b.c.h
import l.p.q

class MainActivity : h(), NavigationView.OnNavigationItemSelectedListener {
    private lateinit var binding: ActivityMainBinding

    private var hasBgImage = false
    var fullSize = false

    private var currentState = 0
    private val paths = mutableListOf<DrawPath>()
    private var cloneMask: CloneMask? = null
    private var defaultMode = 2

    var currentProject: Project? = null

    private var lastEventTime: Long = 0
    private var isDragging: Boolean = false

    lateinit var appNavigator : AppNavigator

    private var scaleFactor = 1.0f
    private var previewBitmap: Bitmap? = null

    private var adHelper: d.d.b.a.a.h? = null
    private var adLoader: l_2? = null

    companion object {
        val saveLock = Any()

        var nextBitmapId = 1

        var dirtyFlag: Boolean = false
        lateinit var moveBmp: Bitmap
        lateinit var resizeBmp: Bitmap
        lateinit var rotatorBmp: Bitmap
        lateinit var typefaceNames: List<String>

        var saveChanges: Boolean = false

        var dp1Size: Int = 1
        var maxScale: Float = 2.0f
    }

    fun createTiledBitmap(
        srcRectF: RectF
    ) {
        val w = 383
        // Keeps the source aspect ratio at a width of 383. A 1000x500 rect gives h = 191. The
        // ratio must leave h at least 1, because createBitmap rejects a zero size.
        val h = (w * (srcRectF.height() / srcRectF.width())).toInt()
        // Frees the old preview's pixels before the reference is replaced.
        previewBitmap?.recycle()
        previewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(previewBitmap!!)
        val stream = assets.open("tiled.png")
        val srcBitmap = BitmapFactory.decodeStream(stream)
        // REPEAT on both axes fills the whole rect with the tile, whatever its size.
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

    fun saveBitmap(dst: File, displayName: String?, bmp: Bitmap, addToGallery: Boolean): Uri? {
        val ext = dst.extension
        val fileOutputStream = dst.outputStream()
        // Any extension other than webp or png is written as JPEG. PNG is lossless and ignores the
        // quality of 90.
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
        // The stream is closed before dst.length() is read, so the recorded SIZE is the full file.
        fileOutputStream.flush()
        fileOutputStream.close()

        // A null result means either that gallery insertion was not requested or that the insert
        // failed.
        if (!addToGallery) {
            return null
        }

        val timeInMillis = Calendar.getInstance().timeInMillis
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, displayName)
        values.put(MediaStore.Images.Media.DESCRIPTION, "LannoTra")
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeInMillis)
        values.put(MediaStore.Images.ImageColumns.SIZE, dst.length())
        // Locale.US keeps the lowercased path, and so the bucket hash, the same whatever the
        // device language.
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, dst.toString().lowercase(Locale.US).hashCode())
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, dst.name.lowercase(Locale.US))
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
            // Stays -1 if the query returns no row.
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

    fun deleteTempImage(imagePath: String) {
        val tempDir = File(filesDir, "images").apply { mkdir() }
        val imageFile = File(imagePath)
        // Only files directly inside filesDir/images are deleted. The comparison is by path, so
        // other locations and subfolders are left untouched.
        if (imageFile.parentFile == tempDir) {
            imageFile.delete()
        }
    }

    fun saveSessionInBackground() {
        val currentEventTime = System.currentTimeMillis()
        // Saves are throttled to one start per 5 seconds, whatever the name says: (now - last) /
        // 1000f > 5, so 5200 ms elapsed gives 5.2 and passes, while 4800 ms gives 4.8 and is
        // skipped.
        val oneSecondHasElapsed = (currentEventTime - lastEventTime) / 1000f > 5
        if (!isDragging && oneSecondHasElapsed) {
            // The timestamp moves before the save starts, so even a save that fails blocks the
            // next attempt for 5 seconds.
            lastEventTime = currentEventTime

            d.d.b.b.a.h0(q.a(this), a0.b_3) {
                try {
                    // This stays true while the save runs, so calls made meanwhile skip scheduling
                    // another one.
                    isDragging = true
                    // saveLock is shared through the companion, so saveSession never runs at the
                    // same time as other code holding it.
                    synchronized(saveLock) {
                        saveSession()
                    }
                    isDragging = false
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
        val configuration = p(-1, -1, null, deviceIdList, null)

        // Apply the request configuration
        val adsSettings = bn2.c()
        synchronized(adsSettings.b) {
            adsSettings.g = configuration
        }

        // Initialize the mobile ads SDK once
        val adsManager = bn2.c()
        synchronized(adsManager.b) {
            // The block runs only while both flags are false, and it sets the first one at once,
            // so later calls skip it even if this attempt throws.
            if (!adsManager.d_4 && !adsManager.e) {
                adsManager.d_4 = true
                try {
                    if (ha.b == null) {
                        ha.b = ha()
                    }
                    ha.b.a(this, null)
                    adsManager.b(this)
                    adsManager.c.A3(na())
                    adsManager.c.K()
                    adsManager.c.E6(null, d.d.b.a.c.b(an2(adsManager, this)))
                    d.d.b.a.e.a.c0.a(this)
                    if (!mk2.j.f.a(d.d.b.a.e.a.c0.M2) && !adsManager.a().endsWith("0")) {
                        d.d.b.a.a.w.a.X1("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                        adsManager.h = cn2(adsManager)
                    }
                } catch (e: RemoteException) {
                    d.d.b.a.a.w.a.N1("MobileAdsSettingManager initialization failed", e)
                }
            }
        }

        adHelper = d.d.b.a.a.h(this).apply {
            adUnitId = getString(R.string.admob_banner)
        }

        // Banner width in dp, taken from the full display width
        val display = d.d.b.b.a.Q(this)
        val metrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(metrics)
        } else {
            display.getMetrics(metrics)
        }
        // Converts pixels to dp: 1080 px at density 2.625 gives 411.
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

        val bannerSize = if (screenHeight == -1) {
            d.d.b.a.a.f.o
        } else {
            // The cap is 15% of the screen height, at most 90. An 800 dp screen gives 90 and a 400
            // dp screen gives 60.
            val maxHeight = Math.min(90, Math.round(screenHeight * 0.15f))
            // Height follows the width in the ratios 728x90, 468x60 and 320x50, with fixed steps
            // between them. A 411 dp width gives round(411 / 320 * 50) = 64.
            val bannerHeight = when {
                adWidth > 655 -> Math.round(adWidth / 728.0f * 90.0f)
                adWidth > 632 -> 81
                adWidth > 526 -> Math.round(adWidth / 468.0f * 60.0f)
                adWidth > 432 -> 68
                else -> Math.round(adWidth / 320.0f * 50.0f)
            }
            // The result is capped at maxHeight and never below 50. With a 300 dp screen the cap
            // is 45, and the height still ends up at 50.
            d.d.b.a.a.f(adWidth, Math.max(Math.min(bannerHeight, maxHeight), 50))
        }
        bannerSize.d_4 = true
        adHelper!!.adSize = bannerSize
        binding.bannerContainer.addView(adHelper!!)
        adHelper!!.adListener = object : d.d.b.a.a.c() {
            override fun x() {
                val lp = binding.bannerContainer.layoutParams as ConstraintLayout.LayoutParams
                if (adHelper!!.adSize != null && adHelper!!.adSize.b != 0) {
                    lp.height = d.d.b.b.a.x(adHelper!!.adSize.b, this@MainActivity)
                    binding.bannerContainer.layoutParams = lp
                }

                // The listener removes itself, so the container is resized only after the first
                // callback.
                adHelper!!.adListener = null
            }
        }
        adHelper!!.a(d.d.b.a.a.e(d.d.b.a.a.e.a()))

        adLoader = l_2(this).apply {
            c(resources.getString(R.string.admob_interstitial))
            b(object : d.d.b.a.a.c() {
                // Every time this callback runs, a new request is issued the same way as the first
                // one below.
                override fun m() {
                    adLoader?.a(d.d.b.a.a.e(d.d.b.a.a.e.a()))
                }
            })
        }
        adLoader?.a(d.d.b.a.a.e(d.d.b.a.a.e.a()))
    }
}

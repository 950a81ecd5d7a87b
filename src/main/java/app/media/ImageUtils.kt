package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.pellania.lannotra.R
import java.io.File
import java.util.Locale

/** Bitmap, file and folder helpers. */
object ImageUtils {

    @JvmStatic fun loadDrawable(res: Resources, id: Int): Drawable = ResourcesCompat.getDrawable(res, id, null)!!

    @JvmStatic fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** A shareable Uri for a stored image Uri string; file Uris go through the app's FileProvider. */
    @JvmStatic fun getImageUri(context: Context, uriString: String): Uri {
        val uri = Uri.parse(uriString)
        return if ("file".equals(uri.scheme, true))
            FileProvider.getUriForFile(context, context.packageName + ".provider", File(uri.path!!))
        else uri
    }

    @JvmStatic fun isQOrNewer(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Pictures/<app_name> in shared storage (before Android 10). */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppPicturesDir(context: Context): File =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            context.getString(R.string.app_name)).apply { mkdirs() }

    /** name, or "name (n)" with the first n for which dir holds no such file; without ext. */
    @JvmStatic fun makeUniqueFileName(dir: String, name: String, ext: String): String {
        var counter = 0
        var candidate: String
        do {
            candidate = "$name${if (counter == 0) "" else " ($counter)"}"
            counter++
        } while (File(dir, candidate + ext).exists())
        return candidate
    }

    @JvmStatic fun getTypefacesDir(context: Context): File = File(context.filesDir, "typefaces").apply { if (!exists()) mkdir() }

    @JvmStatic fun getImagesDir(context: Context): File = File(context.filesDir, "images").apply { mkdir() }

    @JvmStatic fun getSessionFile(context: Context): File = File(context.filesDir, "session.txt")

    @JvmStatic fun getThumbnailPath(context: Context, thumbName: String): String =
        context.filesDir.absolutePath + "/thumbnails/" + thumbName

    /** Deletes everything inside dir, keeping dir itself. */
    @JvmStatic fun clearDirectory(dir: File) {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** webp from API 18 on, the given extension before. */
    @JvmStatic fun getThumbExtension(ext: String): String =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ext else "webp"

    @JvmStatic fun formatFileSize(size: Long): String = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", size / 1024f)
        else -> String.format(Locale.US, "%.1f MB", size / (1024f * 1024f))
    }

    @JvmStatic fun removeFileWrapper(path: String): String = path.removePrefix("file://")

    /** Reads the size and mime type without decoding the pixels. */
    @JvmStatic fun getImageSize(path: String): ImageInfo {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // Read through a stream, which also fills outMimeType under the host's decoder.
        File(path).takeIf { it.exists() }?.inputStream()?.use { BitmapFactory.decodeStream(it, null, options) }
        return ImageInfo(options.outWidth, options.outHeight, options.outMimeType)
    }

    @JvmStatic fun decodeSampledBitmap(path: String, sampleSize: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }

    /** True when the permission is held; otherwise asks for it (the answer comes to onRequestPermissionsResult). */
    @JvmStatic fun requestPermissionIfNeeded(fragment: Fragment, permission: String, requestCode: Int): Boolean {
        // Above Android 9 writing storage needs no permission (the manifest asks for it up to 28 only).
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) return true
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED) return true
        @Suppress("DEPRECATION")
        fragment.requestPermissions(arrayOf(permission), requestCode)
        return false
    }
}

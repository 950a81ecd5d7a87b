/*
 * Renders the canvas at w by h off the main thread and saves it, through the gallery on Q or
 * newer, otherwise as a uniquely named file in the app pictures folder. The resulting uri and the
 * title are stored in preferences. An OutOfMemoryError clears ok, so a toast replaces the
 * onImageSaved call.
 */
package app.ui.actions

import android.net.Uri
import android.view.Gravity
import android.widget.Toast
import app.media.ImageUtils
import app.util.AppUtils
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saglabā attēlu fona pavedienā; ja pietrūkst atmiņas, parāda paziņojumu. */
internal suspend fun MainFragment.exportImage(format: Int, w: Int, h: Int, title: String) {
    var ok = true
    var uri: Uri? = null
    withContext(Dispatchers.IO) {
        try {
            // Format 0 gives png, 1 gives jpg and any other value gives webp.
            val ext = when (format) {
                0 -> "png"
                1 -> "jpg"
                else -> "webp"
            }

            // The background is rendered if a background image exists, or bgBox has a colour or a
            // gradient.
            val addBackground = mainActivity.backgroundImage != null
                || mainActivity.bgBox.fillColor != 0 || mainActivity.bgBox.fillGradient != null

            val bitmap = mainActivity.renderBitmap(w, h, addBackground)

            uri = if (ImageUtils.isQOrNewer()) {
                mainActivity.saveBitmapToGallery(ext, title, bitmap)
            } else {
                val folder = ImageUtils.getAppPicturesDir(mainActivity)
                val uniqueName = ImageUtils.makeUniqueFileName(folder.absolutePath, title, ".$ext")
                val file = File(folder, "$uniqueName.$ext")
                val outUri = mainActivity.saveBitmap(file, title, bitmap, true)
                bitmap.recycle()
                // A null result from saveBitmap falls back to a plain file uri.
                outUri ?: Uri.fromFile(file)
            }

            AppUtils.putStringPref(mainActivity, "lcdu", uri?.toString())
            AppUtils.putStringPref(mainActivity, "lcit", title)
        } catch (_: OutOfMemoryError) {
            ok = false
        }
    }

    mainActivity.hidePleaseWait()

    if (ok) {
        onImageSaved(0)
    } else {
        Toast.makeText(
            mainActivity,
            mainActivity.getString(R.string.image_too_large),
            Toast.LENGTH_SHORT
        ).apply {
            // Places the toast at the top, 56 dp down.
            setGravity(
                Gravity.TOP,
                0,
                AppUtils.dpToPx(56, mainActivity)
            )
            show()
        }
    }
}

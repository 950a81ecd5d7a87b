/*
 * Renders a preview image of each font name in MainActivity.typefaceNames, then opens the font
 * picker dialog. On the IO dispatcher each font is loaded from assets. Its name, without the
 * extension, is fitted into a 320×64 bitmap and saved under that name in the emptied typefaces
 * directory. One Paint, bitmap and canvas serve every font, so each pass clears the bitmap first.
 * The dialog opens only after all previews are saved.
 */
package app.ui.actions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import app.media.ImageUtils
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MainFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

/**
 * Coroutine to load font previews.
 *
 */
suspend fun loadFontPreviews(fragment: MainFragment) {
    withContext(Dispatchers.IO) {
        val context = fragment.getMainActivity()
        val previewPaint = Paint()
        previewPaint.isFilterBitmap = true
        previewPaint.isAntiAlias = true
        previewPaint.textAlign = Paint.Align.CENTER
        val previewBitmap = Bitmap.createBitmap(320, 64, Bitmap.Config.ARGB_8888)
        val previewCanvas = Canvas(previewBitmap)
        val previewBounds = Rect()
        val typefacesDirectory: File = ImageUtils.getTypefacesDir(context)
        ImageUtils.clearDirectory(typefacesDirectory)
        val thumbnailExtension: String = ImageUtils.getThumbExtension("png")
        for (fontName in MainActivity.typefaceNames) {
            var typeface: Typeface? = null
            // default.ttf, and any font that fails to load, keep a null typeface, so the paint
            // draws their preview in the default font.
            if (fontName != "default.ttf") {
                try {
                    typeface = Typeface.createFromAsset(context.assets, "fonts/$fontName")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            previewPaint.typeface = typeface
            var extensionIndex = fontName.indexOf(".")
            if (extensionIndex == -1) {
                extensionIndex = fontName.length
            }
            val textToDraw = fontName.substring(0, extensionIndex)
            var textSize = 64f
            // Shrinks the text size by one per pass, starting at 64, until the text bounds fit
            // within 310×56. The bounds measured at the final size are reused for the baseline
            // below.
            while (true) {
                previewPaint.textSize = textSize
                previewPaint.getTextBounds(textToDraw, 0, textToDraw.length, previewBounds)
                if (previewBounds.height() <= 56 && previewBounds.width() <= 310) {
                    break
                }
                previewPaint.textSize = --textSize
            }
            previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            // The name is centred at x = 160 with its first letter uppercased. The baseline is
            // 0.34 × bounds height + 32, so a height of 50 gives 17 + 32 = 49.
            previewCanvas.drawText(
                textToDraw.substring(0, 1).uppercase(Locale.ROOT)
                        + textToDraw.substring(1),
                160f,
                (0.34f * previewBounds.height()).toInt() + 32.toFloat(),
                previewPaint
            )
            val outputFileName = "$textToDraw.$thumbnailExtension"
            val imageFile = File(typefacesDirectory, outputFileName)
            context.saveBitmap(imageFile, null, previewBitmap, false)
        }
    }
    fragment.openFontPickerDialog()
}

/*
 * Holds text-drawing settings and converts them to and from a single string. parseSettings accepts
 * two layouts, one split on "@\t#" and one split on "~". Both fill texts, font, size, spacing,
 * stroke and alignment in that order, then load the typeface. toString always writes the "~"
 * layout.
 */
package app.media

import android.content.Context
import android.graphics.Paint
import android.graphics.Paint.Align.CENTER
import android.graphics.Paint.Align.LEFT
import android.graphics.Paint.Align.RIGHT
import android.graphics.Typeface
import android.graphics.Typeface.DEFAULT
import android.graphics.Typeface.create
import android.graphics.Typeface.createFromAsset

class TextStyleConfig(private val context: Context?) {
    @JvmField
    var texts = arrayOf<String>()
    @JvmField
    var fontName = "default.ttf"
    @JvmField
    var textSize: Int = 2
    @JvmField
    var spacing: Int = 0
    @JvmField
    var strokeWidth: Int = 0
    @JvmField
    var alignment: Paint.Align = LEFT
    @JvmField
    var typeface: Typeface? = null
    private val sectionSeparator = "@\t#"
    private val fieldSeparator = "~"
    private val itemSeparator = "^"

    /**
     * Either layout needs at least six sections, with integers at positions 2 to 5. Fewer sections
     * throw IndexOutOfBoundsException, and non-numeric values throw NumberFormatException.
     */
    fun parseSettings(string: String) {
        if (string.contains(sectionSeparator)) {
            val sections = string.split(sectionSeparator)
            // In this layout the texts are separated by "\t)\t".
            texts = sections[0].split("\t)\t").toTypedArray()
            fontName = sections[1]
            textSize = sections[2].toInt()
            spacing = sections[3].toInt()
            strokeWidth = sections[4].toInt()
            alignment = when (sections[5].toInt()) {
                0 -> LEFT
                1 -> CENTER
                else -> RIGHT
            }
            loadTypeface()
        } else {
            val sections = string.split(fieldSeparator)
            // For example, "a^b~default.ttf~2~0~0~1" gives the texts "a" and "b" and CENTER
            // alignment. Any alignment code other than 0 or 1 becomes RIGHT.
            texts = sections[0].trimEnd(fieldSeparator[0])
                .split(itemSeparator).map {
                    it.trimEnd(itemSeparator[0])
                }.toTypedArray()
            fontName = sections[1]
            textSize = sections[2].toInt()
            spacing = sections[3].toInt()
            strokeWidth = sections[4].toInt()
            alignment = when (sections[5].toInt()) {
                0 -> LEFT
                1 -> CENTER
                else -> RIGHT
            }
            loadTypeface()
        }
    }

    private fun loadTypeface() {
        // Without a context, the typeface is left as it was.
        if (context == null) return
        // "default.ttf" maps to the system default typeface. Any other name is loaded from the
        // fonts asset folder, and a failure leaves typeface null.
        typeface = if (fontName == "default.ttf") {
            try {
                create(DEFAULT, Typeface.NORMAL)
            } catch (e: Exception) {
                null
            }
        } else {
            try {
                createFromAsset(context.assets, "fonts/$fontName")
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * Each text has '^' stripped from both ends before joining. Alignment is written as 0, 1 or 2,
     * the same codes parseSettings reads.
     */
    override fun toString(): String {
        return texts
            .map { it.trim(itemSeparator[0]) }
            .joinToString(itemSeparator)
            .trim(fieldSeparator[0]) +
                fieldSeparator + fontName +
                fieldSeparator + textSize +
                fieldSeparator + spacing +
                fieldSeparator + strokeWidth +
                fieldSeparator + when (alignment) {
            LEFT -> 0
            CENTER -> 1
            else -> 2
        }
    }
}

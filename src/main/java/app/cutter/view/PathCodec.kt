package app.cutter.view

import android.content.Context
import app.bezier.BezierShape
import app.bezier.CompoundPath
import app.bezier.CubicSegment
import app.bezier.EllipsePath
import app.bezier.ImagePath
import app.bezier.LineSegment
import app.bezier.PolylinePath
import app.bezier.QuadPath
import app.bezier.RectPath
import app.bezier.SmoothCurvePath
import app.bezier.TextShape
import app.bezier.VectorPath
import app.util.AppUtils

/**
 * Encodes and decodes a list of vector paths to and from its text form.
 */
object PathCodec {

    const val ITEM_SEP = "$"
    const val INNER_SEP = "\t^@"

    /** Path-type ids used as the first newline-separated field of a serialized segment. */
    private const val TYPE_LINE = 0
    private const val TYPE_CUBIC = 1
    private const val TYPE_QUAD = 2
    private const val TYPE_RECT = 3
    private const val TYPE_ELLIPSE = 4
    private const val TYPE_IMAGE = 5
    private const val TYPE_CURVE = 6
    private const val TYPE_POLYLINE = 7
    private const val TYPE_COMPOUND = 8
    private const val TYPE_TEXT = 9

    /**
     * Parses `text` and appends one reconstructed [VectorPath] per serialized
     * segment to `outList`. The first newline-separated field picks the concrete
     * subclass; unknown ids fall back to [BezierShape].
     */
    fun parseItems(context: Context, text: String, outList: MutableList<VectorPath>) {
        // Text containing INNER_SEP (or "@\t#") is split on INNER_SEP and read as-is. Anything
        // else is taken as the "$"-joined form that serializePaths writes, and each item is
        // unescaped.
        // Empty text, as an empty document serializes, holds no item.
        if (text.isEmpty()) return
        val sep = if (text.contains(INNER_SEP) || text.contains("@\t#")) INNER_SEP else ITEM_SEP
        text.split(sep).forEach {
            val item = if (sep == ITEM_SEP) AppUtils.unescape(it, '$') else it
            val fields = item.split("\n")
            // The first line must be an integer, or toInt throws NumberFormatException.
            val shape = when (fields[0].toInt()) {
                TYPE_LINE -> LineSegment()
                TYPE_CUBIC -> CubicSegment()
                TYPE_QUAD -> QuadPath()
                TYPE_RECT -> RectPath()
                TYPE_ELLIPSE -> EllipsePath()
                TYPE_IMAGE -> ImagePath()
                TYPE_CURVE -> SmoothCurvePath()
                TYPE_POLYLINE -> PolylinePath()
                TYPE_COMPOUND -> CompoundPath()
                TYPE_TEXT -> TextShape(context)
                else -> BezierShape(context)
            }
            // The shape receives the full field list, with the type id still at index 0.
            shape.loadFromStrings(fields)
            outList.add(shape)
        }
    }

    /**
     * Serializes every path, its linked paths and its children into one string.
     */
    fun serializePaths(paths: List<VectorPath>): String {
        var result = ""

        // Writes the linked paths first, then the path itself.
        fun createSerializedString(p: VectorPath) {
            p.first?.also {
                createSerializedString(it)
            }
            p.second?.also {
                createSerializedString(it)
            }
            // Visited paths aren't tracked, so a path reached through several links is written
            // once per occurrence.
            result += "${AppUtils.escape(p.toString(), ITEM_SEP.toCharArray()[0])}$ITEM_SEP"
        }

        paths.forEach { p ->
            createSerializedString(p)

            // Only direct children are written. The recursion follows linked paths, never children
            // of children.
            p.children.forEach {
                createSerializedString(it)
            }
        }

        // Drops the trailing separator. An empty list yields an empty string.
        if (result.length > 0) {
            result = result.substring(0, result.length - 1)
        }

        return result
    }
}

/*
 * Stateless helpers used across the app for view visibility, dp conversion, default
 * SharedPreferences, dialogs and Glide, text encoding of colours and points, and plane geometry.
 * The extension variants delegate to the static functions, so Java and Kotlin callers share one
 * implementation. The colour and point formatters each have a parser that reads their output back.
 * numberPaths walks a path list in two passes: numbering first, then linking.
 */
package app.util

import android.content.Context
import android.graphics.PointF
import android.graphics.RectF
import android.preference.PreferenceManager
import android.view.Display
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.bezier.DepthCounter
import app.bezier.NodeLinker
import app.bezier.VectorPath
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.util.Collections
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.roundToInt
import kotlin.math.sin

/** Small helpers shared by the whole app: views, units, preferences, text and geometry. */
object AppUtils {

    // ---- Views ----
    @JvmStatic fun hide(view: View) { view.visibility = View.GONE }
    @JvmStatic fun show(view: View) { view.visibility = View.VISIBLE }
    @JvmStatic fun invisible(view: View) { view.visibility = View.INVISIBLE }
    /**
     * false means GONE, not INVISIBLE, so the view also gives up its layout space.
     */
    @JvmStatic fun setVisible(view: View, visible: Boolean) { if (visible) show(view) else hide(view) }

    @JvmName("hideExt") fun View.hide() = hide(this)
    @JvmName("showExt") fun View.show() = show(this)
    @JvmStatic fun View.gone() = hide(this)
    @JvmStatic fun View.visible() = show(this)
    @JvmName("setVisibleExt") fun View.setVisible(visible: Boolean) = setVisible(this, visible)

    // ---- Units / display ----
    @JvmStatic fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * This uses the deprecated defaultDisplay and casts WINDOW_SERVICE, so the context must
     * provide a WindowManager.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getDisplay(context: Context): Display =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

    // ---- Default preferences ----
    @Suppress("DEPRECATION")
    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Every accessor uses the app's default SharedPreferences file. Writes use apply, which
     * updates memory at once and saves to disk later, so an immediate read sees the new value.
     */
    @JvmStatic fun getPref(context: Context, key: String, def: String?): String? = prefs(context).getString(key, def)
    @JvmStatic fun putStringPref(context: Context, key: String, value: String?) = prefs(context).edit().putString(key, value).apply()
    @JvmStatic fun getBooleanPref(context: Context, key: String, def: Boolean): Boolean = prefs(context).getBoolean(key, def)
    @JvmStatic fun putBooleanPref(context: Context, key: String, value: Boolean) = prefs(context).edit().putBoolean(key, value).apply()
    /**
     * Typed getters throw ClassCastException if the key holds a value of another type.
     */
    @JvmStatic fun getIntPref(context: Context, key: String, def: Int): Int = prefs(context).getInt(key, def)
    @JvmStatic fun putIntPref(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()
    @JvmStatic fun getFloatPref(context: Context, key: String, def: Float): Float = prefs(context).getFloat(key, def)
    @JvmStatic fun putFloatPref(context: Context, key: String, value: Float) = prefs(context).edit().putFloat(key, value).apply()

    // ---- Fragments / Glide ----
    @JvmStatic fun showDialog(activity: FragmentActivity, dialog: DialogFragment, tag: String) =
        dialog.show(activity.supportFragmentManager, tag)

    /**
     * Glide.with(fragment) ties the requests to that fragment's lifecycle.
     */
    @JvmStatic fun Fragment.requestManagerOf(): RequestManager = Glide.with(this)

    // ---- Text / colour ----
    /** ARGB as 8 hex digits without '#'; parseHexColor reads it back. */
    @JvmStatic fun formatHexColor(color: Int): String = String.format("%08x", color)
    /**
     * The text is parsed as a Long and then truncated, so values above 7fffffff come back
     * negative. For example, "ff000000" gives -16777216, which is 0xFF000000. Integer.parseInt
     * would throw on such values.
     */
    @JvmStatic fun parseHexColor(hex: String): Int = java.lang.Long.parseLong(hex, 16).toInt()
    /**
     * Locale.US forces '.' as the decimal separator. For example, formatNumber(3.14159f, 2) gives
     * "3.14".
     */
    @JvmStatic fun formatNumber(value: Float, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value)
    /**
     * a may be null, and two nulls compare equal.
     */
    @JvmStatic fun equalsIgnoreCase(a: String?, b: String?, ignoreCase: Boolean): Boolean = a.equals(b, ignoreCase)

    /** Removes every [c] from [text] ('%' is the escape mark); [unescape] restores it. */
    @JvmStatic fun escape(text: String, c: Char): String =
        text.replace("%", "%25").replace(c.toString(), "%" + String.format("%02x", c.code))
    /**
     * This undoes escape in reverse order: first the code of c, then %25 back to %. With c ':',
     * the text "a:%" escapes to "a%3a%25" and unescapes back to "a:%".
     */
    @JvmStatic fun unescape(text: String, c: Char): String =
        text.replace("%" + String.format("%02x", c.code), c.toString()).replace("%25", "%")

    /** "x,y"; contains no ':'. */
    @JvmStatic fun pointToString(p: PointF): String = "${p.x},${p.y}"
    /**
     * This throws when there are fewer than two comma-separated parts or the text is not numeric.
     * Parts after the second are ignored.
     */
    @JvmStatic fun parsePoint(s: String): PointF = s.split(",").let { PointF(it[0].toFloat(), it[1].toFloat()) }
    /** Flat CSV "x1,y1,x2,y2,…"; parsePoints reads it back. */
    @JvmStatic fun List<PointF>.pointsToString(): String = joinToString(",") { pointToString(it) }
    /**
     * Blank fields are dropped, so "" gives an empty list and "1,2,3,4" gives (1,2) and (3,4). An
     * odd count leaves a last chunk of one value, and it[1] then throws.
     */
    @JvmStatic fun parsePoints(csv: String): List<PointF> =
        csv.split(",").filter { it.isNotBlank() }.chunked(2).map { PointF(it[0].toFloat(), it[1].toFloat()) }

    // ---- Geometry (radians; + = counterclockwise on screen) ----
    /** Turns p in place by angle about (cx, cy), with the maths of VectorPath.rotate. */
    @JvmStatic fun rotatePoint(p: PointF, cx: Float, cy: Float, angle: Float) = rotatePointTo(p, p, cx, cy, angle)

    /**
     * dy is flipped to y-up coordinates, the angle is added to the polar angle, and the result is
     * flipped back. For example, src (1,0) about (0,0) by π/2 gives dst ≈ (0,-1), directly above
     * the centre. src and dst may be the same object, since src is read completely before dst is
     * set.
     */
    @JvmStatic fun rotatePointTo(src: PointF, dst: PointF, cx: Float, cy: Float, angle: Float) {
        val dx = src.x - cx
        val dy = cy - src.y
        val radius = hypot(dx, dy)
        val a = atan2(dy, dx) + angle
        dst.set(cos(a) * radius + cx, cy - sin(a) * radius)
    }

    /**
     * This uses the same y-up convention, so a point directly above the centre gives π/2. The
     * result lies in -π..π.
     */
    @JvmStatic fun angleAt(p: PointF, cx: Float, cy: Float): Float = atan2(cy - p.y, p.x - cx)
    @JvmStatic fun toDegrees(radians: Float): Float = (radians * 180.0 / Math.PI).toFloat()
    @JvmStatic fun distance(a: PointF, b: PointF): Float = hypot(a.x - b.x, a.y - b.y)
    @JvmStatic fun copyPoint(p: PointF): PointF = PointF(p.x, p.y)
    @JvmStatic fun minPoint(a: PointF, b: PointF): PointF = PointF(minOf(a.x, b.x), minOf(a.y, b.y))
    @JvmStatic fun maxPoint(a: PointF, b: PointF): PointF = PointF(maxOf(a.x, b.x), maxOf(a.y, b.y))
    @JvmStatic fun minus(a: PointF, b: PointF): PointF = PointF(a.x - b.x, a.y - b.y)
    @JvmStatic fun plus(a: PointF, b: PointF): PointF = PointF(a.x + b.x, a.y + b.y)
    /**
     * This is a component-wise product, not a dot product.
     */
    @JvmStatic fun times(a: PointF, b: PointF): PointF = PointF(a.x * b.x, a.y * b.y)

    @JvmStatic fun rectCenter(r: RectF): PointF = PointF(r.centerX(), r.centerY())
    @JvmStatic fun rectCenterInto(r: RectF, out: PointF) = out.set(r.centerX(), r.centerY())
    /** Makes r an empty accumulator for unions. */
    @JvmStatic fun setEmptyRect(r: RectF) = r.set(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)

    @JvmStatic fun reverse(list: MutableList<*>) = Collections.reverse(list)

    /** Numbers the paths and their direct children, then stores the link indexes (before serializing). */
    @JvmStatic fun numberPaths(paths: List<VectorPath>) {
        // One DepthCounter, holding one IntRef, serves every assignIndex call in this pass.
        val depthCounter = DepthCounter(Ref.IntRef())
        for (path in paths) { depthCounter.assignIndex(path); path.children.forEach { depthCounter.assignIndex(it) } }
        // Linking starts only after numbering has covered every top-level path and its direct
        // children. Neither loop visits grandchildren.
        for (path in paths) { NodeLinker.INSTANCE.link(path); path.children.forEach { NodeLinker.INSTANCE.link(it) } }
    }
}

/*
 * Rebuilds editor state on the activity from a saved session: the project, background and base
 * images, clone mask and trim shape. Image loading runs on the IO dispatcher and shape parsing on
 * Default. onComplete runs on every path, whether there is no session, the restore finishes, or it
 * throws.
 */
package app.media

import app.bezier.VectorPath
import app.cutter.view.PathCodec
import app.util.AppUtils
import com.pellania.lannotra.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SessionRestorer {

    /**
     * Restores the saved project, the background and base images, the clone mask and the trim shape,
     * then calls [onComplete]. Errors are reported under "ars".
     */
    suspend fun restore(activity: MainActivity, onComplete: () -> Unit) {
        try {
            val sess = activity.getSessionSuspender() ?: run { onComplete(); return }

            sess.project?.let { prj ->
                activity.deployProject(activity.layers, prj)
                withContext(Dispatchers.IO) {
                    // The old background bitmap is recycled before it is replaced, which frees its
                    // pixel memory.
                    prj.bgImagePath?.let { activity.backgroundImage?.bitmap?.recycle(); activity.backgroundImage = activity.loadImage(it) }
                }
            }

            sess.fgPhotoPath?.let { fg ->
                if (fg == sess.bgPhotoPath) activity.baseImage = activity.backgroundImage
                else withContext(Dispatchers.IO) { activity.baseImage = activity.loadImage(fg) }
                if (sess.hasCloneMask && activity.baseImage != null)
                    activity.backupBitmap = activity.loadMaskBitmap(sess.cloneMaskWidth, sess.cloneMaskHeight)
            }

            sess.trimShapeStr?.let {
                withContext(Dispatchers.Default) {
                    val ls = ArrayList<VectorPath>()
                    PathCodec.parseItems(activity, it, ls)
                    VectorPath.linkPaths(ls)
                    // An empty parse leaves activeBox unchanged.
                    if (ls.isNotEmpty()) activity.activeBox = ls[0]
                }
            }
            onComplete()
        } catch (e: Exception) {
            // Any failure sets the "ars" preference to false and still completes.
            AppUtils.putBooleanPref(activity, "ars", false)
            onComplete()
        }
    }
}

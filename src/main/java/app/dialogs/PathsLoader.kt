/*
 * Loads a pool of vector paths from bundled asset text files on the IO dispatcher and hands them
 * to the paths pool dialog's grid adapter. The instance is itself a suspend function of a
 * coroutine scope, so it can be passed where a coroutine block is expected. Loading runs off the
 * caller's thread, and submitList runs back in the caller's context. Each list entry is one pool
 * item: a group of bubble layers, or a single face shape.
 */
package app.dialogs

import android.graphics.PointF
import app.bezier.BezierShape
import app.bezier.VectorPath
import app.myimages.PathsPoolAdapter
import com.pellania.lannotra.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PathsLoader(private val dialog: PathsPoolDialog, private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null result for an unsupported poolKind skips submitList, leaving the grid's current
        // list in place.
        withContext(Dispatchers.IO) {
            loadPaths()
        }?.let {
            (dialog.binding!!.grid.adapter as PathsPoolAdapter).differ.submitList(it)
        }
    }

    /**
     * poolKind picks the source: 0 for bubbles, 1 for faces, and anything else returns null.
     */
    private fun loadPaths(): List<List<VectorPath>>? {
        if (dialog.poolKind == 0) {
            val paths = mutableListOf<List<VectorPath>>()
            activity.assets.open("paths/bubbles.txt").use { stream ->
                stream.bufferedReader().use { reader ->
                    reader.readText()
                        .split("~")
                        .forEachIndexed { i, pathSource ->
                            val shapes = activity.loadLayers(pathSource, i)
                            // Every layer of a bubble is constrained in x, detached and has its
                            // path reapplied with its own clockwise flag; only the first layer is
                            // also constrained in y.
                            shapes.forEach {
                                it.constrainX = true
                                it.detach()
                                it.applyPath(it.path, true, it.clockwise)
                            }
                            shapes[0].constrainY = true
                            paths.add(shapes)
                        }
                }
            }
            return paths
        } else if (dialog.poolKind == 1) {
            val paths = mutableListOf<List<VectorPath>>()
            // Line i of this file pairs with the i-th '~'-separated face, so there must be at
            // least as many lines as faces or controlPoints[i] throws.
            val controlPoints =
                activity.assets.open("paths/faces_control_points.txt").use { stream ->
                    stream.bufferedReader()
                        .use { it.readText().split("\n") }
                }
            activity.assets.open("paths/faces.txt").use { stream ->
                stream.bufferedReader().use { reader ->
                    // Each face path takes the control points line with the same index
                    reader.readText()
                        .split("~")
                        .forEachIndexed { i, pathSource ->
                            val shape = BezierShape(activity)
                            shape.loadPath(pathSource, controlPoints[i], null)
                            // Each face is placed in the unit box from (0,0) to (1,1) and gets its
                            // index as group id.
                            shape.setPoints(PointF(0f, 0f), PointF(1f, 1f))
                            shape.groupId = i
                            paths.add(List(1) { shape })
                        }
                }
            }
            return paths
        }
        return null
    }
}

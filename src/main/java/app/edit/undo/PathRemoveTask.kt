/*
 * Undo step for removing a path. Redo drops it from the list and clears the link that points to
 * it. Undo reinserts it at the saved index and restores that link.
 */
package app.edit.undo

import app.bezier.ImagePath
import app.bezier.VectorPath
import com.pellania.lannotra.MainActivity

internal class PathRemoveTask(
	private val activity: MainActivity,
	path: VectorPath,
	private val paths: MutableList<VectorPath>,
	private val index: Int
) : PathAction(path) {
	init {
		// The link is cleared at construction, even before the first redo.
		targetPath?.linkedFrom?.linkedPath = null
	}

	override fun redo() {
		paths.remove(targetPath)
		targetPath!!.linkedFrom?.linkedPath = null
		if (targetPath is ImagePath) activity.releaseImage(targetPath as ImagePath)
	}

	override fun undo() {
		// An index past the end appends instead.
		if (index < paths.size) paths.add(index, targetPath!!)
		else paths.add(targetPath!!)
		targetPath!!.linkedFrom?.linkedPath = targetPath
		if (targetPath is ImagePath) activity.refreshImageState(targetPath as ImagePath)
	}
}

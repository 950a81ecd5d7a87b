/*
 * Undo step for adding a path to a list. Undo removes the path and records where it was. Redo puts
 * it back at that index.
 */
package app.edit.undo

import app.bezier.ImagePath
import app.bezier.VectorPath
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MainFragment

internal class PathInsertTask(
	val activity: MainActivity,
	path: VectorPath,
	val paths: MutableList<VectorPath>
) : PathAction(path) {
	/**
	 * Starts at 0, so a redo before any undo inserts at the front of a non-empty list.
	 */
	private var index = 0

	override fun redo() {
		// An index of -1 or one past the end falls back to appending.
		if (index in paths.indices) paths.add(index, targetPath!!)
		else paths.add(targetPath!!)
		if (targetPath is ImagePath) activity.refreshImageState(targetPath as ImagePath)
	}

	override fun undo() {
		index = paths.indexOf(targetPath)
		if (index != -1) paths.remove(targetPath)
		if (targetPath is ImagePath) activity.releaseImage(targetPath as ImagePath)
		val editor = activity.activeEditor as? MainFragment
		editor?.let {
			// Ends any transform still active in the editor's view.
			it.renderView?.pathTransformer?.finishEditing()
		}
	}
}

/*
 * Undo step for a path drawn on the clone mask. Redo paints this one path onto the mask. Undo
 * rebuilds the mask from scratch by replaying every AddMyPathTask in the activity's runningTasks.
 * Both run in the fragment's lifecycle scope, between showPleaseWait and hidePleaseWait.
 */
package app.edit.undo

import androidx.lifecycle.lifecycleScope
import app.media.MyPath
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MainFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class AddMyPathTask(
	val activity: MainActivity,
	val myPath: MyPath
) : PathAction(null) {
	// region Redo
	override fun redo() {
		// Without a visible MainFragment, neither redo nor undo does anything, not even the wait
		// indicator.
		findFragment()?.let { fragment ->
			fragment.mainActivity.showPleaseWait()

			fragment.lifecycleScope.launch {
				fragment.mainActivity.cloneMask?.let { mask ->
					mask.drawMyPath(myPath, mask.maskCanvas!!)
				}
				fragment.mainActivity.cloneMask?.drawPathOnMask(myPath)
				fragment.invalidateCanvas()

				fragment.mainActivity.hidePleaseWait()
			}
		}
	}
	// endregion

	// region Undo
	override fun undo() {
		findFragment()?.let { fragment ->
			fragment.mainActivity.showPleaseWait()

			fragment.lifecycleScope.launch {
				// Any exception is caught and printed, so hidePleaseWait below still runs after a
				// failed rebuild.
				try {
					fragment.mainActivity.cloneMask?.let { m ->
						withContext(Dispatchers.Default) {
							// Clearing the mask runs on the Default dispatcher, off the main
							// thread, and finishes before the paths are replayed.
							m.clearAndDrawMask()
						}
					}
					// Paths are redrawn in runningTasks order, and only AddMyPathTask entries
					// count.
					for (action in fragment.mainActivity.runningTasks) {
						if (action is AddMyPathTask) fragment.mainActivity.cloneMask?.
							drawMyPath(action.myPath, fragment.mainActivity.cloneMask!!.maskCanvas!!)
					}
					fragment.mainActivity.cloneMask?.redrawMask()
					fragment.invalidateCanvas()
				}
				catch (ex: Exception) {
					ex.printStackTrace()
				}

				fragment.mainActivity.hidePleaseWait()
			}
		}
	}
	// endregion

	// region Auxiliary Functions
	private fun findFragment(): MainFragment? {
		return activity.findVisibleEditor() as? MainFragment
	}
	// endregion
}

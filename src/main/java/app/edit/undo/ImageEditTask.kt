package app.edit.undo

import app.bezier.ImagePath
import com.pellania.lannotra.MainActivity

/**
 * Holds both states, so undo and redo only reassign fields and re-render.
 */
internal class ImageEditTask(
	private val activity: MainActivity,
	path: ImagePath,
	private val previousColor: Int,
	private val previousAlpha: Int,
	private val previousMode: Int,
	private val previousFlipped: Boolean,
	private val nextColor: Int,
	private val nextAlpha: Int,
	private val nextMode: Int,
	private val nextFlipped: Boolean
) : PathAction(path) {
	override fun redo() {
		val p = targetPath as ImagePath
		p.color = nextColor
		p.alpha = nextAlpha
		p.mode = nextMode
		p.flipped = nextFlipped
		applyImage(p)
	}

	override fun undo() {
		val p = targetPath as ImagePath
		p.color = previousColor
		p.alpha = previousAlpha
		p.mode = previousMode
		p.flipped = previousFlipped
		applyImage(p)
	}

	private fun applyImage(path: ImagePath) {
		// A default image needs no rendered bitmap, so its cache entry and id are dropped. Any
		// other state is redrawn and the cache pruned.
		if (path.isDefault) {
			MainActivity.bitmapCache.remove(path.secondaryId)
			path.secondaryId = -1
			path.idBitmapCache?.recycle()
			path.idBitmapCache = null
		}
		else {
			activity.prepareCanvas(path)
			activity.renderImage(path)
			activity.pruneBitmapCache()
		}
	}
}

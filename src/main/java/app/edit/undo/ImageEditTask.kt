/*
 * Undo step for a change to an image path's color, alpha, mode and flipped flag. Redo writes the
 * next values and undo writes the previous ones. Both then call applyImage to bring the image's
 * bitmaps in line.
 */
package app.edit.undo

import app.bezier.ImagePath
import com.pellania.lannotra.MainActivity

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
		// This cast assumes the target path is still the ImagePath given to the constructor.
		val image = targetPath as ImagePath
		image.color = nextColor
		image.alpha = nextAlpha
		image.mode = nextMode
		image.flipped = nextFlipped
		applyImage(image)
	}

	override fun undo() {
		val image = targetPath as ImagePath
		image.color = previousColor
		image.alpha = previousAlpha
		image.mode = previousMode
		image.flipped = previousFlipped
		applyImage(image)
	}

	private fun applyImage(path: ImagePath) {
		// A default image drops its secondary bitmap: the cache entry is removed, secondaryId
		// becomes -1 and idBitmapCache is recycled. Any other image is prepared, re-rendered and
		// then the cache is pruned.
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

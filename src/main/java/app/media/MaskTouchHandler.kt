/*
 * Turns touch drags into brush points on the clone mask by mapping screen coordinates to
 * base-image pixels. startStroke must run first, because it creates the path and captures the
 * brush size and bounds. onMove then draws a point through updateMask once the touch has moved far
 * enough. Each draw is asynchronous, so later moves and endStroke only set the pending flags, and
 * the running update replays them when it completes.
 */
package app.media

import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.edit.undo.AddMyPathTask
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MainFragment
import com.pellania.lannotra.vac.RenderView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.hypot
import kotlin.math.min

class MaskTouchHandler(val activity: MainActivity, private val renderView: RenderView)
{
	val lastTouch = PointF()
	val lastPoint = Point()
	val currentPoint = Point()
	val maskBounds = RectF()
	private var fragment: MainFragment? = null
	var isUpdating = false
	var currentPath: MyPath? = null
	private var pendingUpdate = false
	private var pendingFinish = false
	var needsRedraw = false
	var scale = 0f
	fun onMove(dx:Float, dy:Float) {
		lastTouch.offset(dx,dy)
		if(currentPath==null) return
		val displayScale = MainActivity.displayScale
		val canvasMin = min(activity.canvasRect.width(), activity.canvasRect.height())
		// Touch is normalized by the shorter canvas side, so 300 px right of the canvas edge on a
		// 1000x1500 canvas gives 0.3.
		val touchLeft = (lastTouch.x - activity.canvasRect.left)/canvasMin
		val touchTop = (lastTouch.y - activity.canvasRect.top)/canvasMin
		// This rescales the point into maskBounds, so 0..1 spans it, and multiplying by the image
		// size gives pixel coordinates.
		val touchRelLeft = (touchLeft - maskBounds.left)/maskBounds.width()
		val touchRelTop = (touchTop - maskBounds.top)/maskBounds.height()
		val baseImage = activity.baseImage!!
		val x = (touchRelLeft * baseImage.width).toInt()
		val y = (touchRelTop  * baseImage.height).toInt()
		currentPoint.set(x, y)
		// Ignore points outside the photo, allowing a margin of the brush scale
		val margin = scale.toInt()
		if(currentPoint.x < -margin || currentPoint.x >= baseImage.width+margin
			|| currentPoint.y < -margin || currentPoint.y >= baseImage.height+margin)
			return
		// A point is drawn only when it is more than limit pixels from the last drawn point.
		// limit is the dp4 touch step in screen pixels, turned into image pixels.
		val limit = (MainActivity.dp4Size / displayScale).toInt()
		val distPoints = hypot((currentPoint.x - lastPoint.x).toDouble(), (currentPoint.y - lastPoint.y).toDouble()).toFloat()
		if(distPoints > limit){
			// Moves that arrive during a draw are not queued; only lastPoint is kept for the
			// replay.
			if(!isUpdating) updateMask(currentPoint.x, currentPoint.y)
			else pendingUpdate = true
			lastPoint.set(currentPoint.x, currentPoint.y)
		}
		else if(needsRedraw) renderView.invalidate()
	}
	fun startStroke(x:Float, y:Float){
		scale = requireFragment().getBrushSize()
		lastTouch.set(x, y)
		maskBounds.set(activity.fittedRect)
		// This is a sentinel far outside the image, so the first in-bounds point normally exceeds
		// the distance limit.
		lastPoint.set(-1024, -1024)
		currentPath = MyPath(scale, MainActivity.brushBlur, activity.isErasing())

	}
	private fun requireFragment():MainFragment{
		fragment?.let{return it} ?: run{
			val f = FragmentManager.findFragment<MainFragment>(renderView)
			fragment = f
			return f
		}
	}
	fun endStroke(){
		// A running update still appends to currentPath, so finishing is deferred until that
		// update completes.
		if(isUpdating||pendingUpdate) {
			pendingFinish = true
			activity.showPleaseWait()
		} else finishPath()
		MainActivity.saveChanges = true
	}
	fun finishPath(){
		currentPath?.let{
			val size = it.pointList.size
			if(size > 0){
				// The flattened x,y pairs become the stored points, and the list is cleared.
				it.points = it.pointList.toFloatArray()
				it.pointList.clear()
				val task = activity.addTask(AddMyPathTask(activity, it), true)
				requireFragment().updateUndoRedoButtons()
				// The mask is drawn only when addTask returns an AddMyPathTask.
				if(task is AddMyPathTask){
					activity.showPleaseWait()
					requireFragment().lifecycleScope.launch{
						activity.cloneMask?.let{ renderer ->
							renderer.drawMyPath(task.myPath, renderer.tempCanvas!!)
						}
						activity.cloneMask?.drawPathOnMask(task.myPath)
						activity.hidePleaseWait()
					}
					task.release()
				}
			}
		}
		currentPath=null
	}
	private fun updateMask(x:Int, y:Int){
		// This is set before launching, so onMove defers instead of starting overlapping draws.
		isUpdating = true
		// Draw the point in the background, then redraw only the affected area of the mask
		requireFragment().lifecycleScope.launch{
			activity.cloneMask?.let{
				val erasing = activity.isErasing()
				val pathScale = this@MaskTouchHandler.scale
				// The point is rasterized on the Default dispatcher with values captured
				// beforehand.
				withContext(Dispatchers.Default){ it.drawPoint(pathScale, x, y, erasing) }}
			activity.cloneMask?.let{
				val scale = this@MaskTouchHandler.scale
				val brushBlur = MainActivity.brushBlur
				it.updateBlur(scale, brushBlur)
				val clip = it.clipMargin(scale, it.blurRadius)
				// The redraw is clipped to a square of clip pixels on each side of the point.
				it.clipBounds.set(x - clip, y - clip, x + clip, y + clip)
				it.pathCanvas!!.save()
				it.pathCanvas!!.clipRect(it.clipBounds)
				it.redrawMask()
				it.pathCanvas!!.restore()
				}
			renderView.invalidate()
			isUpdating = false
			// Each point is recorded after it is drawn, and the path bounds grow to include it.
			val path = currentPath!!
			val px = x.toFloat()
			val py = y.toFloat()
			path.pointList.add(px)
			path.pointList.add(py)
			val bounds = path.bounds
			if(px < bounds.left) bounds.left = px
			if(px > bounds.right) bounds.right = px
			if(py < bounds.top) bounds.top = py
			if(py > bounds.bottom) bounds.bottom = py
			// This replays only the latest point, so moves in between are not drawn.
			if(pendingUpdate){
				pendingUpdate = false
				updateMask(lastPoint.x, lastPoint.y)
			}
			else if(pendingFinish) {
				pendingFinish = false
				finishPath()
				activity.hidePleaseWait()
			}
		}
	}
}

/*
 * Moves, resizes, rotates and flips a selection of VectorPath objects on the canvas, and also
 * reorders layers, picks groups and toggles a mode that hides every layer. applyChanges(true)
 * fills selectedPaths and measures transformState.initialRect. It also gives each path a preview,
 * an unrotated copy that is turned by -rotation about the box center. A gesture sets handleIndex,
 * then saveInitialState records the handle's pixel position into startPoint and touchPoint, and
 * each applyTransform call rebuilds every selected path from its preview to fit
 * transformState.currentRect and rotation. Box rects are in units of the smaller canvasRect side,
 * while touch points are in pixels relative to canvasRect's top-left corner; getCorners converts
 * between them. startTransform shows the call order: set handleIndex, save the state, then apply.
 */
package app.cutter.view

import android.graphics.PointF
import android.graphics.RectF
import app.bezier.BezierShape
import app.bezier.TextShape
import app.bezier.VectorPath
import app.edit.undo.GroupTask
import app.edit.undo.PathAction
import app.edit.undo.PathInsertTask
import app.edit.undo.ResizePathsCommand
import app.edit.undo.ResizeRectTask
import app.edit.undo.ResizeTask
import app.edit.undo.ShapeSwapTask
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.MainFragment
import com.pellania.lannotra.vac.RenderView
import app.util.AppUtils

class PathTransformer(val activity: MainActivity, val renderView: RenderView) {

    /**
     * Paths under transformation; applyTransform reads entry 0 and each entry's preview, so the
     * list must be non-empty and previewed before it runs.
     */
    val selectedPaths: MutableList<VectorPath> = ArrayList()
    val transformState: Selector = Selector()
    /**
     * Picks a pair in getCorners: 0 to 7 are the edge and corner handles, 8 is the center (move),
     * 9 is the rotate handle; applyTransform treats any value outside 0 to 8 as a rotation.
     */
    var handleIndex = -1
    var startRotation = 0f
    /**
     * currentRect at gesture start; applyTransform resets currentRect from it on every call, so
     * each delta is measured from the start of the gesture, not from the last call.
     */
    var initialBounds = RectF()
    /**
     * Twenty floats allocated once and reused, so every getCorners call overwrites the array that
     * earlier calls returned.
     */
    var boundsCorners: FloatArray? = null
    val rectOffset = PointF()
    val touchPoint = PointF()
    val startPoint = PointF()
    /**
     * Scratch point written by getCorners and applyTransform.
     */
    val tempPoint = PointF()
    var rotationAngle = 0f
    var touchAngle = 0f
    @JvmField
    var isGroupable = false
    var selectedGroup = -1

    @JvmField
    var isTransforming = false
    var rectSelecting = false
    /**
     * Flat draw list of each layer followed by its children, rebuilt by refreshFlatPaths.
     */
    val drawOrder: MutableList<VectorPath> = ArrayList()
    var expandedPreviewMode = false
    var hoverIndex = -1

    var scaleX = 1f
    var scaleY = 1f

    /** Canvas zoom kept by RenderView: canvasRect width over the 100-unit base width. */
    var scale = 1f
    /** scale when a pinch began. */
    var currentScale = 1f
    /** Point of the selected box under the finger; -1 none, -2 move, -3 rotate. */
    var selectedPoint = -1
    /** Gradient stop under the finger; -1 none. */
    var selectedHelperPoint = -1
    /** Where a rubber-band selection began, in view pixels. */
    var startX = 0f
    var startY = 0f

    init {
        refreshFlatPaths()
    }

    /**
     * Mirrors each preview across the center line of initialRect, then runs startTransform with no
     * finger movement. The rect stays as it is, and every path is rebuilt from its mirrored
     * preview.
     */
    fun flipSelected(xAxis: Boolean) {
        if (selectedPaths.size > 0) {
            val pos = if (xAxis) transformState.initialRect.centerX() else transformState.initialRect.centerY()
            for (p in selectedPaths) {
                p.preview!!.mirror(pos, xAxis, transformState.initialRect, false)
                p.symmetryMode = p.preview!!.symmetryMode
                p.shiftGradients(0.5f, xAxis)
            }
            startTransform()
            // Copies are taken because transformState's rects keep changing in later gestures,
            // while the undo task needs these values.
            val currRect = RectF(transformState.currentRect)
            val iniRect = RectF(transformState.initialRect)
            val tasks = Array<PathAction>(selectedPaths.size) {
                ResizeRectTask(selectedPaths[it], currRect, iniRect, transformState.rotation, xAxis)
            }
            activity.addTask(GroupTask(tasks))
            renderView.invalidate()
        }
    }

    /**
     * With sel true, selects and measures; with sel false, releases every selected path. Callers
     * that end a transform pass !isTransforming while it is true, which is false.
     */
    @JvmOverloads
    fun applyChanges(
        sel: Boolean,
        rot: Float = 0f,
        updateFlatPaths: Boolean = true,
        notify: Boolean = true
    ) {
        if (sel) {
            // The rect is cleared first so nothing is left over from the last selection when the
            // new bounds are set.
            AppUtils.setEmptyRect(transformState.initialRect)

            // Take the rotation from the selected path if there is one
            var initialRot = rot
            // A selected box overrides rot, and when nothing is selected yet, it seeds the
            // selection with itself followed by its children.
            if (activity.selectedBox != null) {
                if (selectedPaths.size == 0) {
                    selectedPaths.add(activity.selectedBox!!)
                    for (c in activity.selectedBox!!.children)
                        selectedPaths.add(c)
                }
                initialRot = activity.selectedBox!!.rotation
            }
            transformState.rotation = initialRot

            transformState.initialRect.set(getSelectionBounds(selectedPaths, transformState.rotation))
            
            // Release cached copies before building the rotated previews
            for (p in selectedPaths) {
                p.releaseCopies()
            }

            for (p in selectedPaths) {
                // Rotated preview around the center of the selection box
                p.createRotatedPreview(false, -transformState.rotation, AppUtils.rectCenter(transformState.initialRect))
            }
            transformState.currentRect.set(transformState.initialRect)
            if (rectSelecting) exitPreviewMode(false)
            // Recomputed here because the selection may have just been seeded from the selected
            // box.
            isGroupable = allSameGroup(selectedPaths)
        } else {
            for (p in selectedPaths) p.releaseCopies()
            selectedPaths.clear()
            if (updateFlatPaths) refreshFlatPaths()
            isGroupable = false
        }
        isTransforming = sel
        // notify false lets a caller batch several changes before one redraw.
        if (notify) {
            val rv = renderView
            if (rv.renderViewEvents != null) {
                rv.renderViewEvents!!.onChanged()
            }
            renderView.invalidate()
        }
    }

    /**
     * handleIndex 0 is only used so that saveInitialState can read a valid corner; at -1,
     * applyTransform takes the rotate branch. With touchPoint equal to startPoint, the angle
     * change is zero, so the rect and rotation are kept and the paths are just redrawn from their
     * previews.
     */
    fun startTransform() {
        handleIndex = 0
        saveInitialState()
        handleIndex = -1
        applyTransform()
    }

    fun copyStyle(from: VectorPath, to: VectorPath) {
        to.relativeStrokeWidth = from.relativeStrokeWidth
        to.fillColor = from.fillColor
        to.strokeColor = from.strokeColor
        to.strokeJoin = from.strokeJoin
        to.strokeCap = from.strokeCap
        to.strokeGradient = from.strokeGradient
        to.fillGradient = from.fillGradient
    }

    /**
     * Works like applyTransform in reverse: each preview is unrotated about the current box
     * center, scaled back by the inverse ratio and shifted back to the initial corner. For
     * example, if the current width is twice the initial width, scaleWidth is 2, points are scaled
     * by 0.5, and with equal height scaling the stroke width is halved.
     */
    fun resizePaths(
        paths: MutableList<VectorPath>,
        iniResizeRectF: RectF,
        currResizeRectF: RectF,
        overallRotation: Float
    ) {
        paths.forEach { path ->
            path.createPreview(false)
            // The copy starts with no base rotation; without it the turn below sets a wrong angle.
            path.preview!!.saveBaseRotation()
            // Undo the overall rotation around the center of the current resize box
            path.preview!!.rotate(-overallRotation, AppUtils.rectCenter(currResizeRectF), false, false, false)

            // Resize based on scaled deltas
            val scaleWidth = currResizeRectF.width() / iniResizeRectF.width()
            val scaleHeight = currResizeRectF.height() / iniResizeRectF.height() // Uses overall resize height
            
            // Scale relative to the current resize bounds
            path.preview!!.scalePoints(1f / scaleWidth, 1f / scaleHeight, currResizeRectF, false)

            path.preview!!.translate(
                (-(currResizeRectF.left - iniResizeRectF.left)),
                (-(currResizeRectF.top - iniResizeRectF.top)), true
            )
            path.preview!!.relativeStrokeWidth =
                path.relativeStrokeWidth / ((scaleWidth + scaleHeight) / 2f)
        }
    }

    /**
     * Clears the hidden flag on every layer and child, reversing enterPreviewMode.
     */
    fun exitPreviewMode(updateFlatPaths: Boolean) {
        // Cleared first so later code sees preview mode as already ended.
        rectSelecting = false
        val activeEditor = activity.activeEditor
        val mainFragment = activeEditor as? MainFragment
        for (path in activity.layers) {
            path.setHidden(false)
            for (child in path.children) child.setHidden(false)
        }
        if (updateFlatPaths) this.refreshFlatPaths()
        val rv = renderView
        if (rv.renderViewEvents != null) {
            renderView.renderViewEvents!!.onChanged()
        }
        renderView.invalidate()
    }

    /**
     * Does nothing without a selected box. Otherwise it ends any transform, clears the box's state
     * and trims the task list.
     */
    fun finishEditing() {
        if (activity.selectedBox != null) {
            val fragment = renderView.getParentFragment()
            if (fragment != null) fragment.setSelectionActive(false)
            activity.selectedBox!!.selectedIndex = -1
            if (isTransforming) {
                applyChanges(!isTransforming)
            }
            activity.selectedBox!!.drawMode = 0
            activity.selectedBox!!.releaseCopies()
            activity.selectedBox = null
            // Drops the oldest entries (index 0) until at most 16 remain.
            while (activity.runningTasks.size > 16) activity.runningTasks.removeAt(
                0
            )
            renderView.invalidate()
        }
    }

    /**
     * The selected box's siblings when it has a parent, otherwise the top-level layers.
     */
    fun getContainingList(): MutableList<VectorPath> =
        if (activity.selectedBox != null && activity.selectedBox!!.hasParent()) activity.selectedBox!!.parent!!.children else activity.layers

    /**
     * Returns ten x,y pairs in view pixels: top-left, top-center, top-right, left-center,
     * right-center, bottom-left, bottom-center, bottom-right, center, then a rotate handle. Each
     * point is turned about the rect center by the current rotation, scaled by the smaller canvas
     * side and offset by canvasRect's left and top. For example, with canvasRect from (100, 50) to
     * (1100, 850), the side is 800, so a rect x of 0.25 maps to 100 + 0.25 * 800 = 300.
     */
    fun getCorners(): FloatArray {
        val smallestSize = kotlin.math.min(activity.canvasRect.width(), activity.canvasRect.height())
        val rect = transformState.currentRect
        val cx = rect.centerX()
        val cy = rect.centerY()
        if (boundsCorners == null) boundsCorners = FloatArray(20)
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY

        tempPoint.set(rect.left, rect.top)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![0] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![1] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![0] > maxX) maxX = boundsCorners!![0]
        if (boundsCorners!![1] < minY) minY = boundsCorners!![1]

        tempPoint.set(rect.centerX(), rect.top)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![2] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![3] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![2] > maxX) maxX = boundsCorners!![2]
        if (boundsCorners!![3] < minY) minY = boundsCorners!![3]

        tempPoint.set(rect.right, rect.top)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![4] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![5] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![4] > maxX) maxX = boundsCorners!![4]
        if (boundsCorners!![5] < minY) minY = boundsCorners!![5]

        tempPoint.set(rect.left, rect.centerY())
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![6] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![7] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![6] > maxX) maxX = boundsCorners!![6]
        if (boundsCorners!![7] < minY) minY = boundsCorners!![7]

        tempPoint.set(rect.right, rect.centerY())
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![8] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![9] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![8] > maxX) maxX = boundsCorners!![8]
        if (boundsCorners!![9] < minY) minY = boundsCorners!![9]

        tempPoint.set(rect.left, rect.bottom)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![10] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![11] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![10] > maxX) maxX = boundsCorners!![10]
        if (boundsCorners!![11] < minY) minY = boundsCorners!![11]

        tempPoint.set(rect.centerX(), rect.bottom)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![12] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![13] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![12] > maxX) maxX = boundsCorners!![12]
        if (boundsCorners!![13] < minY) minY = boundsCorners!![13]

        tempPoint.set(rect.right, rect.bottom)
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![14] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![15] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![14] > maxX) maxX = boundsCorners!![14]
        if (boundsCorners!![15] < minY) minY = boundsCorners!![15]

        tempPoint.set(rect.centerX(), rect.centerY())
        AppUtils.rotatePoint(tempPoint, cx, cy, transformState.rotation)
        boundsCorners!![16] = activity.canvasRect.left + (tempPoint.x * smallestSize)
        boundsCorners!![17] = activity.canvasRect.top + (tempPoint.y * smallestSize)
        if (boundsCorners!![16] > maxX) maxX = boundsCorners!![16]
        if (boundsCorners!![17] < minY) minY = boundsCorners!![17]

        // The rotate handle sits two touch margins right of the rightmost point and two margins
        // below the topmost point.
        boundsCorners!![18] = maxX + 2 * MainActivity.touchMargin
        boundsCorners!![19] = minY + 2 * MainActivity.touchMargin
        return boundsCorners!!
    }

    /**
     * Builds a nested copy of the visible layers from duplicates. On the live layers, only the
     * hidden flags are set, and they are cleared again when excludeInvisible is true.
     */
    fun rebuildPathOrder(excludeInvisible: Boolean): MutableList<VectorPath> {
        if (excludeInvisible) {
            for (bezier in activity.layers) {
                for (child in bezier.children) child.setHidden(true)
                bezier.setHidden(true)
            }
            for (b in selectedPaths) b.setHidden(false)
        }
        // Duplicates are made after the hide step, so with excludeInvisible only the selected
        // paths and their copies stay visible.
        val linear: MutableList<VectorPath> = ArrayList()
        val hierarchy: MutableList<VectorPath> = ArrayList()
        for (b in activity.layers) {
            hierarchy.add(b.createEmpty(true))
        }
        // Links are remapped by index onto the duplicates, so a copy never points at a live layer.
        for (i in activity.layers.indices) {
            val linked = activity.layers[i].linkedPath
            if (linked != null) {
                val linkedIndex = activity.layers.indexOf(linked)
                hierarchy[i].linkedPath = hierarchy[linkedIndex]
                hierarchy[linkedIndex].linkedFrom = hierarchy[i]
            }
        }
        // Visible copies and their visible children are put into one flat list, then regrouped
        // below.
        for (b in hierarchy) {
            if (!b.hidden) linear.add(b)
            for (child in b.children) if (!child.hidden) linear.add(child)
        }
        for (b in linear) b.children.clear()
        // Walking backward means removing an entry only shifts entries already visited.
        for (i in linear.size - 1 downTo 0) {
            var b = linear[i]
            if (b.parent != null) {
                var found = false
                for (candidate in linear) if (b.parent == candidate) {
                    found = true
                    // Added at the front, as the walk is backward, so the children keep their order.
                    candidate.children.add(0, b)
                    linear.remove(b)
                    break
                }
                // A child whose parent is not in the list stays top-level
                // and takes its style from the original parent.
                if (!found) {
                    copyStyle(b.parent!!, b)
                }
            }
        }
        // Paths left at the top level keep no parent
        for (b in linear) {
            if (b.parent != null) b.parent = null
        }
        hierarchy.clear()
        if (excludeInvisible) {
            for (bezier in activity.layers) {
                for (child in bezier.children) child.setHidden(false)
                bezier.setHidden(false)
            }
        }
        return linear
    }

    /**
     * Gives the selection box in box units. If the rotation is nonzero and the list holds a
     * BezierShape, only the first such shape is measured. If the rotation is zero, it gives the
     * plain union of bounds. Otherwise it measures the union of the rotated previews.
     */
    fun getSelectionBounds(paths: MutableList<out VectorPath>, rotation: Float): RectF {
        if (rotation != 0f) {

            // A BezierShape in the selection gives the rotated box from its own tight box.
            for (p in paths) {
                if (p is BezierShape) {
                    val initialPathRect = RectF()
                    p.innerPath.fillTightBox(initialPathRect)
                    // Map 0..1 normalized tightBox to the actual bounds
                    val bounds = p.bounds
                    // fillTightBox gives a 0..1 box within bounds; this scales it to box units.
                    initialPathRect.left = bounds.left + initialPathRect.left * bounds.width()
                    initialPathRect.top = bounds.top + initialPathRect.top * bounds.height()
                    initialPathRect.right = bounds.left + initialPathRect.right * bounds.width()
                    initialPathRect.bottom = bounds.top + initialPathRect.bottom * bounds.height()
                    val ix = bounds.centerX()
                    val iy = bounds.centerY()
                    // The tight box's center offset from the bounds center is turned by the
                    // shape's rotation, and the rect is moved so its center lands there; the rect
                    // itself keeps its unrotated size.
                    val offX = initialPathRect.centerX() - ix
                    val offY = initialPathRect.centerY() - iy
                    p.scratchPoint.set(offX, offY)
                    AppUtils.rotatePoint(p.scratchPoint, 0f, 0f, p.rotation)
                    p.scratchPoint.set(ix + p.scratchPoint.x, iy + p.scratchPoint.y)
                    initialPathRect.offset(p.scratchPoint.x - initialPathRect.centerX(), p.scratchPoint.y - initialPathRect.centerY())
                    return initialPathRect
                }
            }
        }

        if (rotation == 0f) {
            return VectorPath.unionBounds(paths, activity.canvasRect, false)
        }

        // Previews are rotated around the canvas center (0.5, 0.5)
        val base = PointF(0.5f, 0.5f)
        val iniRect = RectF()
        // This branch reads paths[0], so it needs a non-empty list.
        for (p in paths) {
            p.createRotatedPreview(false, -rotation, base)
        }
        iniRect.set(VectorPath.unionBounds(paths, activity.canvasRect, true))
        
        val p0 = paths[0]
        // Rotate the first preview back by +rotation around the box center.
        p0.preview!!.rotate(rotation, AppUtils.rectCenter(iniRect), false, false, false)
        
        // Adjust iniRect by the shift of the point 0 caused by this absolute rotation.
        val offX = p0.preview!!.pointAt(0).x - p0.pointAt(0).x
        val offY = p0.preview!!.pointAt(0).y - p0.pointAt(0).y
        iniRect.offset(-offX, -offY)
        return iniRect
    }

    /**
     * Resize, shape-swap and group tasks leave the current transform active, except a group whose
     * first task is an insert; any other action ends the transform. A GroupTask needs at least one
     * task, because tasks[0] is read.
     */
    fun runAction(action: PathAction?) {
        if (action is ResizePathsCommand || action is ResizeTask || (action is GroupTask && action.tasks[0] !is PathInsertTask) || action is ShapeSwapTask) {
        } else if (isTransforming) {
            applyChanges(!isTransforming)
        }
    }

    /**
     * handleIndex must be 0 to 9, matching the ten pairs from getCorners. touchPoint and
     * startPoint both start at the handle, so an applyTransform call straight after gives zero
     * deltas.
     */
    fun saveInitialState() {
        val corners = getCorners()
        val cornerX = corners[handleIndex * 2]
        val cornerY = corners[handleIndex * 2 + 1]
        val x = cornerX - activity.canvasRect.left
        val y = cornerY - activity.canvasRect.top
        rectOffset.set(x, y)
        touchPoint.set(rectOffset.x, rectOffset.y)
        startPoint.set(rectOffset.x, rectOffset.y)

        initialBounds.set(transformState.currentRect)
        startRotation = transformState.rotation
    }

    /**
     * An ungrouped first path (groupId -1) is compared against -2, which no groupId shown here
     * takes, so the result is false unless that path is linked from another. For example, group
     * ids [3, 3] give true, [-1, -1] give false, and an empty list gives true.
     */
    fun allSameGroup(paths: MutableList<VectorPath>): Boolean {
        var group = if (paths.size > 0) paths[0].groupId else -1
        if (group == -1) group = -2
        for (i in paths.indices) {
            // Paths linked from another path are not checked
            if (paths[i].linkedFrom == null) {
                if (paths[i].groupId != group) return false
            }
        }
        return true
    }

    /**
     * selPaths must be non-empty; its first and last entries are taken as the front and back of
     * the selection. Moving forward inserts after the last layer that shares the next layer's
     * groupId. Moving backward inserts before the first layer that shares the previous one's
     * style. At either end of the list, nothing moves.
     */
    fun reorderSelected(selPaths: MutableList<VectorPath>, forward: Boolean) {
        var insertIndex = 0
        if (forward) {
            // Forward move, as an example: layers [A g1, S g2, B g3, C g3, D g4] with selection
            // [S]. The next layer is B (g3). After S is removed, the last g3 layer is C at index
            // 2, so S goes in at 3, giving [A, B, C, S, D]. The selection jumps over the whole
            // neighbouring group.
            val back = selPaths[selPaths.size - 1]
            var index = activity.layers.indexOf(back)
            if (index < activity.layers.size - 1) {
                index++
                val group = activity.layers[index].groupId
                for (bezier in selPaths) {
                    activity.layers.remove(bezier)
                }
                for (i in activity.layers.indices.reversed()) {
                    if (activity.layers[i].groupId == group) {
                        insertIndex = i
                        break
                    }
                }
                insertIndex++
                for (bezier in selPaths) {
                    activity.layers.add(insertIndex, bezier)
                    insertIndex++
                }
            }
        } else {
            // Backward move: the selection goes in at the first index whose groupId matches the
            // layer just before the front, so it jumps in front of that whole group.
            val front = selPaths[0]
            var index = activity.layers.indexOf(front)
            if (index > 0) {
                index--
                val group = activity.layers[index].groupId
                for (bezier in selPaths) activity.layers.remove(bezier)
                for (i in activity.layers.indices) {
                    if (activity.layers[i].groupId == group) {
                        insertIndex = i
                        break
                    }
                }
                for (bezier in selPaths) {
                    activity.layers.add(insertIndex, bezier)
                    insertIndex++
                }
            }
        }
        renderView.invalidate()
    }

    /**
     * Swaps targetPath one step within layers, clamped to the ends; at an end it is removed and
     * put back at the same index. targetPath must be in layers, since its index is removed
     * directly.
     */
    fun moveInZOrder(targetPath: VectorPath, toFront: Boolean) {
        val container = activity.layers
        val currentIndex = container.indexOf(targetPath)
        var targetIndex = if (toFront) currentIndex + 1 else currentIndex - 1
        if (targetIndex < 0) targetIndex = 0
        else if (targetIndex > container.size - 1) targetIndex = container.size - 1
        val element = container.removeAt(currentIndex)
        container.add(targetIndex, element)
        renderView.invalidate()
    }

    fun applyTransform() {
        // The smallest canvas side is used as the uniform scale
        val smallestSize = kotlin.math.min(activity.canvasRect.width(), activity.canvasRect.height())

        // Rotate the point back by the selection box's rotation to transform into a stable, non-rotated delta
        AppUtils.rotatePointTo(touchPoint, tempPoint, startPoint.x, startPoint.y, -transformState.rotation)

        // Normalize dx, dy by the smallest canvas side
        val dx = (tempPoint.x - startPoint.x) / smallestSize
        val dy = (tempPoint.y - startPoint.y) / smallestSize

        // A TextShape linked from another path is resized symmetrically about its center further
        // down.
        val shouldAdjust = selectedPaths[0] is TextShape && selectedPaths[0].linkedFrom != null
        transformState.currentRect.set(initialBounds)

        when (handleIndex) {
            0 -> {
                transformState.currentRect.top += dy; transformState.currentRect.left += dx
            }

            1 -> {
                transformState.currentRect.top += dy
            }

            2 -> {
                transformState.currentRect.right += dx; transformState.currentRect.top += dy
            }

            3 -> {
                transformState.currentRect.left += dx
            }

            4 -> {
                transformState.currentRect.right += dx
            }

            5 -> {
                transformState.currentRect.left += dx; transformState.currentRect.bottom += dy
            }

            6 -> {
                transformState.currentRect.bottom += dy
            }

            // Keeps the aspect ratio. For example, starting at 0.4 by 0.2 (aspect 2) with dx = dy
            // = 0.1, uniformDelta is 0.1, so the right edge moves 0.1 and the bottom edge 0.05,
            // giving 0.5 by 0.25.
            7 -> {
                val aspect = initialBounds.width() / initialBounds.height()
                val uniformDelta = (dx + dy) / 2f 
                transformState.currentRect.right += uniformDelta
                transformState.currentRect.bottom += uniformDelta / aspect
            }

            8 -> {
                // Use raw unrotated deltas for movement
                val actualDx = (touchPoint.x - startPoint.x) / smallestSize
                val actualDy = (touchPoint.y - startPoint.y) / smallestSize
                transformState.currentRect.offset(actualDx, actualDy)
            }

            else -> {
                // Angles are taken about the box center in pixels, the same frame as startPoint
                // and touchPoint. The change in angle since the gesture began is added to
                // startRotation.
                val cx = transformState.currentRect.centerX() * smallestSize
                val cy = transformState.currentRect.centerY() * smallestSize
                val startAngle = AppUtils.angleAt(startPoint, cx, cy)
                val currentAngle = AppUtils.angleAt(touchPoint, cx, cy)
                transformState.rotation = startRotation + (currentAngle - startAngle)
            }
        }
        if (handleIndex < 8) {
            if (shouldAdjust) {
                val xDelta = (transformState.currentRect.width() - initialBounds.width()) / 2f
                val yDelta = (transformState.currentRect.height() - initialBounds.height()) / 2f
                transformState.currentRect.set(
                    initialBounds.left - xDelta,
                    initialBounds.top - yDelta,
                    initialBounds.right + xDelta,
                    initialBounds.bottom + yDelta
                )
            }
            // Moving one edge in the unrotated frame moves the center. Turning the new center
            // about the old one by the box rotation keeps the opposite edge fixed on screen.
            tempPoint.set(transformState.currentRect.centerX(), transformState.currentRect.centerY())
            AppUtils.rotatePoint(tempPoint, initialBounds.centerX(), initialBounds.centerY(), transformState.rotation)
            transformState.currentRect.offsetTo(
                tempPoint.x - transformState.currentRect.width() / 2,
                tempPoint.y - transformState.currentRect.height() / 2
            )
            // When a handle is dragged past the opposite edge, the sides are swapped so the width
            // and height stay non-negative.
            if (transformState.currentRect.left > transformState.currentRect.right) {
                val swap = transformState.currentRect.left
                transformState.currentRect.left = transformState.currentRect.right
                transformState.currentRect.right = swap
            }
            if (transformState.currentRect.top > transformState.currentRect.bottom) {
                val swap = transformState.currentRect.top
                transformState.currentRect.top = transformState.currentRect.bottom
                transformState.currentRect.bottom = swap
            }
        }
        // A manual transform stops a text shape from fitting to its parent.
        if (selectedPaths[0] is TextShape) (selectedPaths[0] as TextShape).fitToParent = false
        for (path in selectedPaths) {
            val shiftX = transformState.currentRect.left - transformState.initialRect.left
            val shiftY = transformState.currentRect.top - transformState.initialRect.top
            // Scale is measured against initialRect, the box the previews were made from. For
            // example, a width going from 0.4 to 0.8 gives scaleWidth 2; with scaleHeight 1, the
            // stroke width becomes 1.5 times the preview's.
            val scaleWidth = transformState.currentRect.width() / transformState.initialRect.width()
            val scaleHeight = transformState.currentRect.height() / transformState.initialRect.height()
            AppUtils.rectCenterInto(transformState.currentRect, tempPoint)
            val preview = path.preview!!
            // Every path is rebuilt from its unrotated preview, so repeated calls do not add up
            // error. The steps are: scale, shift to the new top-left corner, then rotate about the
            // new center.
            path.copyPointsFrom(preview)
            path.clockwise = preview.clockwise
            path.scalePoints(scaleWidth, scaleHeight, transformState.initialRect, false)
            path.translate(shiftX, shiftY, false)
            // Rotation is zeroed so that the rotate call does not add to an old value; the total
            // is then set as the preview's own rotation plus the box rotation.
            path.rotation = 0f
            path.rotate(transformState.rotation, tempPoint, false, false, false)
            path.rotation = preview.rotation + transformState.rotation
            path.updateRotatedCopy()
            path.relativeStrokeWidth = ((scaleWidth + scaleHeight) / 2f) * preview.relativeStrokeWidth
            path.applyPath(path.path, true, path.clockwise)
        }
    }

    /**
     * Takes each child out of the top-level layers and points it back at parent.
     */
    fun detachChildren(parent: VectorPath) {
        for (bezier in parent.children) {
            activity.layers.remove(bezier)
            bezier.parent = parent
        }
    }

    /**
     * Children not in pathsToRemove go back into layers just before the parent, each taking the
     * parent's style. Since every insert uses the same index, they end up in reverse order.
     */
    fun restoreChildren(
        pathsToRemove: MutableList<VectorPath>,
        parent: VectorPath
    ) {
        val index = activity.layers.indexOf(parent)
        for (child in parent.children) {
            var found = false
            for (s in pathsToRemove) {
                if (s == child) {
                    found = true
                    break
                }
            }
            if (!found) {
                child.parent = null
                copyStyle(parent, child)
                activity.layers.add(index, child)
            }
        }
    }

    /**
     * Children are added before their parent. Linked paths are appended only for the entries
     * present before appending starts, because the index range is fixed first. The first path's
     * groupRotation carries the rotation stored by setSelectedRotation.
     */
    fun selectGroup(group: Int, transform: Boolean = true) {
        selectedPaths.clear()
        for (b in activity.layers) {
            // For each layer, its matching children come before it.
            for (child in b.children) if (child.groupId == group) {
                selectedPaths.add(child)
            }
            if (b.groupId == group) {
                selectedPaths.add(b)
            }
        }
        for (i in selectedPaths.indices) {
            val linked = selectedPaths[i].linkedPath
            if (linked != null) {
                selectedPaths.add(linked)
            }
        }
        if (transform) {
            isGroupable = true
            // applyChanges reads the first entry, so the group must match at least one path when
            // transform is true.
            applyChanges(true, selectedPaths[0].groupRotation)
        }
    }

    /**
     * Paths with groupId -1 do not get the rotation stored in groupRotation.
     */
    fun beginResize(paths: MutableList<VectorPath>, iniResizeRectF: RectF, currResizeRectF: RectF, rotation: Float) {
        // The selection and both rects are set directly, with no call to applyChanges, so no
        // previews are made here. The startTransform below reads each path's preview, such as the
        // ones resizePaths builds.
        selectedPaths.clear()
        isTransforming = true
        selectedPaths.addAll(paths)
        transformState.initialRect.set(iniResizeRectF)
        transformState.currentRect.set(currResizeRectF)
        transformState.rotation = rotation
        if (paths[0].groupId != -1) setSelectedRotation(rotation)
        startTransform()
    }

    fun enterPreviewMode() {
        rectSelecting = true
        if (isTransforming) applyChanges(!isTransforming)
        for (path in activity.layers) {
            path.setHidden(true)
            for (child in path.children) child.setHidden(true)
        }
        // Sets a zero-size rect at (-8, -8), off the canvas.
        transformState.initialRect.set(-8f, -8f, -8f, -8f)
        val rv = renderView
        if (rv.renderViewEvents != null) {
            renderView.renderViewEvents!!.onChanged()
        }
        renderView.invalidate()
    }

    fun refreshFlatPaths() {
        // Each layer is followed by its children, with no deeper nesting.
        drawOrder.clear()
        for (b in activity.layers) {
            drawOrder.add(b)
            for (child in b.children) drawOrder.add(child)
        }
    }

    /**
     * groupRotation holds the group's rotation, which selectGroup reads back.
     */
    fun setSelectedRotation(rotation: Float) {
        for (b in selectedPaths) {
            b.groupRotation = rotation
        }
    }
}

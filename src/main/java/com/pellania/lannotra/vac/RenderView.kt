/*
 * Displays the editable image and its vector paths, and turns the gestures reported by
 * GestureHandler into edits. Those edits are panning, flinging, pinch zoom, tap-to-zoom animation,
 * dragging path points, transform handles, gradient helper points, the cutter picker and rectangle
 * selection; brush gestures go to MaskTouchHandler instead. mainActivity.canvasRect is the
 * on-screen rect of the image that all of this shares, and every change to it resets
 * pathTransformer.scale to canvasRect.width / baseRect.width. A touch runs onDown (chooses a
 * target via selectedPoint, handleIndex, selectedHelperPoint or onControlPoint), then onDragStart,
 * onDrag (mutates), onDragEnd (records undo tasks through mainActivity.addTask) and onRelease
 * (clears state). Drawing runs in onDraw under MainActivity.saveLock and advances any running
 * animation first, while onMenuAction does undo and redo by moving tasks between runningTasks and
 * deferredTasks.
 */
package com.pellania.lannotra.vac

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.SurfaceView
import android.view.View
import android.widget.OverScroller
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment
import app.util.AppUtils
import app.media.MaskTouchHandler
import app.edit.undo.AddMyPathTask
import app.edit.undo.AddPointTask
import app.edit.undo.SetPathSelectedCommand
import app.edit.undo.MovePathsCommand
import app.edit.undo.MovePointCommand
import app.edit.undo.PathAction
import app.edit.undo.PathInsertTask
import app.edit.undo.PathRemoveTask
import app.edit.undo.RemovePathsCommand
import app.edit.undo.RemovePointsTask
import app.edit.undo.ResizePathsCommand
import app.edit.undo.ResizeTask
import app.edit.undo.RotatePathsCommand
import app.edit.undo.SelectPathsCommand
import app.bezier.SmoothCurvePath
import app.bezier.TextShape
import app.bezier.VectorPath
import app.cutter.view.GestureHandler
import app.cutter.view.PathTransformer
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.sin

class RenderView : SurfaceView, GestureHandler.GestureListener {

    lateinit var mainActivity: MainActivity
    lateinit var pathTransformer: PathTransformer
    private lateinit var maskTouchHandler: MaskTouchHandler
    // focus point in unscaled canvas units, kept while pinch-scaling
    var touchOffsetX = 0f
    var touchOffsetY = 0f
    /**
     * Set true in onDragStart and false in onDown; onRelease clears the point and handle targets
     * only when this stayed false, meaning the touch never became a drag.
     */
    var isDragging = false
    /**
     * Drag distance in screen pixels summed since onDown reset it; onDrag adds to it on every
     * branch, including its early returns.
     */
    var totalDragX = 0f
    var totalDragY = 0f
    /**
     * True once onDown has picked a path point, transform handle or helper point; onScaleBegin and
     * onRelease reset it.
     */
    var actionDone = false
    /**
     * Point count of the active box at the last commit; commitPendingPoints records every point
     * beyond this mark as one undo task, and callers move the mark afterwards.
     */
    var pathSizeMark = 0
    /**
     * Counts points added by a picker drag in non-smooth mode; once it exceeds 10, the pending
     * points are committed and it restarts at 0.
     */
    var moveCounter = 0
    lateinit var scroller: OverScroller
    /**
     * Set by the constructor when canvasRect is still empty because the view has no size yet;
     * onLayout then centers the canvas once and clears it.
     */
    var needsCentering = false
    /**
     * Called once when stepAnimation reaches the end; animateTo replaces it on every new
     * animation.
     */
    var onAnimationFinished: (() -> Unit)? = null
    /**
     * Invoked after every change to pathTransformer.scale made by zooming, centering or animation
     * frames.
     */
    var onScaleFactorUpdated: (() -> Unit)? = null
    /**
     * Counts points added since the last trim; trimRecentPoints acts only when this reaches 4 and
     * then resets it to 0.
     */
    var pointStep = 1
    /**
     * System.nanoTime of the previous animation frame; onDraw measures each frame's delta from it
     * and then replaces it.
     */
    var animStartNanos = 0L
    var animating = false
    /**
     * Stroke width for the transform frame's corner dots, read from R.dimen.control_point_size in
     * the constructor.
     */
    var controlPointSize = 12f
    /**
     * 20 dp in pixels; panning and flinging keep at least this much of the image inside the view
     * on each side.
     */
    private var scrollMargin = 0
    /**
     * Start and end of the current canvasRect animation as left, top and width; the height is
     * always derived from baseRect's aspect, so the image never distorts.
     */
    var animStartX = 0f
    var animStartY = 0f
    var animEndX = 0f
    var animEndY = 0f
    var animStartWidth = 0f
    var animEndWidth = 0f
    /**
     * Seconds since the animation started, compared with animDuration in seconds.
     */
    var animElapsed = 0f
    var animDuration = 0.25f
    /**
     * Closures queued by runWhenLaidOut before the first layout; onLayout runs them once in order
     * and then empties the list.
     */
    private var pendingTasks: MutableList<() -> Unit> = ArrayList()

    /**
     * Shared by several drawing routines, each of which sets the style, color and stroke it needs,
     * because whatever the previous routine left behind carries over.
     */
    val paint = Paint()
    /**
     * Filled in the constructor from a sample string so textHeight holds its pixel height.
     */
    val textBounds: Rect = Rect()
    /**
     * Unscaled image rect. Width is always 100 and height is 100 divided by the aspect ratio.
     * pathTransformer.scale is canvasRect.width / 100.
     */
    val baseRect = RectF(0F, 0F, 100F, 100F)
    /**
     * Scratch point reused by helper-point drags, holding the touch in units of the shorter side
     * of canvasRect.
     */
    val normalizedPoint = PointF()
    var pointBuffer = FloatArray(8)
    /**
     * Replaced in the constructor by the R.dimen.dp6 size in pixels.
     */
    var minTouchSize = 6
    var textHeight = 12
    /**
     * Minimum screen distance, in pixels, between the last recorded point and the touch before a
     * picker drag or delayed press adds another point.
     */
    val touchSlop: Int = MainActivity.dp4Size
    /**
     * Screen position of the active box's last point, set by setLayerDragAnchor; (-1024, -1024)
     * marks a box without points and places the anchor far outside the view.
     */
    val anchorPoint = PointF(-1024F, -1024F)
    /**
     * Sixteen floats holding four line segments as x1, y1, x2, y2, built from the transform
     * corners in drawPaths.
     */
    val lineBuffer = FloatArray(16)
    /**
     * Copy of mainActivity.fittedRect taken when onDown hits the picker; onDrag uses it to convert
     * new points into image pixels.
     */
    var fittedRect = RectF()
    /**
     * False until the first onLayout; runWhenLaidOut queues work until it becomes true.
     */
    var laidOut = false
    /**
     * True when the dragged point is the first or last point of the selected box; endpoint
     * highlighting during a point drag then only considers paths with the same groupId and flags.
     */
    var selectSameGroup = false
    /**
     * True when onDown's hit test found the cutter picker's body, move handle or rotate handle,
     * which routes later drag events to the picker.
     */
    private var onControlPoint = false
    @JvmField
    var renderViewEvents: RenderViewEvents? = null

    /**
     * Needs a MainActivity context; the handler and transformer are created before GestureHandler
     * so that callbacks arriving through this class find them ready.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        // Throws ClassCastException unless the view is inflated inside MainActivity.
        val activity = context as MainActivity
        mainActivity = activity
        maskTouchHandler = MaskTouchHandler(activity, this)
        pathTransformer = PathTransformer(activity, this)

        // The tiled bitmap is built here only when no preview exists yet; updateAspectRatio below
        // builds it again for the current aspect.
        if (activity.previewBitmap == null) {
            activity.createTiledBitmap(baseRect)
        }

        // The created handler is not stored here; gestures reach this view only through the
        // GestureListener methods it calls.
        GestureHandler(getContext(), this, this)
        this.laidOut = false
        paint.isFilterBitmap = true

        //SCROLL INIT
        scroller = OverScroller(activity)
        scrollMargin = AppUtils.dpToPx(20, activity)
        minTouchSize = resources.getDimensionPixelSize(R.dimen.dp6)
        controlPointSize = getContext().resources.getDimensionPixelSize(R.dimen.control_point_size).toFloat()

        //TEXT TOOL SETUP
        paint.textSize = MainActivity.dp4Size * 3f
        paint.strokeWidth = MainActivity.dp4Size / 3f
        paint.style = Paint.Style.FILL
        // Measures the first six characters of the sample so textHeight matches the paint's text
        // size set just above.
        paint.getTextBounds("r=0.0º", 0, 6, textBounds)
        textHeight = textBounds.height()

        //VIEW SETUP
        updateAspectRatio(VectorPath.canvasWidth, VectorPath.canvasHeight)
        // Before layout width and height are 0, so centerCanvas inside updateAspectRatio gives
        // RectF(0, 0, 0, 0); that rect is empty, so centering waits for onLayout.
        if (activity.canvasRect.isEmpty) {
            needsCentering = true
        } else {
            activity.updateImageRect()
        }
    }

    companion object {

        /**
         * Ends rectangle selection and sets hidden to false on every layer and child, the flag
         * that collectSelection and the rectangle selection read. Flat paths are rebuilt only when
         * exitMode is true, and listeners are notified in both cases.
         */
        fun clearSelection(view: RenderView, exitMode: Boolean = true) {
            view.pathTransformer.rectSelecting = false
            val main = view.mainActivity
            for (p in main.layers) {
                p.setHidden(false)
                for (c in p.children) {
                    c.setHidden(false)
                }
            }
            if (exitMode) {
                view.pathTransformer.refreshFlatPaths()
            }
            view.renderViewEvents?.onChanged()
            view.invalidate()
        }

    }

    /**
     * Fits the image into half the view width while keeping baseRect's aspect, and falls back to
     * the full view height when that is too tall. Example: view 1000x600 with aspect 2 gives
     * 500x250 at (250, 175), while view 1000x200 gives a height of 200, a width of 400 and left
     * 300.
     */
    private val centeredDstRectF: RectF
        get() {
            val aspect = baseRect.width() / baseRect.height()
            var fitWidth = width / 2.0f
            var fitHeight = fitWidth / aspect
            if (fitHeight > height) {
                fitHeight = height.toFloat()
                fitWidth = fitHeight * aspect
            }
            val left = (width - fitWidth) / 2.0f
            val top = (height - fitHeight) / 2.0f
            return RectF(left, top, fitWidth + left, fitHeight + top)
        }

    /**
     * Sibling list of the selected box when it has a parent, otherwise the top-level layers; point
     * drags compare endpoints only against these paths.
     */
    private val realPaths: List<VectorPath>
        get() {
            val selected = mainActivity.selectedBox
            if (selected != null && selected.hasParent()) {
                return mainActivity.selectedBox!!.parent!!.children
            }
            return mainActivity.layers
        }

    /**
     * Width stays 100 and only the height changes; for example, 1920 by 1080 gives 100 / 1.777 =
     * 56.25. The bitmap is rebuilt before centering because centerCanvas reads the new baseRect
     * aspect.
     */
    fun updateAspectRatio(aspectX: Float, aspectY: Float) {
        baseRect.set(0f, 0f, 100f, 100f / (aspectX / aspectY))
        mainActivity.createTiledBitmap(baseRect)
        centerCanvas()
        mainActivity.updateImageRect()
        invalidate()
    }

    /**
     * Keeps rectOffset equal to touchPoint after each move, in the coordinate space of whichever
     * target onDown set them for.
     */
    fun moveTouchPoint(dx: Float, dy: Float) {
        pathTransformer.touchPoint.offset(dx, dy)
        pathTransformer.rectOffset.set(pathTransformer.touchPoint)
    }

    /**
     * Converts the active box's last point from units of the shorter canvasRect side into screen
     * pixels by adding canvasRect's left and top. Throws when there is no active box.
     */
    fun setLayerDragAnchor() {
        val box = mainActivity.activeBox!!
        if (box.points.size > 0) {
            val points = mainActivity.activeBox!!.points
            val last = points[points.lastIndex]
            val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
            val rect = mainActivity.canvasRect
            anchorPoint.set(last.x * side + rect.left, last.y * side + rect.top)
        } else {
            anchorPoint.set(-1024f, -1024f)
        }
    }

    /**
     * Advances the canvasRect animation by deltaTime seconds and keeps pathTransformer.scale in
     * step with the new width.
     */
    fun stepAnimation(deltaTime: Float) {
        animElapsed += deltaTime
        var progress = animElapsed / animDuration
        // Clamping makes the final frame land exactly on the end rect and end the animation.
        if (progress >= 1) {
            progress = 1f
            animating = false
        }
        // smoothstep easing
        val eased = (3 - 2 * progress) * (progress * progress)
        // Eased progress: 0.25 gives (3 - 0.5) * 0.0625 = 0.15625, 0.5 gives 0.5, and 1 gives 1,
        // so motion starts and stops slowly.
        val left = (animEndX - animStartX) * eased + animStartX
        val top = (animEndY - animStartY) * eased + animStartY
        val rectWidth = (animEndWidth - animStartWidth) * eased + animStartWidth
        // Height is derived from the width and baseRect's aspect rather than interpolated on its
        // own.
        val rectHeight = baseRect.height() / baseRect.width() * rectWidth
        mainActivity.canvasRect.set(left, top, rectWidth + left, rectHeight + top)
        pathTransformer.scale = mainActivity.canvasRect.width() / baseRect.width()
        onScaleFactorUpdated?.invoke()
        // Only on the final frame: the scale factor is refreshed unless the scale is locked, and
        // then the finish callback runs.
        if (!animating) {
            if (!mainActivity.scaleLocked) {
                updateScaleFactor()
            }
            onAnimationFinished?.invoke()
        }
    }

    /**
     * pointOffset is 1.5 × touchMargin divided by the mean of canvasRect's width and height, so
     * handles keep a constant screen size at any zoom. Example: margin 40 and a rect of 800x600
     * give 60 / 700 ≈ 0.086.
     */
    fun updateHandleScale() {
        val size = MainActivity.touchMargin * 1.5f
        val rectWidth = mainActivity.canvasRect.width()
        VectorPath.pointOffset = size / ((mainActivity.canvasRect.height() + rectWidth) / 2.0f)
    }

    /**
     * Rebuilds selectedPaths from every layer and child whose hidden is false.
     */
    fun collectSelection() {
        val transformer = pathTransformer
        transformer.selectedPaths.clear()
        // Each layer is added before its children, so selectedPaths follows layer order.
        for (p in transformer.activity.layers) {
            if (!p.hidden) {
                transformer.selectedPaths.add(p)
            }
            for (c in p.children) {
                if (!c.hidden) {
                    transformer.selectedPaths.add(c)
                }
            }
        }
    }

    /**
     * Starts an animation from the current canvasRect to the target's left, top and width; onDraw
     * advances it frame by frame. The timer starts now, so the first frame's delta is measured
     * from this call.
     */
    fun animateTo(endDstRectF: RectF, duration: Float, onFinished: (() -> Unit)?) {
        val rect = mainActivity.canvasRect
        animStartX = rect.left
        animStartY = rect.top
        animStartWidth = rect.width()
        animEndX = endDstRectF.left
        animEndY = endDstRectF.top
        animEndWidth = endDstRectF.width()
        animElapsed = 0f
        animDuration = duration
        animating = true
        animStartNanos = System.nanoTime()
        onAnimationFinished = onFinished
        invalidate()
    }

    /**
     * currentScale is frozen here, and onScale multiplies it by the gesture's factor, so that
     * factor is treated as relative to the start of the pinch.
     */
    override fun onScaleBegin(focusX: Float, focusY: Float, scaleFactor: Float) {
        pathTransformer.currentScale = pathTransformer.scale
        // The cast fails with ClassCastException unless the active editor is a MainFragment.
        mainActivity.activeEditor as MainFragment
        stopAnimations()
        onControlPoint = false
        pathTransformer.selectedPoint = -1
        pathTransformer.handleIndex = -1
        actionDone = false
        val rect = mainActivity.canvasRect
        // Example: focus x 300, canvas left 100 and scale 4 give 50 units, the image spot that
        // onScale keeps under the fingers.
        touchOffsetX = (focusX - rect.left) / pathTransformer.scale
        touchOffsetY = (focusY - rect.top) / pathTransformer.scale
        maskTouchHandler.needsRedraw = false
        // Setting dirtyFlag keeps onDrag away from maskTouchHandler for the rest of this gesture.
        // onDown clears it again.
        MainActivity.dirtyFlag = true
    }

    override fun onScaleEnd(focusX: Float, focusY: Float, scaleFactor: Float) {}

    /**
     * Picks the target of a new touch. The cutter picker is tested first; if it is missed, exactly
     * one of gradient helper points, transform corners or the selected path's points is tested,
     * depending on mode. The chosen target then seeds the shared touch points used by onDrag.
     */
    override fun onDown(x: Float, y: Float) {
        MainActivity.dirtyFlag = false
        // In brush mode this only decides whether the brush circle is drawn and refreshes the mask
        // blur; no selection state is touched.
        if (mainActivity.isBrushActive()) {
            val handler = maskTouchHandler
            val activity = handler.activity
            handler.needsRedraw = activity.showStrokeCircle && activity.isBrushActive()
            handler.activity.cloneMask?.updateBlur(handler.scale, MainActivity.brushBlur)
            return
        }
        totalDragX = 0f
        totalDragY = 0f
        pathTransformer.selectedPoint = -1
        pathTransformer.handleIndex = -1
        pathTransformer.selectedHelperPoint = -1
        isDragging = false
        val picker = mainActivity.cutterState
        var touchedPicker = false
        if (picker != null && picker.ready) {
            val pivotX = picker.cropRect.left + picker.offsetX
            val pivotY = picker.cropRect.top + picker.offsetY
            picker.touch.set(x.toInt(), y.toInt())
            // bring the touch into the picker's unrotated frame
            val touch = picker.touch
            val rotation = -picker.rotation
            val offsetX = (touch.x - pivotX).toDouble()
            val offsetY = (touch.y - pivotY).toDouble()
            // Rotates the touch about the pivot by picker.rotation. This is the same angle drawPaths
            // applies with canvas.rotate, so the handle tests below compare against the undrawn
            // layout.
            val theta = atan2(offsetY, offsetX).toFloat() - rotation
            val radius = hypot(offsetX, offsetY).toFloat()
            // Example: a touch 10 px right of the pivot with picker.rotation π/2 gets theta = 0 +
            // π/2 and moves to 10 px below the pivot, because the radius is kept.
            touch.x = (pivotX + cos(theta.toDouble()).toFloat() * radius).toInt()
            touch.y = (pivotY + sin(theta.toDouble()).toFloat() * radius).toInt()
            // Body center sits at the ratioX and ratioY fractions across cropRect.
            val centerX = picker.cropRect.width() * picker.ratioX + picker.cropRect.left
            val centerY = picker.cropRect.height() * picker.ratioY + picker.cropRect.top
            // Each hit area is a square of side handleSize centered on its point.
            picker.bodyTouched = abs(centerX - picker.touch.x) < picker.handleSize / 2f &&
                    abs(centerY - picker.touch.y) < picker.handleSize / 2f
            // Handles are recomputed from the current cropRect before the anchor and rotate
            // handles are tested.
            picker.updateHandles()
            picker.moveTouched = abs(picker.anchorX - picker.touch.x) < picker.handleSize / 2f &&
                    abs(picker.anchorY - picker.touch.y) < picker.handleSize / 2f
            picker.rotateTouched = abs(picker.handleX - picker.touch.x) < picker.handleSize / 2f &&
                    abs(picker.handleY - picker.touch.y) < picker.handleSize / 2f
            // When a handle and the body overlap, the handle wins.
            if (picker.moveTouched || picker.rotateTouched) {
                picker.bodyTouched = false
            }
            touchedPicker = picker.bodyTouched || picker.moveTouched || picker.rotateTouched
        }
        onControlPoint = touchedPicker
        if (!onControlPoint) {
            val transformer = pathTransformer
            if (transformer.expandedPreviewMode) {
                val layer = mainActivity.activeLayer
                val helper = mainActivity.getActiveGradient()
                val touch = PointF(x, y)
                val points = helper.getPoints(mainActivity.canvasRect, layer.computeChildBox(), layer.rotation)
                // inner points first, then the end point, then the start point
                var index = points.size / 2 - 1
                var hitInner = false
                // Points are x, y pairs. With 4 pairs, index starts at 3 and the loop tests pairs
                // 1 and 2; an end hit leaves index at 3, a start hit gives 0, and a miss gives -1.
                for (i in 1 until index) {
                    val tolerance = MainActivity.touchMargin
                    if (abs(touch.x - points[i * 2]) < tolerance && abs(touch.y - points[i * 2 + 1]) < tolerance) {
                        index = i
                        hitInner = true
                        break
                    }
                }
                if (!hitInner) {
                    val tolerance = MainActivity.touchMargin
                    val endHit = abs(touch.x - points[points.size - 2]) < tolerance &&
                            abs(touch.y - points[points.size - 1]) < tolerance
                    if (!endHit) {
                        index = if (abs(touch.x - points[0]) < tolerance && abs(touch.y - points[1]) < tolerance) 0 else -1
                    }
                }
                transformer.selectedHelperPoint = index
            } else if (transformer.isTransforming) {
                // Corners are x, y pairs, and the first pair within touchMargin wins, except that
                // the pair at index 16 (the one drawn with the move icon) overrides an earlier
                // hit.
                val points = transformer.getCorners()
                var index = -1
                for (i in points.indices step 2) {
                    val tolerance = MainActivity.touchMargin
                    if (abs(points[i] - x) < tolerance && abs(points[i + 1] - y) < tolerance && (index == -1 || i == 16)) {
                        index = i / 2
                    }
                }
                transformer.handleIndex = index
            } else {
                // Touch in canvas-local pixels, the space path points use once they are multiplied
                // by the shorter side.
                val activity = transformer.activity
                val localX = x - activity.canvasRect.left
                val localY = y - activity.canvasRect.top
                val path = activity.selectedBox
                // -2 drags the whole path, -3 rotates it
                var index = -2
                if (path != null) {
                    val dstRect = transformer.activity.canvasRect
                    // A touch on the center of the bounds keeps -2 (drag the whole path). An
                    // anchored SmoothCurvePath gets -1, so none of its points can be picked.
                    if (!path.anchored || path !is SmoothCurvePath) {
                        // Path coordinates are scaled by the shorter side of canvasRect: with
                        // 800x600, the point (0.5, 0.5) sits at local (300, 300).
                        val side = min(dstRect.width(), dstRect.height())
                        val anchorX = path.bounds.centerX() * side
                        val anchorY = path.bounds.centerY() * side
                        val tolerance = MainActivity.touchMargin
                        if (!(abs(localX - anchorX) < tolerance) || !(abs(localY - anchorY) < tolerance)) {
                            index = -1
                            for (i in 0 until path.pointCount) {
                                val point = path.pointAt(i)
                                if (abs(localX - point.x * side) < MainActivity.touchMargin &&
                                    abs(localY - point.y * side) < MainActivity.touchMargin
                                ) {
                                    index = i
                                    break
                                }
                            }
                            // The rotate handle is tested only when no point was hit and handles
                            // are shown.
                            if (index == -1 && VectorPath.showHandles) {
                                path.fillTopRight(path.scratchPoint)
                                val handle = path.scratchPoint
                                if (abs(localX - handle.x * side) < MainActivity.touchMargin &&
                                    abs(localY - handle.y * side) < MainActivity.touchMargin
                                ) {
                                    index = -3
                                }
                            }
                        }
                    } else {
                        index = -1
                    }
                } else {
                    index = -1
                }
                transformer.selectedPoint = index
            }
        }
        // Any chosen point starts rectOffset, touchPoint and startPoint at that point in local
        // pixels; onDrag moves the first two and keeps startPoint for the rotation angle.
        if (pathTransformer.selectedPoint != -1) {
            val path = mainActivity.selectedBox!!
            val point = path.pointAt(pathTransformer.selectedPoint)
            val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
            val mapX = point.x * side
            val mapY = point.y * side
            pathTransformer.rectOffset.set(mapX, mapY)
            pathTransformer.touchPoint.set(mapX, mapY)
            pathTransformer.startPoint.set(mapX, mapY)
            // Starting a rotation hides the box, stores its scaled bounds as the initial and
            // current transform rect, turns off handles and takes preview copies, which onDrag
            // uses to reset points before each rotate.
            if (pathTransformer.selectedPoint == -3) {
                mainActivity.selectedBox!!.setHidden(true)
                VectorPath.toScaledRectWithDefaults(mainActivity.selectedBox!!, mainActivity.canvasRect, pathTransformer.transformState.initialRect, true, false, 8, null)
                pathTransformer.transformState.currentRect.set(pathTransformer.transformState.initialRect)
                setHighlightEnabled(false)
                mainActivity.selectedBox!!.createPreview(true)
                for (c in mainActivity.selectedBox!!.children) {
                    c.createPreview(true)
                }
            }
            VectorPath.dimmed = true
            actionDone = true
            syncMainActivity()
        } else if (pathTransformer.handleIndex != -1) {
            pathTransformer.saveInitialState()
            actionDone = true
            syncMainActivity()
        } else if (pathTransformer.selectedHelperPoint != -1) {
            val layer = mainActivity.activeLayer
            val helper = mainActivity.getActiveGradient()
            val points = helper.getPoints(mainActivity.canvasRect, layer.computeChildBox(), layer.rotation)
            val index = pathTransformer.selectedHelperPoint * 2
            val rect = mainActivity.canvasRect
            val pointX = points[index] - rect.left
            val pointY = points[index + 1] - rect.top
            pathTransformer.touchPoint.set(pointX, pointY)
            pathTransformer.rectOffset.set(pointX, pointY)
            pathTransformer.startPoint.set(pointX, pointY)
            actionDone = true
            syncMainActivity()
        } else if (onControlPoint) {
            fittedRect.set(mainActivity.fittedRect)
            val activePicker = mainActivity.cutterState!!
            val pivotX = activePicker.cropRect.left + activePicker.offsetX
            val pivotY = activePicker.cropRect.top + activePicker.offsetY
            pathTransformer.rectOffset.set(pivotX, pivotY)
            pathTransformer.touchPoint.set(pivotX, pivotY)
            pathTransformer.startPoint.set(pivotX, pivotY)
            setLayerDragAnchor()
            pathSizeMark = mainActivity.activeBox!!.pointCount
            moveCounter = 0
        }
        invalidate()
    }

    /**
     * Ends a drag: clears the drawMode highlighting of the selected box's siblings and records one
     * undo task for whatever target was dragged. The task is added with false as its second
     * argument, and the touch targets are reset afterwards.
     */
    override fun onDragEnd(x: Float, y: Float) {
        if (mainActivity.isBrushActive()) {
            maskTouchHandler.endStroke()
            return
        }
        val selected = mainActivity.selectedBox
        if (selected != null && selected.hasParent()) {
            for (path in mainActivity.selectedBox!!.parent!!.children) {
                if (path != mainActivity.selectedBox) {
                    path.drawMode = 0
                }
            }
        } else {
            for (p in mainActivity.layers) {
                if (p != mainActivity.selectedBox) {
                    p.drawMode = 0
                }
            }
        }
        val hasChanges: Boolean
        if (pathTransformer.handleIndex != -1) {
            // The list and rects are copied, so the command keeps this moment's values while the
            // transformer's objects change later.
            val paths = ArrayList(pathTransformer.selectedPaths)
            val initialRect = RectF(pathTransformer.transformState.initialRect)
            val modifiedRect = RectF(pathTransformer.initialBounds)
            val adjustedRect = RectF(pathTransformer.transformState.currentRect)
            mainActivity.addTask(
                ResizePathsCommand(mainActivity, paths, initialRect, modifiedRect, adjustedRect, pathTransformer.startRotation, pathTransformer.transformState.rotation),
                false
            )
            pathTransformer.setSelectedRotation(pathTransformer.transformState.rotation)
            pathTransformer.handleIndex = -1
            hasChanges = true
        } else {
            val selectedPoint = pathTransformer.selectedPoint
            if (selectedPoint == -1) {
                // Any picker drag except one on the move handle commits the points added since
                // pathSizeMark.
                hasChanges = if (onControlPoint && !mainActivity.cutterState!!.moveTouched) {
                    commitPendingPoints()
                    true
                } else {
                    false
                }
            } else {
                val box = mainActivity.selectedBox!!
                // A drag of the path's selectedIndex point, like -2, moved the whole path; the
                // command stores the displacement from origin, which onDragStart captured.
                if (selectedPoint == box.selectedIndex) {
                    val dx = mainActivity.selectedBox!!.pointAt(pathTransformer.selectedPoint).x - mainActivity.selectedBox!!.origin.x
                    val dy = mainActivity.selectedBox!!.pointAt(pathTransformer.selectedPoint).y - mainActivity.selectedBox!!.origin.y
                    mainActivity.addTask(MovePathsCommand(mainActivity.selectedBox!!, dx, dy), false)
                } else if (selectedPoint == -2) {
                    val dx = mainActivity.selectedBox!!.pointAt(-2).x - mainActivity.selectedBox!!.origin.x
                    val dy = mainActivity.selectedBox!!.pointAt(-2).y - mainActivity.selectedBox!!.origin.y
                    mainActivity.addTask(MovePathsCommand(mainActivity.selectedBox!!, dx, dy), false)
                } else if (selectedPoint == -3) {
                    val previousAnchor = AppUtils.rectCenter(mainActivity.selectedBox!!.bounds)
                    mainActivity.addTask(
                        RotatePathsCommand(mainActivity.selectedBox!!, mainActivity.selectedBox!!.rotation, previousAnchor, false),
                        false
                    )
                    mainActivity.selectedBox!!.rotation = 0f
                } else {
                    val task = MovePointCommand(mainActivity.selectedBox!!, pathTransformer.selectedPoint)
                    task.originalPoint.set(mainActivity.selectedBox!!.origin)
                    task.targetPoint.set(mainActivity.selectedBox!!.pointAt(pathTransformer.selectedPoint))
                    mainActivity.addTask(task, false)
                }
                hasChanges = true
            }
        }
        if (hasChanges) {
            mainActivity.markDirty()
        }
        // History listeners are told even when nothing was recorded.
        renderViewEvents?.onHistoryChanged()
        pathTransformer.selectedPoint = -1
        pathTransformer.selectedHelperPoint = -1
        val picker = mainActivity.cutterState
        picker?.bodyTouched = false
        picker?.moveTouched = false
        invalidate()
    }

    /**
     * Moves canvasRect along an active fling. The fling stops as soon as less than 64 px of the
     * image would remain visible on any side; for example, with width 1080, x = 1020 exceeds 1016
     * and ends it without moving the rect.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (scroller.computeScrollOffset()) {
            val x = scroller.currX.toFloat()
            val y = scroller.currY.toFloat()
            val right = mainActivity.canvasRect.width() + x
            val bottom = mainActivity.canvasRect.height() + y
            if (!(x > width - 64) && !(y > height - 64) && !(right < 64f) && !(bottom < 64f)) {
                mainActivity.canvasRect.offsetTo(x, y)
            } else {
                scroller.forceFinished(true)
            }
            mainActivity.updateImageRect()
            invalidate()
            // Requests another frame so computeScroll keeps running until the scroller finishes.
            postInvalidateOnAnimation()
        }
    }

    /**
     * Animates the canvas either to the centered fit or, when it is already centered and the tap
     * is inside, to a double-width zoom centered on the tapped spot.
     */
    override fun onTap(x: Float, y: Float) {
        stopAnimations()
        val aspect = baseRect.width() / baseRect.height()
        val contains = mainActivity.canvasRect.contains(x, y)
        var target = centeredDstRectF
        val current = mainActivity.canvasRect
        // zoom in around the touch when the image is centered, otherwise re-center it
        if (floor(current.left) == floor(target.left) &&
            floor(current.top) == floor(target.top) &&
            floor(current.right) == floor(target.right) &&
            floor(current.bottom) == floor(target.bottom) &&
            contains
        ) {
            // Example: width 1000 gives newWidth 2000 and factor 20; with rect left 250, scale 5
            // and tap x 500, pointX = 50 × 20 = 1000 and left = 500 - 1000 = -500, which puts the
            // tapped spot at the view center.
            val newWidth = (width * 2).toFloat()
            val newHeight = newWidth / aspect
            val factor = newWidth / baseRect.width()
            val rect = mainActivity.canvasRect
            val scale = pathTransformer.scale
            val pointX = (x - rect.left) / scale * factor
            val pointY = (y - rect.top) / scale * factor
            val clampedX = if (pointX < 0f) 0f else pointX
            val clampedY = if (pointY < 0f) 0f else pointY
            val left = width / 2 - clampedX
            val top = height / 2 - clampedY
            target = RectF(left, top, newWidth + left, newHeight + top)
        }
        animateTo(target, 0.25f, null)
    }

    /**
     * Applies one drag step to the target chosen in onDown: rectangle selection, a path point,
     * rotation, whole-path move, transform handle, picker, gradient helper point, or otherwise a
     * pan of the canvas. Each branch works in screen pixels converted as that target needs.
     */
    override fun onDrag(dx: Float, dy: Float) {
        // After a pinch, dirtyFlag stays set, so brush strokes stop until the next onDown.
        if (mainActivity.isBrushActive() && !MainActivity.dirtyFlag) {
            maskTouchHandler.onMove(dx, dy)
            return
        }
        val transformer = pathTransformer
        // The frame spans from the drag start to the current offset, and the swaps keep left ≤
        // right and top ≤ bottom whichever way the finger moved.
        if (transformer.rectSelecting) {
            val current = transformer.rectOffset
            current.x += dx
            current.y += dy
            var left = current.x
            var top = current.y
            var right = transformer.startX
            var bottom = transformer.startY
            if (!(left < right)) {
                val swap = left
                left = right
                right = swap
            }
            if (!(top < bottom)) {
                val swap = bottom
                bottom = top
                top = swap
            }
            transformer.transformState.initialRect.set(left, top, right, bottom)
            val frameRect = transformer.transformState.initialRect
            val dstRect = transformer.activity.canvasRect
            // initialBounds holds the same frame shifted into canvas-local pixels, the space
            // toScaledRectWithDefaults writes into.
            val relLeft = frameRect.left - dstRect.left
            val relTop = frameRect.top - dstRect.top
            val relative = transformer.initialBounds
            relative.left = relLeft
            relative.top = relTop
            relative.bottom = frameRect.height() + relTop
            transformer.initialBounds.right = transformer.transformState.initialRect.width() + relLeft
            for (p in transformer.activity.layers) {
                // Each path's scaled rect is written into currentRect before the intersect test
                // below.
                VectorPath.toScaledRectWithDefaults(p, transformer.activity.canvasRect, transformer.transformState.currentRect, false, false, 12, null)
                // RectF.intersect overwrites currentRect with the overlap. Paths inside the frame get
                // setHidden(false); collectSelection later gathers paths whose hidden is false.
                p.setHidden(!transformer.transformState.currentRect.intersect(transformer.initialBounds))
                for (c in p.children) {
                    VectorPath.toScaledRectWithDefaults(c, transformer.activity.canvasRect, transformer.transformState.currentRect, false, false, 12, null)
                    c.setHidden(!transformer.transformState.currentRect.intersect(transformer.initialBounds))
                }
            }
            transformer.renderView.invalidate()
        } else {
            var projection = 0f
            // -2, or a point equal to the box's selectedIndex, falls through to the whole-path
            // move below; -3 rotates; any other index moves a single point.
            if (transformer.selectedPoint != -1) {
                moveTouchPoint(dx, dy)
                if (pathTransformer.selectedPoint != -2) {
                    val pathIndex = mainActivity.selectedBox!!.selectedIndex
                    val point = pathTransformer.selectedPoint
                    if (pathIndex != point) {
                        if (point == -3) {
                            val rotator = pathTransformer
                            val activity = rotator.activity
                            val anchor = AppUtils.rectCenter(activity.selectedBox!!.bounds)
                            val side = min(activity.canvasRect.width(), activity.canvasRect.height())
                            val px = anchor.x * side
                            val py = anchor.y * side
                            val start = rotator.startPoint
                            // Angles use py - y so that counterclockwise on screen is positive.
                            // Example: anchor (100, 100), start (200, 100) gives 0, and touch
                            // (100, 0) gives π/2, so rotationToAdd is π/2.
                            val startAngle = atan2((py - start.y).toDouble(), (start.x - px).toDouble()).toFloat()
                            val touch = rotator.touchPoint
                            val rotationToAdd = atan2((py - touch.y).toDouble(), (touch.x - px).toDouble()).toFloat() - startAngle
                            // reset points from the owner copy before rotating
                            activity.selectedBox!!.copyPointsFrom(activity.selectedBox!!.preview!!)
                            // Children are restored by index from the preview's children, so both
                            // lists must line up one to one.
                            val size = activity.selectedBox!!.children.size
                            for (i in 0 until size) {
                                activity.selectedBox!!.children[i].copyPointsFrom(activity.selectedBox!!.preview!!.children[i])
                            }
                            // Rotating the restored copy by the total angle since the drag began
                            // keeps small rotations from compounding.
                            activity.selectedBox!!.rotate(rotationToAdd, anchor, false, true, false)
                            for (path in activity.selectedBox!!.children) {
                                path.rotate(rotationToAdd, anchor, false, true, false)
                                path.applyPath(path.path, true, path.clockwise)
                            }
                            totalDragX += dx
                            totalDragY += dy
                            invalidate()
                            // Returns after doing its own accumulation and invalidate, so the
                            // shared tail is skipped.
                            return
                        }
                        mainActivity.selectedBox!!.movePoint(pathTransformer.selectedPoint, pathTransformer.rectOffset, mainActivity.canvasRect, true)
                        val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
                        val first = mainActivity.selectedBox!!.pointAt(0)
                        val last = mainActivity.selectedBox!!.pointAt(mainActivity.selectedBox!!.pointCount - 1)
                        // Endpoints in canvas-local pixels; other paths touching either endpoint
                        // get drawMode 2, and other visible ones get drawMode 3.
                        val firstCoordinate = PointF(first.x * side, first.y * side)
                        val lastCoordinate = PointF(last.x * side, side * last.y)
                        if (!mainActivity.selectedBox!!.hidden) {
                            for (p in realPaths) {
                                if (selectSameGroup &&
                                    p != mainActivity.selectedBox &&
                                    p.groupId == mainActivity.selectedBox!!.groupId &&
                                    p.flags == mainActivity.selectedBox!!.flags
                                ) {
                                    if (VectorPath.hitEndpointWithDefaults(p, firstCoordinate, mainActivity.canvasRect, 0, 4, null) ||
                                        VectorPath.hitEndpointWithDefaults(p, lastCoordinate, mainActivity.canvasRect, 0, 4, null)
                                    ) {
                                        p.drawMode = 2
                                    } else if (!p.hidden) {
                                        p.drawMode = 3
                                    }
                                }
                            }
                        }
                        totalDragX += dx
                        totalDragY += dy
                        invalidate()
                        return
                    }
                }
                // the whole path follows the drag
                val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
                // Converts the pixel delta into path units: side 600 and dx 30 give 0.05.
                val normalizedDx = dx / side
                val normalizedDy = dy / side
                mainActivity.selectedBox!!.translate(normalizedDx, normalizedDy, true)
                for (c in mainActivity.selectedBox!!.children) {
                    c.translate(normalizedDx, normalizedDy, true)
                }
                val first = mainActivity.selectedBox!!.pointAt(0)
                val last = mainActivity.selectedBox!!.pointAt(mainActivity.selectedBox!!.pointCount - 1)
                val firstCoordinate = PointF(first.x * side, first.y * side)
                val lastCoordinate = PointF(last.x * side, side * last.y)
                val paths = realPaths
                if (!mainActivity.selectedBox!!.hidden) {
                    for (p in paths) {
                        if (p != mainActivity.selectedBox) {
                            if (VectorPath.hitEndpointWithDefaults(p, firstCoordinate, mainActivity.canvasRect, 0, 4, null) ||
                                VectorPath.hitEndpointWithDefaults(p, lastCoordinate, mainActivity.canvasRect, 0, 4, null)
                            ) {
                                p.drawMode = 2
                            } else if (!p.hidden) {
                                p.drawMode = 3
                            }
                        }
                    }
                }
            } else if (transformer.handleIndex != -1) {
                // applyTransform reads the moved touchPoint to resize or rotate the selection.
                moveTouchPoint(dx, dy)
                pathTransformer.applyTransform()
            } else if (onControlPoint) {
                val picker = mainActivity.cutterState!!
                // The move handle shifts only cropRect; the rotate handle sets rotation to its
                // start value plus the angle swept since onDragStart; the body shifts cropRect and
                // may add a point.
                if (picker.moveTouched) {
                    picker.cropRect.offset(dx, dy)
                } else if (picker.rotateTouched) {
                    picker.dragX += dx
                    picker.dragY += dy
                    val baseAngle = picker.angleTo(picker.dragX, picker.dragY) - picker.touchAngle
                    picker.rotation = picker.startRotation + baseAngle
                } else {
                    picker.cropRect.offset(dx, dy)
                    moveTouchPoint(dx, dy)
                    // A point is added only once the touch is more than touchSlop away from the
                    // last added point.
                    if (AppUtils.distance(pathTransformer.rectOffset, anchorPoint) > touchSlop) {
                        val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
                        val offset = pathTransformer.rectOffset
                        val rect = mainActivity.canvasRect
                        // Touch converted into path units relative to canvasRect.
                        val px = (offset.x - rect.left) / side
                        val py = (offset.y - rect.top) / side
                        val activeBox = mainActivity.activeBox!!
                        val changed: Boolean
                        if (activeBox.points.size > 0) {
                            val points = mainActivity.activeBox!!.points
                            val last = points[points.lastIndex]
                            val photo = mainActivity.baseImage
                            val imageHeight: Int
                            val imageWidth: Int
                            if (photo != null) {
                                imageHeight = photo.height
                                imageWidth = photo.width
                            } else {
                                imageHeight = VectorPath.canvasHeight.toInt()
                                imageWidth = VectorPath.canvasWidth.toInt()
                            }
                            // compare in image pixels so sub-pixel moves add no point
                            val scaleX = imageWidth.toFloat()
                            val scaleY = imageHeight.toFloat()
                            // Compares whole image pixels: width 1000 with px 0.3005 and last.x
                            // 0.3001 gives 300 - 300 = 0, so no point is added.
                            val diffX = ((px - fittedRect.left) * scaleX).toInt() - ((last.x - fittedRect.left) * scaleX).toInt()
                            val diffY = ((py - fittedRect.top) * scaleY).toInt() - ((last.y - fittedRect.top) * scaleY).toInt()
                            changed = hypot(diffX.toDouble(), diffY.toDouble()).toFloat() != 0f
                        } else {
                            changed = true
                        }
                        if (changed) {
                            mainActivity.activeBox!!.addPoint(PointF(px, py))
                            pointStep++
                            if (mainActivity.cutterState!!.smoothMode) {
                                trimRecentPoints()
                            } else {
                                if (moveCounter > 10) {
                                    commitPendingPoints()
                                    pathSizeMark = mainActivity.activeBox!!.pointCount
                                    moveCounter = 0
                                } else {
                                    moveCounter++
                                }
                            }
                            // The new point becomes the anchor for the next touchSlop test.
                            anchorPoint.set(pathTransformer.rectOffset)
                        }
                    }
                }
            } else if (transformer.selectedHelperPoint != -1) {
                // Moves a gradient helper point. Index 0 sets start, the last stop index sets end,
                // and any other index becomes a stop fraction along the start-end line. The touch
                // is first made relative to the layer's child box and turned back by the layer's
                // rotation.
                moveTouchPoint(dx, dy)
                val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
                val offset = pathTransformer.rectOffset
                normalizedPoint.set(offset.x / side, offset.y / side)
                val layer = mainActivity.activeLayer
                val bounds = layer.computeChildBox()
                val active = mainActivity.getActiveGradient()
                val working = pathTransformer.selectedHelperPoint
                val current = normalizedPoint
                val angle = layer.rotation
                val relative = PointF(current.x - bounds.left, current.y - bounds.top)
                val center = PointF(bounds.width() / 2.0f, bounds.height() / 2.0f)
                // Undoes the layer's rotation about the box center so start and end are stored in
                // the unrotated box.
                AppUtils.rotatePoint(relative, center.x, center.y, -angle)
                if (working == 0) {
                    active.start.set(relative.x / bounds.width(), relative.y / bounds.height())
                } else if (working == active.stops.size - 1) {
                    active.end.set(relative.x / bounds.width(), relative.y / bounds.height())
                } else {
                    // project the point onto the start-end line
                    val startX = bounds.width() * active.start.x
                    val startY = bounds.height() * active.start.y
                    val endX = bounds.width() * active.end.x
                    val endY = bounds.height() * active.end.y
                    val lineDy = (endY - startY).toDouble()
                    val lineDx = (endX - startX).toDouble()
                    val lineAngle = atan2(lineDy, lineDx).toFloat()
                    val length = hypot(lineDx, lineDy).toFloat()
                    val pointDx = (relative.x - startX).toDouble()
                    val pointDy = (relative.y - startY).toDouble()
                    val pointAngle = atan2(pointDy, pointDx).toFloat()
                    // Projection length over line length. Example: start (0, 0), end (100, 0),
                    // point (50, 30) gives 58.3 × (50 / 58.3) / 100 = 0.5; values above 1 become
                    // 1, and values below 0 keep the initial 0.
                    val fraction = hypot(pointDx, pointDy).toFloat() * cos((pointAngle - lineAngle).toDouble()).toFloat() / length
                    if (fraction > 1) {
                        projection = 1f
                    } else if (!(fraction < 0)) {
                        projection = fraction
                    }
                    active.stops[working] = projection
                }
                // Rebuilds the gradient shader so the next draw shows the moved point.
                active.updateShader()
            } else {
                val rect = mainActivity.canvasRect
                var newScrollX = rect.left + dx
                var newScrollY = rect.top + dy
                rect.offset(dx, dy)
                // Clamps the new left and top so at least scrollMargin of the image stays in view;
                // for example, with width 1080 and margin 55, left never exceeds 1025.
                if (newScrollX > width - scrollMargin) {
                    newScrollX = (width - scrollMargin).toFloat()
                } else if (newScrollX < -(mainActivity.canvasRect.width() - scrollMargin)) {
                    newScrollX = -(mainActivity.canvasRect.width() - scrollMargin)
                }
                if (newScrollY > height - scrollMargin) {
                    newScrollY = (height - scrollMargin).toFloat()
                } else if (newScrollY < -(mainActivity.canvasRect.height() - scrollMargin)) {
                    newScrollY = -(mainActivity.canvasRect.height() - scrollMargin)
                }
                mainActivity.canvasRect.offsetTo(newScrollX, newScrollY)
                mainActivity.updateImageRect()
            }
        }
        // Shared tail for every branch that did not return early.
        totalDragX += dx
        totalDragY += dy
        invalidate()
    }

    /**
     * Null whenever the active editor is not a MainFragment.
     */
    fun getParentFragment(): MainFragment? {
        val activeEditor = mainActivity.activeEditor
        return if (activeEditor is MainFragment) activeEditor else null
    }

    /**
     * Prepares the target picked in onDown for dragging. Drags that will produce an edit clear
     * deferredTasks, so a new edit drops the redo history; picker drags and pans do not.
     */
    override fun onDragStart(x: Float, y: Float) {
        if (mainActivity.isBrushActive()) {
            maskTouchHandler.startStroke(x, y)
            return
        }
        var recordsAction = true
        isDragging = true
        stopAnimations()
        mainActivity.activeEditor as MainFragment
        val transformer = pathTransformer
        if (transformer.rectSelecting) {
            transformer.enterPreviewMode()
            transformer.startX = x
            transformer.startY = y
            transformer.rectOffset.set(x, y)
        } else if (transformer.selectedPoint != -1) {
            val point = mainActivity.selectedBox!!.pointAt(pathTransformer.selectedPoint)
            val index = pathTransformer.selectedPoint
            // Only the first or last point enables same-group endpoint matching.
            selectSameGroup = index == 0 || index == mainActivity.selectedBox!!.pointCount - 1
            // origin holds the start position for the MovePathsCommand or MovePointCommand built
            // in onDragEnd.
            mainActivity.selectedBox!!.origin.set(point)
        } else if (transformer.handleIndex == -1) {
            if (onControlPoint) {
                val picker = mainActivity.cutterState!!
                picker.dragX = x
                picker.dragY = y
                // Rotation and touch angle at drag start; onDrag adds the swept angle to
                // startRotation.
                picker.startRotation = picker.rotation
                picker.touchAngle = picker.angleTo(x, y)
            }
            recordsAction = false
        }
        if (recordsAction) {
            mainActivity.clearTasks(mainActivity.deferredTasks)
        }
        renderViewEvents?.onHistoryChanged()
    }

    /**
     * Zooms about the focus point, which stays over the same image spot. Example: currentScale 5
     * and factor 2 give scale 10 and width 1000; focus 500 with touchOffsetX 40 gives left = 500 -
     * 400 = 100. Left and top are then clamped so that at least 20 dp of the image remains in
     * view.
     */
    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        val scale = scaleFactor * pathTransformer.currentScale
        val newWidth = baseRect.width() * scale
        val newHeight = baseRect.height() * scale
        var left = focusX - touchOffsetX * scale
        var top = focusY - touchOffsetY * scale
        val margin = AppUtils.dpToPx(20, mainActivity)
        val maxLeft = width - margin
        val minTop = -(newHeight.toInt() - margin)
        val maxTop = height - margin
        val minLeft = (-(newWidth.toInt() - margin)).toFloat()
        if (left < minLeft) {
            left = minLeft
        } else if (left > maxLeft) {
            left = maxLeft.toFloat()
        }
        if (top < minTop) {
            top = minTop.toFloat()
        } else if (top > maxTop) {
            top = maxTop.toFloat()
        }
        mainActivity.canvasRect.set(left, top, newWidth + left, newHeight + top)
        pathTransformer.scale = mainActivity.canvasRect.width() / baseRect.width()
        onScaleFactorUpdated?.invoke()
        updateHandleScale()
        invalidate()
        mainActivity.updateImageRect()
    }

    /**
     * Handles a press that produced no drag. Brush mode paints one dot. With a base image it
     * toggles the toolbar or adds one picker point. Otherwise it works through open UI to dismiss,
     * helper mode and the transform state, then selects the topmost path or group under the touch,
     * or toggles paths in rectangle selection.
     */
    override fun onPressDelayed(x: Float, y: Float) {
        if (mainActivity.isBrushActive()) {
            val handler = maskTouchHandler
            handler.startStroke(x, y)
            handler.onMove(0f, 0f)
            handler.endStroke()
            return
        }
        if (mainActivity.baseImage != null) {
            val toolbar: View = mainActivity.binding.rvToolbarVer
            if (toolbar.visibility == View.VISIBLE) {
                mainActivity.setVerToolbarVisible(false)
            } else if (mainActivity.activeBox is SmoothCurvePath) {
                val picker = mainActivity.cutterState!!
                if (!picker.moveTouched && onControlPoint) {
                    setLayerDragAnchor()
                    if (AppUtils.distance(pathTransformer.rectOffset, anchorPoint) > touchSlop) {
                        val side = min(mainActivity.canvasRect.width(), mainActivity.canvasRect.height())
                        val offset = pathTransformer.rectOffset
                        val rect = mainActivity.canvasRect
                        val px = (offset.x - rect.left) / side
                        val py = (offset.y - rect.top) / side
                        mainActivity.activeBox!!.addPoint(PointF(px, py))
                        if (mainActivity.cutterState!!.smoothMode) {
                            trimRecentPoints()
                        }
                        mainActivity.addTask(AddPointTask(mainActivity.activeBox!!))
                        invalidate()
                    }
                }
            }
            return
        }
        if (pathTransformer.expandedPreviewMode) {
            val index = pathTransformer.selectedHelperPoint
            if (index != -1) {
                renderViewEvents?.onIndexSelected(index)
                return
            }
        }
        val parentFragment = getParentFragment()
        if (parentFragment != null) {
            // Each dismissal consumes the press, so at most one UI element closes per tap.
            if (parentFragment.isToolPanelShown()) {
                parentFragment.refreshToolbar()
                return
            }
            if (parentFragment.closeDialogs()) {
                return
            }
            if (mainActivity.rvToolbarVer.visibility == View.VISIBLE) {
                parentFragment.showOptionsPanel(false)
                return
            }
            if (parentFragment.dismissPopup()) {
                return
            }
        }
        if (pathTransformer.expandedPreviewMode) {
            closeHelperMode()
            renderViewEvents?.onChanged()
            return
        }
        mainActivity.selectedBox?.selectedIndex = -1
        // Tapping away from a non-groupable transform applies it and stops there.
        if (pathTransformer.isTransforming && pathTransformer.handleIndex == -1 && !pathTransformer.isGroupable) {
            pathTransformer.applyChanges(false)
            invalidate()
            return
        }
        if (!pathTransformer.rectSelecting) {
            val previousSelection = ArrayList(pathTransformer.selectedPaths)
            val transformer = pathTransformer
            val side = min(transformer.activity.canvasRect.width(), transformer.activity.canvasRect.height())
            val rect = transformer.activity.canvasRect
            // Touch in path units, matching the bounds from getSelectionBounds.
            val touch = PointF((x - rect.left) / side, (y - rect.top) / side)
            // topmost group whose rotated bounds contain the touch
            var skippedGroup = -2
            var hitPath: VectorPath? = null
            for (path in transformer.drawOrder.asReversed()) {
                val group = path.groupId
                // A path in no group (-1) is tested alone, by its own bounds.
                if (group == -1) skippedGroup = -2
                // A group whose bounds missed the touch is skipped for its paths further down
                // drawOrder.
                if (group == skippedGroup) {
                    continue
                }
                // Fills selectedPaths with the group; for groupId -1 the list is narrowed to this
                // one path.
                transformer.selectGroup(group, false)
                if (group == -1) transformer.selectedPaths.retainAll(listOf(path))
                val bounds = transformer.getSelectionBounds(transformer.selectedPaths, path.groupRotation)
                // Turns the touch by -groupRotation about the bounds center so it can be tested
                // against unrotated bounds.
                AppUtils.rotatePointTo(touch, transformer.tempPoint, bounds.centerX(), bounds.centerY(), -path.groupRotation)
                val rotated = transformer.tempPoint
                if (!bounds.contains(rotated.x, rotated.y)) {
                    skippedGroup = group
                    continue
                }
                // The previously selected box loses its highlight mode before the new hit is used.
                transformer.activity.selectedBox?.drawMode = 0
                hitPath = path
                break
            }
            // Cleared so that only the hit path or group ends up selected.
            transformer.selectedPaths.clear()
            if (hitPath != null) {
                if (transformer.isGroupable) {
                    transformer.applyChanges(false, updateFlatPaths = false)
                }
                // A groupId other than -1 selects the whole group and moves it to the end of
                // drawOrder. Linked paths go to the front.
                if (hitPath.groupId != -1) {
                    transformer.finishEditing()
                    transformer.selectGroup(hitPath.groupId, true)
                    // All members are removed first and then appended, so the group keeps its
                    // relative order at the top of drawOrder.
                    for (path in transformer.selectedPaths) {
                        transformer.drawOrder.remove(path)
                    }
                    for (path in transformer.selectedPaths) {
                        transformer.drawOrder.add(path)
                    }
                    for (path in transformer.selectedPaths) {
                        val linked = path.linkedPath
                        if (linked != null) {
                            transformer.drawOrder.remove(linked)
                            transformer.drawOrder.add(0, path.linkedPath!!)
                        }
                    }
                } else {
                    transformer.activity.selectedBox = hitPath
                    // Re-adds the path at the end (the top) only if it was in drawOrder.
                    if (transformer.drawOrder.remove(hitPath)) {
                        transformer.drawOrder.add(transformer.activity.selectedBox!!)
                    }
                    transformer.renderView.renderViewEvents?.onChanged()
                }
            }
            val hit: Boolean
            if (hitPath != null) {
                invalidate()
                hit = true
            } else {
                hit = false
            }
            if (hit) {
                val fragment = getParentFragment()
                if (pathTransformer.selectedPaths.size > 0 && pathTransformer.selectedPaths[0] is TextShape) {
                    fragment?.showTextOptions(true)
                    fragment?.updateTextControls()
                } else {
                    fragment?.showTextOptions(false)
                }
            } else if (pathTransformer.isTransforming && pathTransformer.handleIndex == -1) {
                pathTransformer.selectedPaths.clear()
                pathTransformer.selectedPaths.addAll(previousSelection)
                getParentFragment()?.showSelectionMenu()
                pathTransformer.selectedPaths.clear()
            }
            previousSelection.clear()
        } else {
            // In rectangle selection, a tap toggles hidden on the single path under it. Two or
            // more hits change nothing, and no hit enters preview mode and collects the selection.
            // The selected box is never tested.
            val transformer = pathTransformer
            val rect = transformer.activity.canvasRect
            val localX = x - rect.left
            val localY = y - rect.top
            val bounds = RectF()
            val hits = ArrayList<VectorPath>()
            for (path in transformer.activity.layers) {
                if (path != transformer.activity.selectedBox) {
                    VectorPath.toScaledRectWithDefaults(path, transformer.activity.canvasRect, bounds, false, false, 12, null)
                    if (bounds.contains(localX, localY)) {
                        hits.add(path)
                    }
                }
                for (child in path.children) {
                    if (child != transformer.activity.selectedBox) {
                        VectorPath.toScaledRectWithDefaults(child, transformer.activity.canvasRect, bounds, false, false, 12, null)
                        if (bounds.contains(localX, localY)) {
                            hits.add(child)
                        }
                    }
                }
            }
            if (hits.size > 0) {
                if (hits.size == 1) {
                    hits[0].setHidden(!hits[0].hidden)
                }
            } else {
                pathTransformer.enterPreviewMode()
                collectSelection()
            }
            renderViewEvents?.onChanged()
        }
        pathTransformer.selectedHelperPoint = -1
    }

    /**
     * Ends any touch: brush mode only hides the circle; otherwise dimming and highlighting are
     * cleared, a rectangle selection is finalized, and a rotation's base angles are saved.
     */
    override fun onRelease(x: Float, y: Float) {
        if (mainActivity.isBrushActive()) {
            maskTouchHandler.needsRedraw = false
            invalidate()
            return
        }
        actionDone = false
        VectorPath.dimmed = false
        for (p in mainActivity.layers) {
            for (c in p.children) {
                c.highlighted = false
            }
            p.highlighted = false
        }
        if (pathTransformer.rectSelecting) {
            // Parks the frame at a zero-size rect outside the view so drawPaths no longer shows
            // it.
            pathTransformer.transformState.initialRect.set(-8f, -8f, -8f, -8f)
            collectSelection()
            renderViewEvents?.onChanged()
        }
        // After a rotation every path saves its base rotation, and the children of the selected
        // box rebuild their drawn path.
        if (pathTransformer.selectedPoint == -3) {
            for (p in pathTransformer.activity.layers) {
                for (c in p.children) {
                    c.saveBaseRotation()
                }
                p.saveBaseRotation()
            }
            for (c in mainActivity.selectedBox!!.children) {
                c.applyPath(c.path, true, c.clockwise)
            }
        }
        if (!isDragging) {
            pathTransformer.selectedPoint = -1
            pathTransformer.handleIndex = -1
            val picker = mainActivity.cutterState
            picker?.bodyTouched = false
            picker?.moveTouched = false
        }
        setHighlightEnabled(true)
        invalidate()
    }

    /**
     * Flings the canvas only when no point, handle, helper, picker or rectangle selection is
     * active, within the same scrollMargin bounds as panning. Any running fling is stopped first.
     */
    override fun onFling(velocityX: Float, velocityY: Float) {
        if (mainActivity.isBrushActive()) {
            return
        }
        if (pathTransformer.selectedPoint == -1 && !onControlPoint && pathTransformer.handleIndex == -1 &&
            pathTransformer.selectedHelperPoint == -1 && !pathTransformer.rectSelecting
        ) {
            scroller.forceFinished(true)
            val rect = mainActivity.canvasRect
            scroller.fling(
                rect.left.toInt(),
                rect.top.toInt(),
                velocityX.toInt(),
                velocityY.toInt(),
                -((rect.width() - scrollMargin).toInt()),
                width - scrollMargin,
                -((mainActivity.canvasRect.height() - scrollMargin).toInt()),
                height - scrollMargin
            )
            postInvalidateOnAnimation()
        }
    }

    /**
     * Records the points added since pathSizeMark as one RemovePointsTask. Example: mark 10 and 17
     * points record 7. The mark itself is left for callers to move.
     */
    fun commitPendingPoints() {
        if (mainActivity.activeBox!!.pointCount > pathSizeMark) {
            val num = mainActivity.activeBox!!.pointCount - pathSizeMark
            val task = RemovePointsTask(mainActivity.activeBox!!, num)
            mainActivity.addTask(task)
        }
    }

    /**
     * Puts the image at the centered fit and keeps the scale and handle size in step with it.
     */
    fun centerCanvas() {
        mainActivity.canvasRect.set(centeredDstRectF)
        pathTransformer.scale = mainActivity.canvasRect.width() / baseRect.width()
        onScaleFactorUpdated?.invoke()
        updateHandleScale()
    }

    /**
     * Splits half the canvas width into the whole number of steps closest to touchMargin. Example:
     * width 800 and margin 48 give 400 / 48 ≈ 8.33, rounded to 8, so scaleFactor is 50.
     */
    fun updateScaleFactor() {
        val halfWidth = mainActivity.canvasRect.width() / 2f
        val scaleFactor = Math.rint((halfWidth / MainActivity.touchMargin).toDouble()).toFloat()
        mainActivity.scaleFactor = mainActivity.canvasRect.width() / 2f / scaleFactor
        mainActivity.moveScale = mainActivity.scaleFactor
    }

    /**
     * Drawing holds MainActivity.saveLock, so it never overlaps other code that holds the same
     * lock.
     */
    override fun onDraw(canvas: Canvas) {
        synchronized(MainActivity.saveLock) {
            if (animating) {
                // Frame delta in seconds: 16,666,667 ns is about 0.0167 s, so a 0.25 s animation
                // lasts about 15 frames.
                val deltaTime = (System.nanoTime() - animStartNanos) / 1_000_000_000f
                animStartNanos = System.nanoTime()
                stepAnimation(deltaTime)
                mainActivity.updateImageRect()
                // Requests the next frame until stepAnimation clears animating.
                invalidate()
            }
            canvas.drawColor(0xFF444949.toInt())
            if (mainActivity.isMaskMode()) {
                drawColorOverlay(canvas)
                // Trimming shows the plain picture with the trim shape and its stencil.
                if (!mainActivity.isBrushActive()) drawPaths(canvas)
            } else {
                drawPaths(canvas)
            }
        }
    }

    /**
     * Centers the canvas on the first layout that follows an empty-size construction, runs the
     * queued tasks once, and only then marks the view as laid out.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (needsCentering) {
            needsCentering = false
            centerCanvas()
            mainActivity.updateImageRect()
            invalidate()
        }
        pendingTasks.forEach { it() }
        pendingTasks.clear()
        laidOut = true
    }

    /**
     * Does nothing unless helper mode is on; otherwise it leaves the mode and refreshes the
     * toolbar.
     */
    fun closeHelperMode() {
        if (!pathTransformer.expandedPreviewMode) return
        pathTransformer.expandedPreviewMode = false
        getParentFragment()?.refreshToolbar()
        invalidate()
    }

    /**
     * Draws only when a clone mask exists: a fill color chosen by cloneMaskState, then the photo
     * and the mask bitmap into canvasRect2. During a stroke it adds an outline circle around the
     * brush.
     */
    fun drawColorOverlay(canvas: Canvas) {
        val activity = mainActivity
        if (activity.cloneMask != null) {
            val color = activity.shadowColors[activity.cloneMaskState]
            canvas.drawColor(color)
            paint.alpha = 255
            val photo = mainActivity.baseImage!!
            canvas.drawBitmap(photo.bitmap, null, mainActivity.canvasRect2, paint)
            paint.color = color
            val layerBitmap = mainActivity.cloneMask!!.pathBitmap!!
            canvas.drawBitmap(layerBitmap, null, mainActivity.canvasRect2, paint)
            val handler = maskTouchHandler
            if (handler.needsRedraw) {
                val touch = handler.lastTouch
                val cx = touch.x
                val cy = touch.y
                val radius = handler.scale / 2.0f
                val factor = MainActivity.brushBlur
                val clamped = if (radius > 64) 64f else radius
                val one = 1f
                // Radius plus blur widening, with the widening size clamped between 1 and 64.
                // Example: scale 40 gives radius 20, and blur 0.5 gives 20 + 10 = 30, times
                // displayScale.
                val outline = (radius + (if (clamped < one) 1f else clamped) * factor) * MainActivity.displayScale
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = 2f
                paint.color = -16777216
                // Two passes, the second shifted by one pixel and drawn in another color, so the
                // outline shows on any background.
                canvas.drawCircle(cx, cy, outline, paint)
                paint.color = -16711681
                canvas.drawCircle(cx + one, cy + one, outline, paint)
            }
        }
    }

    /**
     * Draws the layers, then one overlay chosen by mode (rectangle frame, helper layer, transform
     * frame or selected path), and finally the cutter picker rotated about its pivot.
     */
    fun drawPaths(canvas: Canvas) {
        val activity = mainActivity
        val background = activity.backgroundImage?.bitmap
        activity.drawLayers(canvas, background, activity.bgBox.fillColor, activity.canvasRect)
        if (pathTransformer.rectSelecting) {
            for (p in mainActivity.layers) {
                p.drawShadow(canvas, mainActivity.canvasRect)
                for (c in p.children) {
                    c.drawShadow(canvas, mainActivity.canvasRect)
                }
            }
            paint.strokeWidth = 1f
            paint.style = Paint.Style.STROKE
            paint.color = -16777216
            canvas.drawRect(pathTransformer.transformState.initialRect, paint)
            paint.color = -1
            // transformState.initialRect is shared state, so the 1 px shift is undone right after drawing.
            pathTransformer.transformState.initialRect.offset(1f, 1f)
            canvas.drawRect(pathTransformer.transformState.initialRect, paint)
            pathTransformer.transformState.initialRect.offset(-1f, -1f)
        } else if (mainActivity.baseImage == null) {
            for (p in mainActivity.layers) {
                if (!p.excluded) {
                    p.draw(canvas, mainActivity.canvasRect)
                }
            }
        }
        val transformer = pathTransformer
        if (transformer.expandedPreviewMode) {
            val layer = mainActivity.activeLayer
            // The layer's drawMode is changed only for this draw and restored to 0 right after.
            layer.drawMode = if (!mainActivity.isForegroundSelected) 4 else 5
            layer.draw(canvas, mainActivity.canvasRect)
            layer.drawMode = 0
        } else if (transformer.isTransforming) {
            val points = transformer.getCorners()
            val helperIndex = pathTransformer.handleIndex
            val color: Int
            val drawOutline: Boolean
            if (helperIndex == -1) {
                // Idle frames use strong colors with a dark outline and icons; during a handle
                // drag, translucent colors are used and the outline is dropped.
                color = (if (pathTransformer.isGroupable) 4278232060L else 4278236545L).toInt()
                drawOutline = true
            } else {
                color = if (pathTransformer.isGroupable) 1711330303 else 855702707
                drawOutline = false
            }
            // While handle 9 (the rotate icon's pair) is dragged, its position is moved off-screen
            // so neither its dot nor its icon is drawn.
            if (helperIndex == 9) {
                points[18] = -1024f
            }
            // frame edges as line segments between the corner points
            val lines = lineBuffer
            // Segments run from pair 0 to pair 2, pair 2 to pair 7, pair 7 to pair 5 and pair 5
            // back to pair 0.
            lines[0] = points[0]
            lines[1] = points[1]
            lines[2] = points[4]
            lines[3] = points[5]
            lines[4] = points[4]
            lines[5] = points[5]
            lines[6] = points[14]
            lines[7] = points[15]
            lines[8] = points[14]
            lines[9] = points[15]
            lines[10] = points[10]
            lines[11] = points[11]
            lines[12] = points[10]
            lines[13] = points[11]
            lines[14] = points[0]
            lines[15] = points[1]
            // A wider first pass in a fixed color sits under the colored pass drawn next.
            if (drawOutline) {
                paint.strokeWidth = 2f
                paint.color = -16777216
                paint.style = Paint.Style.STROKE
                canvas.drawLines(lineBuffer, paint)
                paint.strokeWidth = controlPointSize * 1.1f
                paint.strokeCap = Paint.Cap.ROUND
                canvas.drawPoints(points, paint)
            }
            paint.color = color
            paint.strokeWidth = 1f
            canvas.drawLines(lineBuffer, paint)
            paint.color = color
            paint.strokeWidth = controlPointSize
            canvas.drawPoints(points, paint)
            paint.color = -16777216
            if (drawOutline) {
                // Icons are centered on pair 9 (rotate), pair 7 (resize) and pair 8 (move).
                val halfWidth = MainActivity.resizeBmp.width / 2
                val halfHeight = MainActivity.resizeBmp.height / 2
                val rotateBitmap = MainActivity.rotatorBmp
                canvas.drawBitmap(rotateBitmap, points[18] - halfWidth, points[19] - halfHeight, paint)
                canvas.drawBitmap(MainActivity.resizeBmp, points[14] - halfWidth, points[15] - halfHeight, paint)
                canvas.drawBitmap(MainActivity.moveBmp, points[16] - halfWidth, points[17] - halfHeight, paint)
            }
        } else {
            val selected = mainActivity.selectedBox
            if (selected != null && selected.points.size > 0 && mainActivity.activeBox !is SmoothCurvePath) {
                mainActivity.selectedBox!!.drawMode = 1
                mainActivity.selectedBox!!.draw(canvas, mainActivity.canvasRect)
                mainActivity.selectedBox!!.drawMode = 0
            }
        }
        val picker = mainActivity.cutterState
        if (picker != null && picker.ready) {
            val pivotX = picker.cropRect.left + picker.offsetX
            val pivotY = picker.cropRect.top + picker.offsetY
            canvas.save()
            // Same rotation as the hit test in onDown.
            canvas.rotate(-AppUtils.toDegrees(picker.rotation), pivotX, pivotY)
            val touchedColor = 2583691059L.toInt()
            val normalColor = (if (picker.smoothMode) 4281597951L else 4294927872L).toInt()
            val mode = picker.mode
            // Mode 0 draws the picker bitmap, mode 1 draws it mirrored about the crop center, and
            // any other mode draws an oval outline with a center dot.
            if (mode == 0) {
                picker.paint.color = if (!picker.bodyTouched) normalColor else touchedColor
                canvas.drawBitmap(picker.bitmap, null, picker.cropRect, picker.paint)
            } else if (mode == 1) {
                picker.paint.color = if (!picker.bodyTouched) normalColor else touchedColor
                canvas.save()
                canvas.scale(-1f, 1f, picker.cropRect.centerX(), picker.cropRect.centerY())
                canvas.drawBitmap(picker.bitmap, null, picker.cropRect, picker.paint)
                canvas.restore()
            } else {
                picker.paint.color = if (!picker.bodyTouched) normalColor else touchedColor
                picker.paint.style = Paint.Style.STROKE
                picker.paint.strokeWidth = MainActivity.dp1Size.toFloat()
                canvas.drawOval(picker.cropRect, picker.paint)
                canvas.drawPoint(picker.cropRect.centerX(), picker.cropRect.centerY(), picker.paint)
            }
            // Handles are recomputed before their dots and icons are drawn, inside the same
            // rotation that onDown's hit test undoes.
            picker.updateHandles()
            picker.paint.color = -16777216
            picker.paint.style = Paint.Style.FILL
            picker.paint.strokeWidth = MainActivity.stencilDotSize.toFloat()
            picker.paint.strokeCap = Paint.Cap.ROUND
            canvas.drawPoint(picker.anchorX, picker.anchorY, picker.paint)
            canvas.drawPoint(picker.handleX, picker.handleY, picker.paint)
            val halfWidth = MainActivity.rotatorBmp.width / 2f
            val halfHeight = MainActivity.rotatorBmp.height / 2f
            picker.paint.color = -1
            canvas.drawBitmap(MainActivity.moveBmp, picker.anchorX - halfWidth, picker.anchorY - halfHeight, picker.paint)
            canvas.drawBitmap(MainActivity.rotatorBmp, picker.handleX - halfWidth, picker.handleY - halfHeight, picker.paint)
            canvas.restore()
        }
    }

    /**
     * Moves the selected box, or else every selected path, one step in z-order and records an undo
     * task.
     */
    fun changeZOrder(toFront: Boolean) {
        val selected = mainActivity.selectedBox
        if (selected != null) {
            pathTransformer.moveInZOrder(selected, toFront)
            mainActivity.addTask(SetPathSelectedCommand(mainActivity, mainActivity.selectedBox!!, toFront))
        } else if (pathTransformer.selectedPaths.size > 0) {
            // grouped children temporarily take their owner's group id
            val groupIds = HashMap<VectorPath, Int>()
            for (path in pathTransformer.selectedPaths) {
                val owner = path.parent
                if (owner != null) {
                    groupIds[path] = path.groupId
                    path.groupId = owner.groupId
                }
            }
            pathTransformer.reorderSelected(pathTransformer.selectedPaths, toFront)
            val paths = ArrayList<VectorPath>()
            paths.addAll(pathTransformer.selectedPaths)
            mainActivity.addTask(SelectPathsCommand(mainActivity, paths, toFront))
            for (path in pathTransformer.selectedPaths) {
                if (path.parent != null) {
                    path.groupId = groupIds[path]!!
                }
            }
        }
    }

    /**
     * Runs the task at once after the first layout; before that it waits in pendingTasks for
     * onLayout.
     */
    fun runWhenLaidOut(task: () -> Unit) {
        if (laidOut) {
            task()
        } else {
            pendingTasks.add(task)
        }
    }

    fun onMenuAction(menuItemId: Int?) {
        when (menuItemId) {
            // Undo pops the newest running task, undoes it and pushes it onto deferredTasks; redo
            // does the reverse. When the stack is empty, runAction receives null.
            R.id.action_undo -> {
                val transformer = pathTransformer
                val activity = transformer.activity
                var action: PathAction? = null
                if (activity.runningTasks.size > 0) {
                    val stack = activity.runningTasks
                    val last = stack.removeAt(stack.lastIndex)
                    last.undo()
                    activity.deferredTasks.add(last)
                    action = last
                }
                transformer.runAction(action)
                transformer.refreshFlatPaths()
                transformer.renderView.renderViewEvents?.onHistoryChanged()
                // Undoing an AddMyPathTask skips the redraw request here.
                if (action !is AddMyPathTask) transformer.renderView.invalidate()
            }

            R.id.action_redo -> {
                val transformer = pathTransformer
                val activity = transformer.activity
                var action: PathAction? = null
                if (activity.deferredTasks.size > 0) {
                    val stack = activity.deferredTasks
                    val last = stack.removeAt(stack.lastIndex)
                    last.redo()
                    activity.runningTasks.add(last)
                    action = last
                }
                transformer.runAction(action)
                transformer.refreshFlatPaths()
                transformer.renderView.renderViewEvents?.onHistoryChanged()
                transformer.renderView.invalidate()
            }

            R.id.action_delete -> {
                if (pathTransformer.expandedPreviewMode) {
                    closeHelperMode()
                }
                val transformer = pathTransformer
                val activity = transformer.activity
                activity.activeEditor as MainFragment
                // A single selected box is removed after its index is captured for PathRemoveTask,
                // and the selection is then cleared.
                if (activity.selectedBox != null) {
                    transformer.applyChanges(false)
                    val siblings = transformer.getContainingList()
                    val selected = transformer.activity.selectedBox!!
                    val containing = transformer.getContainingList()
                    val index = siblings.indexOf(transformer.activity.selectedBox!!)
                    val action = PathRemoveTask(activity, selected, containing, index)
                    transformer.activity.addTask(action)
                    siblings.remove(transformer.activity.selectedBox!!)
                    transformer.activity.selectedBox = null
                } else {
                    // Every remove task captures its index before any path is taken out, because
                    // removals shift the indexes of the paths that follow.
                    val tasks = Array(transformer.selectedPaths.size) { i ->
                        val path = transformer.selectedPaths[i]
                        path.setHidden(false)
                        transformer.restoreChildren(transformer.selectedPaths, path)
                        val list: MutableList<VectorPath> = if (path.hasParent()) {
                            path.parent!!.children
                        } else {
                            transformer.activity.layers
                        }
                        val index = list.indexOf(path)
                        PathRemoveTask(transformer.activity, path, list, index)
                    }
                    for (path in transformer.selectedPaths) {
                        val list: MutableList<VectorPath> = if (path.hasParent()) {
                            path.parent!!.children
                        } else {
                            transformer.activity.layers
                        }
                        list.remove(path)
                    }
                    val paths = ArrayList(transformer.selectedPaths)
                    transformer.activity.addTask(RemovePathsCommand(transformer.activity, paths, tasks), false)
                    transformer.applyChanges(false)
                    transformer.exitPreviewMode(false)
                }
                transformer.renderView.renderViewEvents?.onChanged()
                transformer.refreshFlatPaths()
                transformer.renderView.invalidate()
                MainActivity.saveChanges = true
            }

            R.id.action_ok -> {
                if (pathTransformer.expandedPreviewMode) closeHelperMode()
                pathTransformer.finishEditing()
            }

            R.id.action_duplicate -> {
                val transformer = pathTransformer
                val lineMode = transformer.isTransforming
                val activity = transformer.activity
                // With a multi-selection, copies are made by rebuildPathOrder and shifted by 50 dp
                // in path units; for example, 150 px over a shorter side of 600 gives 0.25. The
                // copies go under the shared parent when every selected path has that same parent,
                // and otherwise into the top-level layers.
                if (activity.selectedBox == null) {
                    val copies = transformer.rebuildPathOrder(lineMode)
                    var parentOwner: VectorPath? = null
                    var allSameParent = true
                    for (path in transformer.selectedPaths) {
                        val parent = path.parent
                        if (parent != null) {
                            if (parentOwner == null) {
                                parentOwner = parent
                            }
                            if (parent == parentOwner) {
                                continue
                            }
                        }
                        allSameParent = false
                        break
                    }
                    if (allSameParent) {
                        for (copy in copies) {
                            copy.parent = parentOwner
                        }
                    }
                    val offset = transformer.activity.resources.getDimensionPixelSize(R.dimen.dp50) /
                            min(transformer.activity.canvasRect.width(), transformer.activity.canvasRect.height())
                    for (path in copies) {
                        for (child in path.children) {
                            child.translate(offset, offset, true)
                        }
                        path.translate(offset, offset, true)
                    }
                    if (allSameParent) {
                        if (copies.size > 0) {
                            copies[0].parent!!.children.addAll(copies)
                        }
                    } else {
                        transformer.activity.layers.addAll(copies)
                    }
                    for (path in transformer.selectedPaths) path.saveBaseRotation()
                    val selectedGroup = ArrayList<VectorPath>()
                    for (path in copies) {
                        selectedGroup.add(path)
                        for (child in path.children) {
                            selectedGroup.add(child)
                        }
                    }
                    val initialRect = RectF(transformer.transformState.initialRect)
                    val modifiedRect = RectF(transformer.transformState.currentRect)
                    initialRect.offset(offset, offset)
                    modifiedRect.offset(offset, offset)
                    // A transform duplicate resizes the copies to the shifted frame; otherwise the
                    // copies become the selection and the applied frame is read back.
                    if (lineMode) {
                        transformer.resizePaths(selectedGroup, initialRect, modifiedRect, transformer.transformState.rotation)
                        transformer.beginResize(selectedGroup, initialRect, modifiedRect, transformer.transformState.rotation)
                    } else {
                        transformer.selectedPaths.clear()
                        transformer.selectedPaths.addAll(selectedGroup)
                        transformer.applyChanges(true)
                        initialRect.set(transformer.transformState.initialRect)
                        modifiedRect.set(transformer.transformState.currentRect)
                    }
                    // Grouped selections get fresh indices, first for all selected paths and then
                    // again for those that have a parent.
                    if (transformer.selectedPaths.size > 0 && transformer.selectedPaths[0].groupId != -1) {
                        transformer.activity.assignIndices(transformer.selectedPaths)
                        val directChildren = ArrayList<VectorPath>()
                        for (path in transformer.selectedPaths) {
                            if (path.parent != null) {
                                directChildren.add(path)
                            }
                        }
                        transformer.activity.assignIndices(directChildren)
                    }
                    val siblings = transformer.getContainingList()
                    val tasks = Array(transformer.selectedPaths.size) { i ->
                        PathInsertTask(transformer.activity, transformer.selectedPaths[i], siblings)
                    }
                    // One task bundles an insert for each selected path together with the frame,
                    // so a single undo removes the whole duplicate.
                    val resizeTask = ResizeTask(transformer.activity, tasks, initialRect, modifiedRect, transformer.transformState.rotation)
                    transformer.activity.addTask(resizeTask)
                    transformer.refreshFlatPaths()
                } else {
                    activity.activeEditor as MainFragment
                    transformer.applyChanges(false)
                    val siblings = transformer.getContainingList()
                    // A single selected box is copied into the same list, becomes the selection
                    // and is shifted by the same 50 dp offset.
                    val path = transformer.activity.selectedBox!!.createEmpty(true)
                    siblings.add(path)
                    val owner = transformer.activity
                    owner.selectedBox = path
                    val offset = owner.resources.getDimensionPixelSize(R.dimen.dp50) /
                            min(transformer.activity.canvasRect.width(), transformer.activity.canvasRect.height())
                    transformer.activity.selectedBox!!.translate(offset, offset, true)
                    for (child in transformer.activity.selectedBox!!.children) {
                        child.translate(offset, offset, true)
                    }
                    val target = transformer.activity
                    target.addTask(PathInsertTask(target, path, siblings), false)
                    transformer.refreshFlatPaths()
                    // In transform mode the transform is applied and then restarted so its frame
                    // fits the new copy.
                    if (lineMode) {
                        transformer.applyChanges(false)
                        transformer.applyChanges(true)
                    }
                }
                transformer.renderView.invalidate()
            }

            R.id.action_z_down -> {
                changeZOrder(false)
            }

            R.id.action_z_up -> {
                changeZOrder(true)
            }

            else -> return
        }
    }

    fun syncMainActivity() {}

    /**
     * Handles are shown only when a box is selected, whatever was requested.
     */
    fun setHighlightEnabled(enabled: Boolean) {
        if (mainActivity.selectedBox != null) VectorPath.showHandles = enabled else VectorPath.showHandles = false
        invalidate()
    }

    /**
     * In smooth drawing, once there are more than 4 points and at least 4 additions since the last
     * trim, the 3 newest points are dropped. When more than 3 points then remain past the mark,
     * they are committed and the mark moves. Example: 20 points and mark 10 leave 17, and 7 exceed
     * 3.
     */
    fun trimRecentPoints() {
        val points = mainActivity.activeBox!!.points
        if (points.size > 4 && pointStep >= 4) {
            pointStep = 0
            repeat(3) {
                points.removeLast()
            }
            if (points.size - pathSizeMark > 3) {
                commitPendingPoints()
                mainActivity.addTask(AddPointTask(mainActivity.activeBox!!), false)
                pathSizeMark = points.size
            }
        }
    }

    /**
     * Stops both the tap animation and any fling, so neither keeps moving canvasRect under a new
     * gesture.
     */
    fun stopAnimations() {
        animating = false
        scroller.forceFinished(true)
    }

    override fun onLongPress(x: Float, y: Float) {}

    /**
     * Callbacks from this view: onChanged after selection or content changes, onHistoryChanged
     * after the undo stacks may have changed, and onIndexSelected with a helper point index picked
     * by a delayed press.
     */
    interface RenderViewEvents {
        fun onChanged()
        fun onHistoryChanged()
        fun onIndexSelected(index: Int)
    }

}

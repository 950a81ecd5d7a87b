package com.pellania.lannotra.fragments

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.bezier.ImagePath
import app.bezier.SmoothCurvePath
import app.bezier.TextShape
import app.bezier.VectorPath
import app.cutter.view.AdvanceColor
import app.cutter.view.CutterState
import app.cutter.view.Gradient
import app.cutter.view.GradientPointsAdapter
import app.dialogs.BackgroundDialog
import app.dialogs.CanvasSizeDialog
import app.dialogs.ExportDialogFragment
import app.dialogs.PathsPoolDialog
import app.edit.undo.AddMyPathTask
import app.edit.undo.AddPointTask
import app.edit.undo.AlphaTask
import app.edit.undo.ChangeZOrderCommand
import app.edit.undo.ColorTask
import app.edit.undo.GroupTask
import app.edit.undo.ImageEditTask
import app.edit.undo.PathAction
import app.edit.undo.PathInsertTask
import app.edit.undo.RemovePointsTask
import app.edit.undo.ShapeSwapTask
import app.layouts.MainBinding
import app.media.BitmapItem
import app.media.BlurMaskRenderer
import app.media.FontListAdapter
import app.media.MenuAction
import app.media.ProcessImageIntentTask
import app.media.SessionRestorer
import app.project.db.PixmapEntity
import app.ui.actions.AlphaSliderListener
import app.ui.actions.ApplyValueToItemFunction
import app.ui.actions.BaseFragment
import app.ui.actions.ColorChangedCallback
import app.ui.actions.ColorPickerActionListener
import app.ui.actions.CycleOptionClickListener
import app.ui.actions.DismissPanelAction
import app.ui.actions.FinishLambda
import app.ui.actions.FlipActionLambda
import app.ui.actions.GradientStopListener
import app.ui.actions.HexColorTextWatcher
import app.ui.actions.ImportPathsCallback
import app.ui.actions.InvokeClickListener
import app.ui.actions.MainFragmentClickListener
import app.ui.actions.PreviewScaleLambda
import app.ui.actions.RulerProgressListener
import app.ui.actions.RulerValueListener
import app.ui.actions.SavedToastLambda
import app.ui.actions.ScaleSliderListener
import app.ui.actions.ShapeRadioListener
import app.ui.actions.ShowMenuLambda
import app.ui.actions.ShowProperUiContinuation
import app.ui.actions.StrokeOptionsClickListener
import app.ui.actions.StrokeSliderListener
import app.ui.actions.StrokeWidthSliderListener
import app.ui.actions.ToolbarActionHandler
import app.ui.actions.TopInputTextWatcher
import app.ui.actions.TutorialClickListener
import app.ui.actions.TwoOptionsDialog
import app.ui.actions.ViewportSizeLambda
import app.ui.actions.exportImage
import app.ui.actions.loadFontPreviews
import app.ui.actions.procColoringButtonsCoroutine
import app.ui.actions.runOkPressed
import app.util.AppUtils
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.db.AppDb
import com.pellania.lannotra.vac.RenderView
import java.io.ByteArrayOutputStream
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The editor and home screen: the canvas with its toolbar actions, the colour picker with the hex
 * field and gradient stops, the shared ruler, the brush panel and the clipping/colouring mode,
 * where a mask painted over an image becomes a new image layer.
 */
class MainFragment : BaseFragment(), RenderView.RenderViewEvents {
    @JvmField
    var binding: MainBinding? = null

    lateinit var gradientAdapter: GradientPointsAdapter

    /** Gradient stashed when the picker's gradient is switched off, restored when it is on again. */
    var stashedGradient: Gradient? = null

    /** MainActivity.brushWidth and brushBlur as they were when the brush panel opened. */
    var savedBrushWidth = 0f
    var savedBrushBlur = 0f

    val renderView: RenderView?
        get() = binding?.renderView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = MainBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val activity = mainActivity
        activity.activeEditor = this
        activity.setTitleRes(R.string.app_name)
        activity.unlockDrawer()
        val b = binding!!
        b.renderView.renderViewEvents = this
        // A SurfaceView skips onDraw unless told otherwise; the canvas is drawn there.
        b.renderView.setWillNotDraw(false)
        b.renderView.onScaleFactorUpdated = PreviewScaleLambda(this)

        b.colorPicker.onColorChanged = ColorChangedCallback(this)
        val pickerButtons = InvokeClickListener(ColorPickerActionListener(this))
        b.colorPickerOk.setOnClickListener(pickerButtons)
        b.colorPickerCancel.setOnClickListener(pickerButtons)
        b.colorPickerGradient.setOnClickListener(pickerButtons)
        b.colorPickerSwapBars.setOnClickListener(pickerButtons)
        b.hexInput.addTextChangedListener(HexColorTextWatcher(this))
        gradientAdapter = GradientPointsAdapter(b.recyclerGradient)
        gradientAdapter.listener = GradientStopListener(this)
        b.recyclerGradient.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        b.recyclerGradient.adapter = gradientAdapter
        b.radioGroup.setOnCheckedChangeListener(ShapeRadioListener(this))

        val sliders = StrokeSliderListener(this)
        b.strokeWidthSlider.setOnSeekBarChangeListener(sliders)
        b.strokeBlurSlider.setOnSeekBarChangeListener(sliders)
        val strokeButtons = StrokeOptionsClickListener(1, this)
        b.strokeWidthCancel.setOnClickListener(strokeButtons)
        b.strokeWidthOk.setOnClickListener(strokeButtons)
        b.strokeWidthCircle.setOnClickListener(StrokeOptionsClickListener(0, this))

        b.topInputText.addTextChangedListener(TopInputTextWatcher(this))
        b.textFont.setOnClickListener { lifecycleScope.launch { loadFontPreviews(this@MainFragment) } }
        val tutorial = TutorialClickListener(this)
        view.findViewById<View>(R.id.tutorial_play).setOnClickListener(tutorial)
        view.findViewById<View>(R.id.tutorial_understood).setOnClickListener(tutorial)
        b.fabAddImage.setOnClickListener(MainFragmentClickListener(this))
        b.changeFgColor.setOnClickListener(CycleOptionClickListener(this))
        // Colouring works on the background image itself; any other base image is clipped.
        b.btnEditOk.setOnClickListener {
            lifecycleScope.launch {
                if (activity.baseImage === activity.backgroundImage) procColoringButtonsCoroutine() else runOkPressed()
            }
        }
        b.btnEditCancel.setOnClickListener { onBackPressed() }
        resetActions()

        // Flags the activity leaves for the editor: an export to show, a new project, a deleted
        // open project, a saved session, an image shared to the app and an image just picked.
        if (activity.exportResultPending) {
            activity.exportResultPending = false
            view.post { navigate(R.id.nav_drawing) }
        }
        if (activity.newProjectRequested) {
            activity.newProjectRequested = false
            startNewProject()
        }
        if (MainActivity.projectDeleted) {
            MainActivity.projectDeleted = false
            MainActivity.saveChanges = true
        }
        if (activity.sessionPending) {
            activity.sessionPending = false
            activity.showPleaseWait()
            lifecycleScope.launch {
                SessionRestorer.restore(activity) {
                    activity.hidePleaseWait()
                    setCanvasVisible(false)
                    showProperUi()
                }
            }
        }
        activity.pendingIntent?.let { intent ->
            activity.pendingIntent = null
            @Suppress("UNCHECKED_CAST")
            lifecycleScope.launchWhenStarted(ProcessImageIntentTask(activity, intent, null) as suspend CoroutineScope.() -> Unit)
        }
        if (activity.imagePicked) {
            activity.imagePicked = false
            setCanvasVisible(false)
        }
        showProperUi()
    }

    /** Registers the editor's toolbar actions; updateActionStates decides which are shown. */
    override fun resetActions() {
        super.resetActions()
        val items = mainActivity.actionItems
        fun add(id: Int, icon: Int, text: Int) {
            items[id] = MenuAction(id, icon, text, true, false, 0)
        }
        add(R.id.action_undo, android.R.drawable.ic_menu_revert, R.string.undo)
        add(R.id.action_redo, android.R.drawable.ic_menu_rotate, R.string.redo)
        add(R.id.action_ok, R.drawable.ic_check_24dp, R.string.ok)
        add(R.id.action_delete, android.R.drawable.ic_menu_delete, R.string.delete)
        add(R.id.action_duplicate, android.R.drawable.ic_menu_add, R.string.duplicate)
        add(R.id.action_z_up, android.R.drawable.ic_menu_upload, R.string.bring_forward)
        add(R.id.action_z_down, android.R.drawable.ic_menu_sort_by_size, R.string.send_backward)
        add(R.id.action_flip, android.R.drawable.ic_menu_always_landscape_portrait, R.string.flip)
        add(R.id.action_enable_multi_select, R.drawable.ic_enable_multi_select_24dp, R.string.multi_selection)
        add(R.id.action_fill_color, android.R.drawable.ic_menu_edit, R.string.fill_color)
        add(R.id.action_stroke_color, android.R.drawable.ic_menu_report_image, R.string.stroke_color)
        add(R.id.action_opacity, android.R.drawable.ic_menu_view, R.string.opacity)
        add(R.id.action_stroke_width, android.R.drawable.ic_menu_sort_alphabetically, R.string.stroke_width)
        add(R.id.action_image_color, android.R.drawable.ic_menu_gallery, R.string.image_color)
        add(R.id.action_image_alpha, android.R.drawable.ic_menu_view, R.string.image_alpha)
        add(R.id.action_image_mode, android.R.drawable.ic_menu_mapmode, R.string.image_mode)
        add(R.id.action_text_outline, android.R.drawable.ic_menu_agenda, R.string.text_outline)
        add(R.id.action_brush, android.R.drawable.ic_menu_preferences, R.string.brush)
        add(R.id.action_erase, android.R.drawable.ic_menu_close_clear_cancel, R.string.erase)
        add(R.id.action_paint, android.R.drawable.ic_menu_edit, R.string.paint)
        add(R.id.action_trim, R.drawable.ic_trim_24dp, R.string.trim)
        add(R.id.action_background, android.R.drawable.ic_menu_gallery, R.string.background)
        add(R.id.action_canvas_size, android.R.drawable.ic_menu_crop, R.string.canvas_size)
        add(R.id.action_add_clipping, android.R.drawable.ic_input_get, R.string.clipping)
        add(R.id.action_coloring, android.R.drawable.ic_menu_compass, R.string.coloring)
        add(R.id.action_bubbles, android.R.drawable.ic_menu_send, R.string.bubbles)
        add(R.id.action_faces, android.R.drawable.ic_menu_mylocation, R.string.faces)
        add(R.id.action_save, android.R.drawable.ic_menu_save, R.string.save)
        add(R.id.action_export, android.R.drawable.ic_menu_share, R.string.export)
        add(R.id.action_more, android.R.drawable.ic_menu_more, R.string.more)
    }

    // --- BaseFragment hooks ---

    /** Back: closes what is open, leaves the clipping/colouring mode or the selection, then exits. */
    override fun onBackPressed() {
        val activity = mainActivity
        val b = binding ?: return
        when {
            activity.rvToolbarVer.visibility == View.VISIBLE -> activity.setVerToolbarVisible(false)
            isToolPanelShown() -> refreshToolbar()
            closeDialogs() || dismissPopup() -> {}
            activity.baseImage != null ->
                activity.showConfirmDialog(null, getString(R.string.discard_changes_quest), DismissPanelAction(this))
            b.renderView.pathTransformer.selectedPaths.isNotEmpty() || activity.selectedBox != null -> resetCanvas()
            MainActivity.saveChanges -> ShowMenuLambda(this, FinishLambda(this)).invoke()
            else -> activity.showConfirmDialog(null, getString(R.string.exit_quest), FinishLambda(this))
        }
    }

    /** The burger opens the drawer. */
    override fun onBurgerClick() {
        mainActivity.binding.drawer.openDrawer(GravityCompat.START)
    }

    /** Drawer items are destinations of the navigation graph. */
    override fun onMenuItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.nav_home) navigate(item.itemId)
        return true
    }

    override fun onActionSelected(position: Int) {
        val activity = mainActivity
        val b = binding ?: return
        if (position == R.id.action_more) {
            activity.setVerToolbarVisible(true)
            return
        }
        activity.setVerToolbarVisible(false)
        // Another action confirms what the ruler changed.
        hideRuler()
        val manager = activity.supportFragmentManager
        when (position) {
            R.id.action_flip -> TwoOptionsDialog().also {
                it.optionValues = intArrayOf(R.id.flip_horizontal, R.string.flip_horizontal, android.R.drawable.ic_menu_always_landscape_portrait,
                    R.id.flip_vertical, R.string.flip_vertical, android.R.drawable.ic_menu_always_landscape_portrait)
                it.optionCallback = FlipActionLambda(this)
                it.showNow(manager, "FlipDialog")
                it.binding!!.title.setText(R.string.flip)
            }
            R.id.action_background -> BackgroundDialog().also { it.onIdSelected = ToolbarActionHandler(this) }.show(manager, "BackgroundDialog")
            R.id.action_canvas_size -> CanvasSizeDialog().also {
                it.canvasWidth = VectorPath.canvasWidth
                it.canvasHeight = VectorPath.canvasHeight
                activity.backgroundImage?.let { bg ->
                    it.sameAsBgImage = true
                    it.savedWidth = bg.width
                    it.savedHeight = bg.height
                }
                it.onSizeConfirmed = ViewportSizeLambda(this)
            }.show(manager, "CanvasSizeDialog")
            R.id.action_export -> ExportDialogFragment().also {
                it.defaultTitle = activity.currentProject?.title ?: getString(R.string.app_name)
                it.initialWidth = VectorPath.canvasWidth.toInt()
                it.initialHeight = VectorPath.canvasHeight.toInt()
                it.onExport = { title: String, w: Int, h: Int, format: Int ->
                    activity.showPleaseWait()
                    lifecycleScope.launch { exportImage(format, w, h, title) }
                }
            }.show(manager, "ExportDialog")
            // A pool entry is imported whole: a bubble with its text, or a face.
            R.id.action_bubbles, R.id.action_faces -> PathsPoolDialog().also {
                it.poolKind = if (position == R.id.action_bubbles) 0 else 1
                it.onSelected = ImportPathsCallback(this)
            }.show(manager, "PathsPool")
            R.id.action_save -> activity.saveProject(SavedToastLambda(this))
            R.id.action_stroke_color -> applyColorPick(0, 0)
            R.id.action_fill_color -> applyColorPick(1, 0)
            R.id.action_image_color -> applyColorPick(5, 0)
            R.id.action_opacity, R.id.action_stroke_width, R.id.action_image_alpha, R.id.action_image_mode,
            R.id.action_text_outline -> showRuler(position)
            R.id.action_brush -> setStrokeWidthVisible(true)
            // The mask brush erases (uncovers the picture) or paints (covers it again).
            R.id.action_erase, R.id.action_paint -> activity.brushMode = if (position == R.id.action_erase) 1 else 0
            R.id.action_trim -> startTrimming()
            R.id.action_add_clipping -> {
                // Not busy: the picked image becomes the base image to clip from.
                activity.pickingBackground = false
                navigate(R.id.nav_image_grid)
            }
            R.id.action_coloring -> {
                activity.baseImage = activity.backgroundImage
                refreshCanvas(true)
            }
            // Multiple selection: drags draw a rubber band and taps add or drop shapes; pressed again,
            // it frames what was picked, or just ends when nothing was.
            R.id.action_enable_multi_select -> {
                val ca = b.renderView.pathTransformer
                if (!ca.rectSelecting) ca.enterPreviewMode() else {
                    b.renderView.collectSelection()
                    if (ca.selectedPaths.isEmpty()) RenderView.clearSelection(b.renderView) else ca.applyChanges(true)
                }
            }
            else -> b.renderView.onMenuAction(position)
        }
        updateActionStates()
    }

    private fun navigate(id: Int) {
        NavHostFragment.findNavController(this).navigate(id)
    }

    // --- RenderView events ---

    override fun onChanged() {
        updateActionStates()
    }

    override fun onHistoryChanged() {
        updateUndoRedoButtons()
    }

    /** A gradient stop picked on the canvas selects the same stop in the list. */
    override fun onIndexSelected(index: Int) {
        gradientAdapter.selectedIndex = index
        gradientAdapter.notifyDataSetChanged()
        showGradientStopColor(index)
    }

    // --- Canvas ---

    /** False when there is nothing to keep: no layer, no background and no image being clipped. */
    fun hasUnsavedWork(): Boolean {
        val activity = mainActivity
        return activity.layers.isNotEmpty() || activity.backgroundImage != null || activity.baseImage != null
    }

    fun invalidateCanvas() {
        binding?.renderView?.invalidate()
    }

    /**
     * Fits the canvas to the current image and, with a base image, enters the clipping/colouring
     * mode; [newMask] starts it with a fresh mask instead of the one kept or restored.
     */
    fun refreshCanvas(newMask: Boolean) {
        val activity = mainActivity
        val base = activity.baseImage
        if (base != null) {
            if (newMask || activity.cloneMask == null) {
                activity.finishColoring()
                val mask = BlurMaskRenderer(base.width, base.height)
                activity.backupBitmap?.let {
                    // The kept mask replaces the fresh opaque one, also as the base undo rebuilds from.
                    for (canvas in listOf(mask.maskCanvas!!, mask.tempCanvas!!)) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                        canvas.drawBitmap(it, 0f, 0f, null)
                    }
                    mask.redrawMask()
                }
                activity.backupBitmap = null
                activity.cloneMask = mask
            }
            setEditingState(true)
        }
        activity.updateImageRect()
        // A trim shape kept from the session is edited on with its stencil.
        if (base != null && activity.activeBox != null) startTrimming()
        updateActionStates()
        invalidateCanvas()
    }

    fun setCanvasVisible(visible: Boolean) {
        mainActivity.showEmptyCanvas = visible
        invalidateCanvas()
    }

    /** Sets up the panels for the current state, then sizes the canvas once the view is laid out. */
    fun showProperUi() {
        val activity = mainActivity
        val b = binding ?: return
        AppUtils.setVisible(b.fabAddImage, activity.backgroundImage == null && activity.baseImage == null)
        AppUtils.setVisible(b.tutorialCont, activity.isFirstRun)
        b.renderView.runWhenLaidOut {
            @Suppress("UNCHECKED_CAST")
            lifecycleScope.launch(block = ShowProperUiContinuation(this, null) as suspend CoroutineScope.() -> Unit)
        }
        updateActionStates()
    }

    /** Brush width in base-image pixels: up to 48 dp on screen. */
    fun getBrushSize(): Float {
        val scale = if (MainActivity.displayScale > 0f) MainActivity.displayScale else 1f
        return maxOf(1f, AppUtils.dpToPx(48, mainActivity) * MainActivity.brushWidth / scale)
    }

    fun getRootPath(path: VectorPath): VectorPath {
        var root = path
        while (root.parent != null) root = root.parent!!
        return root
    }

    /** Closes the panels left open after an import. */
    fun clearState() {
        val b = binding ?: return
        hideRuler()
        if (b.colorPickerCont.visibility == View.VISIBLE) hideColorPicker()
        updateActionStates()
    }

    fun resetCanvas() {
        val ca = binding?.renderView?.pathTransformer ?: return
        if (ca.isTransforming) ca.applyChanges(false) else ca.selectedPaths.clear()
        ca.finishEditing()
        showTextOptions(false)
        updateActionStates()
        invalidateCanvas()
    }

    @JvmOverloads
    fun addPath(path: VectorPath, select: Boolean = true, record: Boolean = true) {
        val activity = mainActivity
        activity.layers.add(path)
        if (record) activity.addTask(PathInsertTask(activity, path, activity.layers))
        if (select) applyTransform(activity.layers.indexOf(path))
        activity.markDirty()
    }

    /** Makes [path] the current shape (the trim shape); [record] makes it undoable. */
    fun setCurrentPath(path: VectorPath, record: Boolean, select: Boolean) {
        val activity = mainActivity
        val old = activity.activeBox
        if (record && old != null) activity.addTask(ShapeSwapTask(activity, old, path))
        activity.activeBox = path
        if (select) activity.selectedBox = path
        invalidateCanvas()
    }

    /** Selects the layer at [index] in transform mode. */
    fun applyTransform(index: Int) {
        val ca = binding?.renderView?.pathTransformer ?: return
        val path = mainActivity.layers[index]
        if (ca.isTransforming) ca.applyChanges(false, notify = false)
        ca.selectedPaths.clear()
        ca.selectedPaths.addAll(path.children)
        ca.selectedPaths.add(path)
        ca.applyChanges(true)
        updateActionStates()
    }

    // --- Clipping and colouring ---

    /** Shows or leaves the mask mode for the base image; leaving it drops the base image. */
    fun setEditingState(on: Boolean) {
        val activity = mainActivity
        val b = binding ?: return
        if (on) {
            resetCanvas()
            activity.editMode = 2
            // The brush clears the mask, which uncovers the part that becomes the new layer.
            activity.brushMode = 1
            AppUtils.show(b.editButtons)
            AppUtils.show(b.changeFgColor)
            AppUtils.hide(b.fabAddImage)
        } else {
            val base = activity.baseImage
            activity.finishColoring()
            resetEditState()
            if (base != null && base !== activity.backgroundImage) base.bitmap.recycle()
            activity.baseImage = null
            AppUtils.setVisible(b.fabAddImage, activity.backgroundImage == null)
            activity.updateImageRect()
        }
        updateActionStates()
        invalidateCanvas()
    }

    fun resetEditState() {
        val activity = mainActivity
        val b = binding ?: return
        activity.editMode = 1
        activity.brushMode = 2
        activity.cutterState = null
        activity.activeBox = null
        // Mask strokes and trim points can't be undone once the mask and the trim shape are gone.
        for (tasks in listOf(activity.runningTasks, activity.deferredTasks)) tasks.removeAll { it is AddMyPathTask || it is AddPointTask || it is RemovePointsTask }
        AppUtils.hide(b.editButtons)
        AppUtils.hide(b.changeFgColor)
        AppUtils.hide(b.strokeWidthCont)
        updateActionStates()
    }

    /**
     * Turns the canvas touches from the mask brush to the trim stencil, put over the picture's
     * centre the first time: dragged by its centre it adds the trim shape's points, by its corner
     * handle it only moves.
     */
    fun startTrimming() {
        val activity = mainActivity
        activity.brushMode = 2
        if (activity.activeBox == null) setCurrentPath(SmoothCurvePath().also { it.subtractive = true }, record = false, select = false)
        if (activity.cutterState == null) activity.cutterState = CutterState(this).also {
            it.setMode(2)
            it.cropRect.offsetTo(activity.canvasRect2.centerX() - it.offsetX, activity.canvasRect2.centerY() - it.offsetY)
        }
        invalidateCanvas()
    }

    /** The trim shape in base-image pixels, or null while it has fewer than 3 points. */
    private fun trimOutline(base: Bitmap): Path? {
        val box = mainActivity.activeBox as? SmoothCurvePath ?: return null
        if (box.pointCount < 3) return null
        val matrix = Matrix()
        matrix.setRectToRect(mainActivity.fittedRect, RectF(0f, 0f, base.width.toFloat(), base.height.toFloat()), Matrix.ScaleToFit.FILL)
        return Path(box.path).also { it.transform(matrix) }
    }

    /** The base image uncovered by the mask, full size, as a new layer over the canvas. */
    suspend fun getImagePathFromMask(): Int = addMaskedImage(false)

    /** The base image uncovered by the mask, cropped to its visible part, as a new layer. */
    suspend fun trimAndGetNewImagePath(): Int = addMaskedImage(true)

    /** Returns the new layer's index, or -1 when nothing was uncovered. */
    private suspend fun addMaskedImage(trim: Boolean): Int {
        val activity = mainActivity
        val base = activity.baseImage?.bitmap ?: return -1
        val mask = activity.cloneMask?.maskBitmap ?: return -1
        val outline = trimOutline(base)
        val bitmap = withContext(Dispatchers.Default) { maskedImage(base, mask, trim, outline) } ?: return -1
        val bytes = withContext(Dispatchers.IO) {
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.toByteArray()
        }
        val id = withContext(Dispatchers.IO) {
            if (AppDb.instance == null || !AppDb.instance!!.isOpen) {
                AppDb.open(activity)
            }
            AppDb.instance!!.pixmapDao().insert(PixmapEntity().also { it.bytes = bytes }).toInt()
        }
        MainActivity.bitmapCache[id] = BitmapItem(bitmap, bytes.size)
        // Canvas units: the shorter canvas side is 1.
        val side = min(VectorPath.canvasWidth, VectorPath.canvasHeight)
        val canvasW = VectorPath.canvasWidth / side
        val canvasH = VectorPath.canvasHeight / side
        val path = ImagePath()
        path.resourceId = id
        if (trim) {
            val scale = 0.5f * min(canvasW / bitmap.width, canvasH / bitmap.height)
            val w = bitmap.width * scale
            val h = bitmap.height * scale
            path.setPoints(PointF((canvasW - w) / 2f, (canvasH - h) / 2f), PointF((canvasW + w) / 2f, (canvasH + h) / 2f))
        } else {
            path.setPoints(PointF(0f, 0f), PointF(canvasW, canvasH))
        }
        addPath(path, select = false)
        return activity.layers.indexOf(path)
    }

    /** Only the inside of [outline], when there is one, is kept. */
    private fun maskedImage(base: Bitmap, mask: Bitmap, trim: Boolean, outline: Path?): Bitmap? {
        val out = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        outline?.let { canvas.clipPath(it) }
        canvas.drawBitmap(base, 0f, 0f, null)
        val paint = Paint()
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawBitmap(mask, null, Rect(0, 0, base.width, base.height), paint)
        val w = out.width
        val h = out.height
        val pixels = IntArray(w * h)
        out.getPixels(pixels, 0, w, 0, 0, w, h)
        var left = w
        var top = h
        var right = -1
        var bottom = -1
        for (y in 0 until h) for (x in 0 until w) {
            if (pixels[y * w + x] ushr 24 != 0) {
                if (x < left) left = x
                if (x > right) right = x
                if (y < top) top = y
                if (y > bottom) bottom = y
            }
        }
        if (right < 0) {
            out.recycle()
            return null
        }
        if (!trim) return out
        val cropped = Bitmap.createBitmap(out, left, top, right - left + 1, bottom - top + 1)
        if (cropped !== out) out.recycle()
        return cropped
    }

    /** Opens the image grid; the picked image becomes the background. */
    fun pickBackgroundImage() {
        mainActivity.pickingBackground = true
        navigate(R.id.nav_image_grid)
    }

    private fun startNewProject() {
        val activity = mainActivity
        activity.layers.clear()
        activity.clearAllTasks()
        activity.recycleMainBitmap()
        activity.baseImage = null
        activity.finishColoring()
        activity.currentProject = null
        activity.bgBox.fillColor = 0
        activity.bgBox.fillGradient = null
        MainActivity.saveChanges = false
    }

    // --- Toolbar and panels ---

    /** Shows the actions that fit the state: mask mode, a selection, or the canvas itself. */
    fun updateActionStates() {
        val activity = mainActivity
        val b = binding ?: return
        val items = activity.actionItems
        if (items.isEmpty()) return
        activity.clearHighlights()
        fun show(vararg ids: Int) {
            for (id in ids) items[id]?.visible = true
        }
        show(R.id.action_undo, R.id.action_redo)
        val ca = b.renderView.pathTransformer
        val selected = ca.selectedPaths.firstOrNull() ?: activity.selectedBox
        when {
            activity.baseImage != null -> show(R.id.action_brush, if (activity.isErasing()) R.id.action_paint else R.id.action_erase)
            selected != null -> {
                show(R.id.action_delete, R.id.action_duplicate, R.id.action_z_up, R.id.action_z_down,
                    R.id.action_opacity, R.id.action_enable_multi_select)
                // OK ends the point editing of a single path or the helper mode; a framed group has no OK.
                if (activity.selectedBox != null || ca.expandedPreviewMode) show(R.id.action_ok)
                // Flipping works on the framed selection.
                if (ca.isTransforming) show(R.id.action_flip)
                when (selected) {
                    is ImagePath -> show(R.id.action_image_color, R.id.action_image_alpha, R.id.action_image_mode)
                    is TextShape -> {
                        show(R.id.action_fill_color, R.id.action_stroke_color, R.id.action_text_outline)
                        // A bubble's outline, framed with its text, keeps its stroke width.
                        if (ca.selectedPaths.any { it !is TextShape }) show(R.id.action_stroke_width)
                    }
                    else -> show(R.id.action_fill_color, R.id.action_stroke_color, R.id.action_stroke_width)
                }
            }
            else -> {
                show(R.id.action_background, R.id.action_canvas_size, R.id.action_add_clipping, R.id.action_bubbles,
                    R.id.action_faces, R.id.action_save, R.id.action_export, R.id.action_enable_multi_select)
                if (activity.backgroundImage != null) show(R.id.action_coloring)
            }
        }
        // A clipping's trim shape: the stencil takes the touches until erase or paint is picked.
        if (activity.baseImage != null && activity.baseImage !== activity.backgroundImage && activity.isBrushActive()) show(R.id.action_trim)
        activity.refreshViews(false)
        updateUndoRedoButtons()
    }

    fun updateUndoRedoButtons() {
        val activity = mainActivity
        activity.actionItems[R.id.action_undo]?.enabled = activity.runningTasks.isNotEmpty()
        activity.actionItems[R.id.action_redo]?.enabled = activity.deferredTasks.isNotEmpty()
        activity.toolbarHorAdapter.notifyDataSetChanged()
        activity.toolbarVerAdapter.notifyDataSetChanged()
    }

    /** The ruler is the tool panel; a canvas tap closes it. */
    fun isToolPanelShown(): Boolean = binding?.ruler?.visibility == View.VISIBLE

    fun refreshToolbar() {
        hideRuler()
        updateActionStates()
    }

    /** Closes the colour picker or the brush panel; true when one was open. */
    fun closeDialogs(): Boolean {
        val b = binding ?: return false
        return when {
            b.colorPickerCont.visibility == View.VISIBLE -> {
                b.colorPickerCancel.performClick()
                true
            }
            b.strokeWidthCont.visibility == View.VISIBLE -> {
                b.strokeWidthCancel.performClick()
                true
            }
            else -> false
        }
    }

    /** The options panel is the overflow list of toolbar actions. */
    fun showOptionsPanel(show: Boolean) {
        mainActivity.setVerToolbarVisible(show)
    }

    /** Hides the tutorial prompt; true when it was showing. */
    fun dismissPopup(): Boolean {
        val b = binding ?: return false
        if (b.tutorialCont.visibility != View.VISIBLE) return false
        AppUtils.hide(b.tutorialCont)
        return true
    }

    /** A tap beside a framed selection ends it; the canvas puts the selection back for this call. */
    fun showSelectionMenu() {
        binding?.renderView?.pathTransformer?.applyChanges(false)
    }

    fun setSelectionActive(active: Boolean) {
        if (!active) {
            hideRuler()
            showTextOptions(false)
        }
        updateActionStates()
    }

    /** The open ruler's edit as undo steps, one for each path it changed; null while no ruler is open. */
    private var rulerEdit: (() -> List<PathAction>)? = null

    /** Keeps [state] of [paths] as the ruler opens; its closing records [task] for each path whose state changed. */
    private fun recordRulerEdit(paths: List<VectorPath>, state: (VectorPath) -> Any, task: (VectorPath, Any) -> PathAction) {
        val before = paths.map(state)
        rulerEdit = { paths.indices.filter { state(paths[it]) != before[it] }.map { task(paths[it], before[it]) } }
    }

    /** Closes the ruler; what it changed becomes one undo step. */
    private fun hideRuler() {
        val b = binding ?: return
        val tasks = rulerEdit?.invoke().orEmpty()
        rulerEdit = null
        if (tasks.isNotEmpty()) {
            mainActivity.addTask(GroupTask(tasks.toTypedArray()))
            updateUndoRedoButtons()
        }
        AppUtils.hide(b.ruler)
    }

    /** The image's colour, alpha, mode and grey since its saveState, as an undo step. */
    private fun imageEdit(image: ImagePath): PathAction =
        ImageEditTask(mainActivity, image, image.savedColor, image.savedAlpha, image.savedMode, image.savedFlip, image.color, image.alpha, image.mode, image.flipped)

    /** Points the shared ruler at the option of [actionId] for the selection. */
    private fun showRuler(actionId: Int) {
        val activity = mainActivity
        val b = binding ?: return
        val ruler = b.ruler
        val selection = Ref.ObjectRef<VectorPath?>()
        selection.element = activity.selectedBox
        val items = ArrayList(b.renderView.pathTransformer.selectedPaths)
        val target = activity.activeLayer
        // The paths the opacity and stroke width sliders change.
        val edited = selection.element?.let { listOf(it) } ?: items.map { getRootPath(it) }.distinct()
        ruler.setRulerListener(null)
        ruler.purpose = actionId
        val value: Int
        when (actionId) {
            R.id.action_opacity -> {
                ruler.setMinVal(0)
                ruler.setMaxVal(100)
                value = (target.opacity * 100 / 255f).roundToInt()
                ruler.setCurrentValue(value)
                ruler.setRulerListener(AlphaSliderListener(this, selection, items))
                recordRulerEdit(edited, { it.opacity }) { path, old -> AlphaTask(path, old as Int, path.opacity) }
            }
            R.id.action_stroke_width -> {
                ruler.setMinVal(0)
                ruler.setMaxVal(100)
                value = (target.relativeStrokeWidth * 1000).roundToInt()
                ruler.setCurrentValue(value)
                ruler.setRulerListener(ScaleSliderListener(this, value, selection, items, false))
                recordRulerEdit(edited, { it.relativeStrokeWidth }) { path, old -> ChangeZOrderCommand(path, old as Float, path.relativeStrokeWidth) }
            }
            R.id.action_image_alpha -> {
                val image = target as? ImagePath ?: return
                ruler.setMinVal(0)
                ruler.setMaxVal(40)
                ruler.setCurrentValue(image.alpha)
                ruler.setRulerListener(RulerProgressListener(this))
                image.saveState()
                recordRulerEdit(listOf(image), { image.alpha }) { _, _ -> imageEdit(image) }
            }
            R.id.action_image_mode -> {
                val image = target as? ImagePath ?: return
                ruler.setMinVal(0)
                ruler.setMaxVal(25)
                ruler.setCurrentValue(image.mode)
                ruler.setRulerListener(RulerValueListener(this, image))
                image.saveState()
                recordRulerEdit(listOf(image), { image.mode }) { _, _ -> imageEdit(image) }
            }
            else -> {
                val text = target as? TextShape ?: return
                ruler.setMinVal(0)
                ruler.setMaxVal(20)
                ruler.setCurrentValue(text.text.textSize)
                ruler.setRulerListener(StrokeWidthSliderListener(this, text))
            }
        }
        AppUtils.show(ruler)
    }

    /** Sets the selected image's alpha, 0..40 with 20 as unchanged, and redraws it. */
    fun setImageAlpha(value: Int) {
        val image = mainActivity.activeLayer as? ImagePath ?: return
        image.alpha = value
        mainActivity.renderImage(image)
        mainActivity.markDirty()
    }

    // --- Text ---

    fun showTextOptions(show: Boolean) {
        val b = binding ?: return
        AppUtils.setVisible(b.topInputText, show)
        AppUtils.setVisible(b.textFont, show)
    }

    fun updateTextControls() {
        val b = binding ?: return
        val shape = b.renderView.pathTransformer.selectedPaths.firstOrNull() as? TextShape ?: return
        b.topInputText.setText(shape.text.texts.joinToString("\n"))
    }

    fun openFontPickerDialog() {
        val shape = binding?.renderView?.pathTransformer?.selectedPaths?.firstOrNull() as? TextShape ?: return
        val names = MainActivity.typefaceNames
        val adapter = FontListAdapter(this)
        adapter.selectedPosition = names.indexOf(shape.text.fontName)
        AlertDialog.Builder(mainActivity).setAdapter(adapter) { _, which ->
            val name = names[which]
            shape.text.fontName = name
            shape.text.typeface = if (name == "default.ttf") Typeface.DEFAULT
            else try {
                Typeface.createFromAsset(mainActivity.assets, "fonts/$name")
            } catch (e: Exception) {
                null
            }
            mainActivity.markDirty()
        }.show()
    }

    // --- Colour ---

    /** Opens the colour picker for [purpose] (0 stroke, 1 fill, 2 background, 5 image) at gradient stop [index]. */
    fun applyColorPick(purpose: Int, index: Int) {
        val activity = mainActivity
        val b = binding ?: return
        val picker = b.colorPicker
        activity.isForegroundSelected = purpose == 0
        val layer = if (purpose == 2) activity.bgBox else activity.activeLayer
        val targets = if (purpose != 2 && b.renderView.pathTransformer.selectedPaths.isNotEmpty()) b.renderView.pathTransformer.selectedPaths else listOf(layer)
        // Cancel restores these.
        for (path in targets) {
            if (path is ImagePath) {
                path.saveState()
            } else {
                path.savedColor = if (purpose == 0) path.strokeColor else path.fillColor
                path.savedGradient = if (purpose == 0) path.strokeGradient else path.fillGradient
            }
        }
        val gradient = if (purpose == 0) layer.strokeGradient else if (purpose == 5) null else layer.fillGradient
        var color = when {
            // The picker's alpha is the image's alpha (0..40), as the grey bars switch gives it.
            layer is ImagePath && purpose == 5 -> ((layer.alpha / 40f * 255f).roundToInt() shl 24) or (layer.color and 0xFFFFFF)
            purpose == 0 -> layer.strokeColor
            else -> layer.fillColor
        }
        picker.purpose = purpose
        picker.active = true
        picker.setGradient(gradient != null)
        stashedGradient = null
        if (gradient != null) {
            gradientAdapter.pointCount = gradient.colors.size
            gradientAdapter.selectedIndex = if (index < gradient.colors.size) index else 0
            gradientAdapter.notifyDataSetChanged()
            updateGradientTypeRadio(gradient)
            color = gradient.colors[gradientAdapter.selectedIndex]
            AppUtils.show(b.gradientCont)
        } else {
            AppUtils.hide(b.gradientCont)
        }
        picker.applyColor(color, true)
        // Showing the colour is no edit: the hex watcher skips it, as it does while the bars slide
        // (else an image's tint would be applied back in the picker's grey mode).
        picker.sliding = true
        b.hexInput.setText(AppUtils.formatHexColor(color))
        picker.sliding = false
        b.hexInput.setBackgroundResource(R.drawable.selector_active_square)
        updateGradientIcon()
        updateGrayPaletteIcon()
        hideRuler()
        AppUtils.hide(b.strokeWidthCont)
        AppUtils.show(b.colorPickerCont)
        updateActionStates()
    }

    /** Applies [color] to the selection, or to the active layer or background box, for [purpose]. */
    fun applyToSelection(purpose: Int, color: Int, applyAll: Boolean) {
        val activity = mainActivity
        val b = binding ?: return
        val apply = ApplyValueToItemFunction(this, purpose, color, applyAll)
        val selected = b.renderView.pathTransformer.selectedPaths
        when {
            purpose == 2 -> apply(activity.bgBox)
            selected.isNotEmpty() -> for (path in selected) apply(path)
            else -> apply(activity.activeLayer)
        }
        activity.markDirty()
    }

    /** Gives the other selected paths their own copy of the gradient the active path got. */
    fun copyGradientToSelection(gradient: Gradient?) {
        val activity = mainActivity
        val b = binding ?: return
        val active = activity.activeLayer
        for (path in b.renderView.pathTransformer.selectedPaths) {
            if (path === active) continue
            if (b.colorPicker.purpose == 0) path.strokeGradient = gradient?.copy() else path.fillGradient = gradient?.copy()
        }
        invalidateCanvas()
    }

    fun hideColorPicker() {
        val b = binding ?: return
        AppUtils.hide(b.colorPickerCont)
        AppUtils.hide(b.gradientCont)
        updateActionStates()
    }

    /** Keeps the picked colours and records them as one undo step. */
    fun commitColors() {
        val activity = mainActivity
        val b = binding ?: return
        val purpose = b.colorPicker.purpose
        val stroke = purpose == 0
        val targets = if (purpose != 2 && b.renderView.pathTransformer.selectedPaths.isNotEmpty()) b.renderView.pathTransformer.selectedPaths
        else listOf(if (purpose == 2) activity.bgBox else activity.activeLayer)
        val tasks = ArrayList<PathAction>()
        for (path in targets) {
            if (path is ImagePath) {
                tasks.add(imageEdit(path))
                continue
            }
            val now = if (stroke) AdvanceColor(path.strokeColor, path.strokeGradient) else AdvanceColor(path.fillColor, path.fillGradient)
            tasks.add(ColorTask(path, now, AdvanceColor(path.savedColor, path.savedGradient), stroke))
        }
        if (tasks.isNotEmpty()) activity.addTask(GroupTask(tasks.toTypedArray()))
        hideColorPicker()
        b.colorPicker.active = false
        activity.markDirty()
        updateActionStates()
    }

    fun updateGradientTypeRadio(gradient: Gradient) {
        val group = binding?.radioGroup ?: return
        group.setOnCheckedChangeListener(null)
        group.check(
            when (gradient.mode) {
                2 -> R.id.radio_radial
                3 -> R.id.radio_sweep
                else -> R.id.radio_linear
            }
        )
        group.setOnCheckedChangeListener(ShapeRadioListener(this))
    }

    fun updateGradientIcon() {
        val b = binding ?: return
        b.colorPickerGradient.alpha = if (b.colorPicker.gradient) 1f else 0.5f
    }

    fun updateGrayPaletteIcon() {
        val b = binding ?: return
        b.colorPickerSwapBars.alpha = if (b.colorPicker.grayMode) 1f else 0.5f
    }

    /** Shows the colour of gradient stop [index] in the picker and the hex field. */
    fun showGradientStopColor(index: Int) {
        val b = binding ?: return
        val colors = mainActivity.getActiveGradient().colors
        if (index >= colors.size) return
        b.colorPicker.applyColor(colors[index], true)
        b.hexInput.setText(AppUtils.formatHexColor(colors[index]))
        updateGrayPaletteIcon()
    }

    // --- Brush panel ---

    fun updatePreviewBall() {
        val ball = binding?.previewBall ?: return
        ball.pathThickness = getBrushSize()
        ball.invalidate()
    }

    fun setStrokeWidthVisible(visible: Boolean) {
        val b = binding ?: return
        if (visible) {
            savedBrushWidth = MainActivity.brushWidth
            savedBrushBlur = MainActivity.brushBlur
            b.strokeWidthSlider.progress = (sqrt(MainActivity.brushWidth) * 100).roundToInt()
            b.strokeBlurSlider.progress = (MainActivity.brushBlur * 100).roundToInt()
            b.strokeWidthCircle.isChecked = mainActivity.showStrokeCircle
            b.previewBall.scaleFactor = MainActivity.displayScale
            updatePreviewBall()
            AppUtils.hide(b.editButtons)
        } else if (mainActivity.baseImage != null) {
            AppUtils.show(b.editButtons)
        }
        AppUtils.setVisible(b.strokeWidthCont, visible)
    }

    // --- Export and tutorial ---

    fun onImageSaved(result: Int) {
        navigate(R.id.nav_drawing)
    }

    /** "Understood": the prompt is not shown again. */
    fun dismissTutorialPrompt() {
        val b = binding ?: return
        AppUtils.hide(b.tutorialCont)
        mainActivity.isFirstRun = false
        AppUtils.putBooleanPref(mainActivity, "kst", false)
    }
}

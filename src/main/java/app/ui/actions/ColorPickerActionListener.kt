/*
 * Routes clicks from the four colour picker buttons to handlers that confirm the colours, revert
 * them, switch gradient mode on or off, or switch the picker between gray and colour bars. Every
 * handler reads and writes shared state on the fragment's binding: the picker's `gradient`,
 * `grayMode`, `purpose` and `currentColor`, plus the render view's `pathTransformer`. Cancel
 * restores the `saved*` values of the selected paths, or of the active layer when nothing is
 * selected. The gradient toggle parks the current gradient in `mainFragment.stashedGradient` when
 * switched off and brings it back when switched on.
 */
package app.ui.actions

import android.animation.ValueAnimator
import android.view.View
import app.bezier.ImagePath
import app.cutter.view.Gradient
import app.media.HeightAnimatorListener
import app.util.AppUtils
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment
import kotlin.math.round

/**
 * Implements `(View) -> Unit` so one instance can be set as the click listener on several views; a
 * click from any view whose id is not matched here does nothing.
 */
class ColorPickerActionListener(private val mainFragment: MainFragment) : (View) -> Unit {
    override fun invoke(it: View) {
        when (it.id) {
            R.id.color_picker_ok -> onPickerOk()
            R.id.color_picker_cancel -> onPickerCancel()
            R.id.color_picker_gradient -> onPickerGradient()
            R.id.color_picker_swap_bars -> onPickerSwapBars()
        }
    }
    
    private fun onPickerOk() {
        // In gradient mode OK only closes the picker, keeps it active and refreshes action states;
        // in flat mode `commitColors` does the work.
        if (mainFragment.binding!!.colorPicker.gradient) {
            mainFragment.hideColorPicker()
            mainFragment.binding!!.colorPicker.setActive(true)
            mainFragment.updateActionStates()
        } else {
            mainFragment.commitColors()
        }
    }
    
    private fun onPickerCancel() {
        val selection = mainFragment.binding!!.renderView.pathTransformer.selectedPaths
        
        // Only the first selected path is checked; with purpose 5 and an `ImagePath` there, its
        // saved colour, alpha, mode and flip are restored, the image is re-rendered and the bitmap
        // cache is pruned.
        if (selection.isNotEmpty() && selection[0] is ImagePath && mainFragment.binding!!.colorPicker.purpose == 5) {
             val ip = selection[0] as ImagePath
             ip.color = ip.savedColor
             ip.alpha = ip.savedAlpha
             ip.mode = ip.savedMode
             ip.flipped = ip.savedFlip
             mainFragment.mainActivity.renderImage(ip)
             mainFragment.mainActivity.pruneBitmapCache()
             
        } else if (selection.isNotEmpty()) {
            // isForegroundSelected picks stroke or fill. The gradient and colour both revert to
            // savedGradient and savedColor.
            selection.forEach { path ->
                if (mainFragment.mainActivity.isForegroundSelected) path.strokeGradient = path.savedGradient
                else path.fillGradient = path.savedGradient
                
                if (mainFragment.mainActivity.isForegroundSelected) path.strokeColor = path.savedColor
                else path.fillColor = path.savedColor
            }
        } else {
            // No selection, so only the active layer's stroke or fill gradient and colour are
            // reverted.
            val activePath = mainFragment.mainActivity.activeLayer
            if (mainFragment.mainActivity.isForegroundSelected) activePath.strokeGradient = activePath.savedGradient
            else activePath.fillGradient = activePath.savedGradient
            
             if (mainFragment.mainActivity.isForegroundSelected) activePath.strokeColor = activePath.savedColor
            else activePath.fillColor = activePath.savedColor
        }
        
        mainFragment.binding!!.renderView.invalidate()
        // Preview mode is turned off before the flat paths are refreshed, and the view is redrawn
        // again once the picker is hidden.
        mainFragment.binding!!.renderView.pathTransformer.expandedPreviewMode = false
        
        mainFragment.hideColorPicker()
        mainFragment.binding!!.colorPicker.setActive(false)
        mainFragment.binding!!.renderView.pathTransformer.refreshFlatPaths()
        mainFragment.updateActionStates()
        mainFragment.binding!!.renderView.invalidate()
    }
    
    private fun onPickerGradient() {
         // Gradient is on, so this turns it off. The current gradient is stashed in stashedGradient so
         // turning it back on restores it.
         if (mainFragment.binding!!.colorPicker.gradient) {
            mainFragment.binding!!.renderView.pathTransformer.expandedPreviewMode = false
            val activePath = mainFragment.mainActivity.activeLayer
            
            // For purpose 2 the background box's fill gradient is stashed as the same object, not
            // a copy; otherwise a copy of the active layer's stroke or fill gradient is stashed,
            // which is null when the layer has none.
            val g = if (mainFragment.binding!!.colorPicker.purpose == 2) {
                mainFragment.mainActivity.bgBox.fillGradient!!
            } else {
                if (mainFragment.mainActivity.isForegroundSelected) activePath.strokeGradient?.copy() else activePath.fillGradient?.copy()
            }
            mainFragment.stashedGradient = g
            
            // Purpose 0 clears the stroke gradient; every other purpose clears the fill gradient.
            when (mainFragment.binding!!.colorPicker.purpose) {
                0 -> activePath.strokeGradient = null
                1 -> activePath.fillGradient = null
                else -> activePath.fillGradient = null
            }
            mainFragment.copyGradientToSelection(null)
            
            mainFragment.binding!!.colorPicker.setGradient(false)
            mainFragment.mainActivity.hideViewCollapsing(mainFragment.binding!!.gradientCont)
            // The flat colour now shown by the picker is pushed to the selection, with `false`
            // matching gradient mode being off.
            mainFragment.applyToSelection(mainFragment.binding!!.colorPicker.purpose, mainFragment.binding!!.colorPicker.currentColor, false)
            
        } else {
            mainFragment.binding!!.renderView.pathTransformer.expandedPreviewMode = true
            val activePath = mainFragment.mainActivity.activeLayer
            // Restores the stashed gradient, or builds `Gradient(1)` when nothing is stashed, and
            // assigns it to stroke for purpose 0 and to fill otherwise.
            val g = mainFragment.stashedGradient ?: Gradient(1)
            
             when (mainFragment.binding!!.colorPicker.purpose) {
                0 -> activePath.strokeGradient = g
                1 -> activePath.fillGradient = g
                else -> activePath.fillGradient = g
            }
             mainFragment.copyGradientToSelection(g)
             
            val adapter = mainFragment.gradientAdapter
            // The adapter shows one row per gradient stop and starts with the first stop selected.
            adapter.pointCount = g.colors.size
            adapter.selectedIndex = 0
            adapter.notifyDataSetChanged()
            mainFragment.updateGradientTypeRadio(g)
            
            mainFragment.binding!!.colorPicker.setGradient(true)
            
            mainFragment.mainActivity
            val gradientCont = mainFragment.binding!!.gradientCont
            val targetHeight = mainFragment.resources.getDimensionPixelSize(R.dimen.grad_stuff_h)
            // Expand the gradient container to its target height
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 250
            animator.addUpdateListener(HeightAnimatorListener(gradientCont, targetHeight))
            animator.start()
            AppUtils.show(gradientCont)
            
            // The hex field and the selection both take the gradient's first stop colour, and
            // `true` marks gradient mode.
            mainFragment.binding!!.hexInput.setText(AppUtils.formatHexColor(g.colors[0]))
            
            mainFragment.applyToSelection(mainFragment.binding!!.colorPicker.purpose, g.colors[0], true)
        }
        mainFragment.updateGradientIcon()
    }
    
    private fun onPickerSwapBars() {
        // Leaving gray mode starts at opaque `0xFF00FFFF`, and entering it starts at opaque
        // `0xFF808080`; both branches then refresh the picker in the same order and report the
        // change through `onColorChanged`.
        if (mainFragment.binding!!.colorPicker.grayMode) {
            val colorPicker = mainFragment.binding!!.colorPicker
            var color = 0xFF00FFFF.toInt()
            
            val activePath = mainFragment.mainActivity.activeLayer
            if (activePath is ImagePath) {
                // Only when the active layer is an `ImagePath` and purpose is 5, the colour's
                // alpha byte comes from the image alpha scaled from 0..40 to 0..255, for example
                // 20 → round(127.5) = 128 and 40 → 255.
                if (mainFragment.binding!!.colorPicker.purpose == 5) {
                    val alpha = activePath.alpha
                    val opacity = round(alpha.toFloat() / 40f * 255f).toInt()
                    // `shl 24` puts the opacity in the top byte and the mask keeps the RGB bytes,
                    // so `0xFF00FFFF` with opacity 128 becomes `0x8000FFFF`.
                    color = (opacity shl 24) or (color and 0x00FFFFFF)
                }
            }
            colorPicker.grayMode = false
            colorPicker.currentColor = color
            // The height divisor, slider positions and saturation gradient are all recomputed from
            // the new colour before the view is redrawn.
            colorPicker.updateHeightDivisor()
            colorPicker.updateSliderPositions()
            colorPicker.updateSaturationGradient()
            colorPicker.invalidate()
            colorPicker.onColorChanged?.invoke(colorPicker.currentColor, colorPicker.purpose, colorPicker.gradient, true)
        } else {
             val colorPicker = mainFragment.binding!!.colorPicker
             var color = 0xFF808080.toInt()
             
            val activePath = mainFragment.mainActivity.activeLayer
            if (activePath is ImagePath) {
                 if (mainFragment.binding!!.colorPicker.purpose == 5) {
                    val alpha = activePath.alpha
                    val opacity = round(alpha.toFloat() / 40f * 255f).toInt()
                    color = (opacity shl 24) or (color and 0x00FFFFFF)
                }
            }
            colorPicker.grayMode = true
            colorPicker.currentColor = color
            colorPicker.updateHeightDivisor()
            colorPicker.updateSliderPositions()
            colorPicker.updateSaturationGradient()
            colorPicker.invalidate()
            colorPicker.onColorChanged?.invoke(colorPicker.currentColor, colorPicker.purpose, colorPicker.gradient, true)
        }
        
        // The gray palette icon is updated after either branch to match the new `grayMode`.
        mainFragment.updateGrayPaletteIcon()
    }
}

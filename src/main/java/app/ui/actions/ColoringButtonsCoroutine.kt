/*
 * Finishes a coloring step, applies the path it yields and restores the controls. An index of -1
 * from getImagePathFromMask means failure and calls onColoringFailed; otherwise applyTransform
 * runs, and the first time, while "key_sle" is still true, the selected paths are nudged and
 * transformed again.
 */
package app.ui.actions

import app.util.AppUtils
import app.util.AppUtils.hide
import app.util.AppUtils.setVisible
import com.pellania.lannotra.fragments.MainFragment
import kotlin.math.min

/**
 * Pabeidz krāsošanu, pielieto rezultātu un atjauno saskarni.
 * Pirmajā reizē ceļus vienreiz pārvieto, lai tie būtu labāk redzami.
 */
internal suspend fun MainFragment.procColoringButtonsCoroutine() {
    // Read before baseImage is set to null below, so it records whether editing started from the
    // background image.
    val isColoring = mainActivity.baseImage == mainActivity.backgroundImage
    val indexPath = getImagePathFromMask()
    mainActivity.finishColoring()
    resetEditState()
    mainActivity.baseImage = null
    mainActivity.invalidateCanvas()
    if (indexPath != -1) {
        applyTransform(indexPath)
        if (isColoring && AppUtils.getBooleanPref(
                mainActivity,
                "key_sle", true
            )
        ) {
            val transformer = binding!!.renderView.pathTransformer
            val paths = binding!!.renderView.pathTransformer.selectedPaths
            // The offset is the converted 30 dp divided by the shorter canvas side, e.g. 60 over a
            // 600 by 1000 canvas gives 0.1 on both axes.
            val offset = AppUtils.dpToPx(30, transformer.activity).toFloat() /
                min(transformer.activity.canvasRect.width(), transformer.activity.canvasRect.height())
            for (path in paths) {
                for (point in path.children) point.translate(offset, offset, true)
                path.translate(offset, offset, true)
            }
            applyTransform(indexPath)
            AppUtils.putBooleanPref(mainActivity, "key_sle", false)
        }
    } else {
        mainActivity.onColoringFailed()
    }
    val binding = binding!!
    binding.changeFgColor.hide()
    binding.fabAddImage.setVisible(mainActivity.backgroundImage == null)
    mainActivity.setStatusText("")
    mainActivity.setMenuEnabled(true)
    mainActivity.hidePleaseWait()
    updateActionStates()
}

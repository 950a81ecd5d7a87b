package app.ui.actions

import app.util.AppUtils.setVisible
import com.pellania.lannotra.fragments.MainFragment

/** Apstrādā OK nospiešanu: izveido jauno attēlu un atjauno saskarni. */
internal suspend fun MainFragment.runOkPressed() {
    mainActivity.showPleaseWait()
    // -1 marks a failed clone.
    val path = trimAndGetNewImagePath()
    resetEditState()
    // Cleared before applyTransform, which therefore never sees the old base image.
    mainActivity.baseImage = null
    val binding = binding!!
    binding.fabAddImage.setVisible(mainActivity.backgroundImage == null)
    mainActivity.hidePleaseWait()
    if (path != -1) applyTransform(path) else mainActivity.onCloneFailed()
    // The toolbar follows the state left, success or not.
    updateActionStates()
}

package app.ui.actions

import app.utils.setVisible
import com.pellania.lannotra.fragments.MainFragment

/** Apstrādā OK nospiešanu: izveido jauno attēlu un atjauno saskarni. */
internal suspend fun MainFragment.runOkPressed() {
    mainActivity.showProgress()
    // -1 marks a failed clone.
    val path = trimAndGetNewImagePath()
    resetEditState()
    // Cleared before applyTransform, which therefore never sees the old base image.
    mainActivity.baseImage = null
    binding.fabAddImage.setVisible(mainActivity.backgroundImage == null)
    mainActivity.hideProgress()
    if (path != -1) applyTransform(path) else mainActivity.onCloneFailed()
}

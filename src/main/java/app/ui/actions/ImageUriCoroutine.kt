/*
 * Resolves the picked URI to a file path, loads the bitmap with its info and passes both to the
 * activity, then saves the session and sets saveChanges. A failure at either step only shows a
 * toast. The wait indicator is hidden in every case, and only on success is imagePicked set and
 * the activity relaunched at home.
 */
package app.ui.actions

import android.net.Uri
import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.fragments.ImageGridFragment

/**
 * Coroutine to load an image URI.
 *
 */
suspend fun loadImageUri(fragment: ImageGridFragment, imageUri: Uri) {
    var restart = false
    val activity = fragment.getMainActivity()
    val imagePath = activity.getImagePathFromUri(imageUri)
    if (imagePath == null) {
        fragment.getMainActivity().showToast()
    } else {
        val result = fragment.getMainActivity().getBitmapWithInfo(imagePath)
        if (result == null) {
            fragment.getMainActivity().showToast()
        } else {
            fragment.getMainActivity().onImageLoaded(result.first, imagePath, result.second)
            fragment.getMainActivity().saveSessionAsync()
            MainActivity.saveChanges = true
            restart = true
        }
    }
    fragment.getMainActivity().hidePleaseWait()
    if (restart) {
        fragment.getMainActivity().imagePicked = true
        fragment.getMainActivity().relaunchAtHome()
    }
}

/*
 * Loads an image from the task's intent as the background photo, then hides the wait indicator. If
 * a background image was set, a MainFragment editor hides its canvas and matches the render view's
 * aspect ratio to the image. Otherwise a toast is shown.
 */
package app.media

import com.pellania.lannotra.fragments.MainFragment

class ProcImageIntentAsBackground {
    suspend fun run(task: ProcessImageIntentTask) {
        val activity = task.activity
        activity.getFgOrBgPhotoFromIntent(task.intent)
        activity.hidePleaseWait()
        if (activity.backgroundImage != null) {
            val activeEditor = activity.activeEditor
            if (activeEditor is MainFragment) {
                activeEditor.setCanvasVisible(false)
                val w = activeEditor.mainActivity.backgroundImage!!.width
                val h = activeEditor.mainActivity.backgroundImage!!.height
                // The aspect ratio is taken from the background image's pixel width and height.
                activeEditor.binding!!.renderView.updateAspectRatio(w.toFloat(), h.toFloat())
                activeEditor.updateActionStates()
            }
        } else {
            activity.showToast()
        }
    }
}

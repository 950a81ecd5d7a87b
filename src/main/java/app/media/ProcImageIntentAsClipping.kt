/*
 * Loads an image from the task's intent and hides the wait indicator. If the activity now has a
 * base image, a MainFragment editor hides its canvas and redraws it; otherwise a toast is shown.
 */
package app.media

import com.pellania.lannotra.fragments.MainFragment

class ProcImageIntentAsClipping {
    suspend fun run(task: ProcessImageIntentTask) {
        val activity = task.activity
        activity.getFgOrBgPhotoFromIntent(task.intent)
        activity.hidePleaseWait()
        if (activity.baseImage != null) {
            val activeEditor = activity.activeEditor
            if (activeEditor is MainFragment) {
                activeEditor.setCanvasVisible(false)
                activeEditor.refreshCanvas(true)
            }
        } else {
            activity.showToast()
        }
    }
}

/*
 * Reacts to a position picked in the projects list, by kind. For kind 0, a visible vertical
 * toolbar is just hidden. Otherwise the project at that position opens, after a prompt through
 * showMessage when MainActivity.saveChanges is set. Kind 1 hands the position to updateToolbar,
 * and any other kind throws.
 */
package app.ui.actions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MyProjectsFragment

class ProjectSelectListener(
    private val kind: Int, private val fragment: MyProjectsFragment
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        when (kind) {
            0 -> if (fragment.mainActivity.rvToolbarVer.visibility == View.VISIBLE) {
                fragment.mainActivity.setVerToolbarVisible(false)
            } else {
                // toggleSoftInput flips the current keyboard state, so it is called only while the
                // activity reports the keyboard as visible; this hides the keyboard before the
                // project opens or the prompt shows.
                if (fragment.mainActivity.isKeyboardVisible) {
                    val activity = fragment.mainActivity
                    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                }
                fragment.run {
                    if (MainActivity.saveChanges) {
                        mainActivity.showMessage(
                            R.string.you_have_an_open_project,
                            R.string.save_changes_quest,
                            PostOpenProjectLambda(fragment, position),
                            ResetAndOpenLambda(fragment, position)
                        )
                    } else {
                        openProject(position)
                    }
                }
            }
            1 -> fragment.updateToolbar(position)
            else -> throw NullPointerException()
        }
    }
}

package app.ui.actions

import android.view.MenuInflater
import android.view.View
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MyProjectsFragment

/**
 * Shower for the project menu.
 *
 */
class ProjectMenuShower(private val fragment: MyProjectsFragment) : (View, Int) -> Unit {
    /**
     * Invoke the function.
     *
     * @param view the view
     * @param position the position
     */
    override fun invoke(view: View, position: Int) {
        // Recorded on the fragment, which also receives the menu item clicks.
        fragment.selectedPosition = position
        val project = fragment.getAdapter().items[position]
        val popup = PopupMenu(fragment.getMainActivity(), view)
        val inflater: MenuInflater = popup.menuInflater
        inflater.inflate(R.menu.menu_project_options, popup.menu)
        popup.setOnMenuItemClickListener(fragment)
        // The new-project item is shown only for root projects, those without a folder.
        val isRootProject = project.folder == null
        val newMenu = popup.menu.findItem(R.id.action_new_project)
        if (newMenu != null) {
            newMenu.isVisible = isRootProject
        }
        try {
            // Force the popup to show the item icons.
            val field = popup.javaClass.getDeclaredField("mPopup")
            field.isAccessible = true
            val menuHelper = field[popup] as MenuPopupHelper
            menuHelper.setForceShowIcon(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        popup.show()
    }
}

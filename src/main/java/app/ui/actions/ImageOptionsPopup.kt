package app.ui.actions

import android.view.View
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MyImagesFragment

/**
 * Atver attēla opciju izvēlni ar ikonām un atceras izvēlētā attēla pozīciju [MyImagesFragment].
 */
internal class ImageOptionsPopup(private val frag: MyImagesFragment) : (View, Int) -> Unit {

    override fun invoke(v: View, pos: Int) {
        // Stored before the menu opens so the click listener knows which item it acts on.
        frag.selectedPosition = pos
        val popup = PopupMenu(frag.mainActivity, v)
        popup.menuInflater.inflate(R.menu.menu_images_options, popup.menu)
        popup.setOnMenuItemClickListener(frag)
        // If the reflective access fails, the error is only printed and the menu still opens,
        // without icons.
        try {
            // Ikonas izvēlnē parādās tikai, ja tās piespiež caur iekšējo lauku.
            val field = popup.javaClass.getDeclaredField("mPopup")
            field.isAccessible = true
            (field.get(popup) as MenuPopupHelper).setForceShowIcon(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        popup.show()
    }
}

/*
 * Refills the canvas size dialog's width and height fields from its saved values when the clicked
 * checkbox ends up checked; unchecking changes nothing.
 */
package app.dialogs

import android.view.View
import android.widget.CheckBox

class CheckedFillListener(private val dialog: CanvasSizeDialog): View.OnClickListener {

    override fun onClick(it: View?) {
        val checkBox = it as CheckBox
        if (checkBox.isChecked) {
            dialog.binding!!.width.setText(dialog.savedWidth?.toString())
            dialog.binding!!.height.setText(dialog.savedHeight?.toString())
        }
    }

}

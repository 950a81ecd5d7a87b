package app.dialogs

import android.view.View
import android.widget.CheckBox

class CheckedFillListener(private val adapter: CanvasSizeDialog): View.OnClickListener {

    /**
     * A checked box copies the original size into both fields, and unchecking leaves the typed
     * values.
     */
    override fun onClick(it: View?) {
        val checkBox = it as CheckBox
        if (checkBox.isChecked) {
            adapter.binding!!.width.setText(adapter.savedWidth?.toString())
            adapter.binding!!.height.setText(adapter.savedHeight?.toString())
        }
    }

}

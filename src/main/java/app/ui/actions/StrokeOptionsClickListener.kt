package app.ui.actions

import android.view.View
import android.widget.CheckBox

import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment

import app.util.AppUtils

class StrokeOptionsClickListener(
    private val kind: Int, private val owner: MainFragment
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // The checkbox state is stored in the activity before the same value is saved
                // under "show_sc".
                owner.mainActivity.hasBgImage = (view as CheckBox).isChecked
                AppUtils.putBooleanPref(owner.mainActivity, "show_sc", owner.mainActivity.hasBgImage)
            }
            1 -> {
                // Cancel puts the fragment's scaleX/scaleY back into the static fields. Otherwise
                // the current static values are saved under "stk_w" and "stk_blu".
                if (view!!.id == R.id.stroke_width_cancel) {
                    MainActivity.maxScale = owner.scaleX
                    MainActivity.defaultScale = owner.scaleY
                } else {
                    AppUtils.putFloatPref(owner.mainActivity, "stk_w", MainActivity.maxScale)
                    AppUtils.putFloatPref(owner.mainActivity, "stk_blu", MainActivity.defaultScale)
                }
                // The panel closes in both branches.
                owner.setStrokeWidthVisible(false)
            }
            else -> throw NullPointerException()
        }
    }
}

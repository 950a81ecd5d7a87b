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
                owner.mainActivity.showStrokeCircle = (view as CheckBox).isChecked
                AppUtils.putBooleanPref(owner.mainActivity, "show_sc", owner.mainActivity.showStrokeCircle)
            }
            1 -> {
                // Cancel puts the fragment's savedBrushWidth/savedBrushBlur back into the static fields. Otherwise
                // the current static values are saved under "stk_w" and "stk_blu".
                if (view!!.id == R.id.stroke_width_cancel) {
                    MainActivity.brushWidth = owner.savedBrushWidth
                    MainActivity.brushBlur = owner.savedBrushBlur
                } else {
                    AppUtils.putFloatPref(owner.mainActivity, "stk_w", MainActivity.brushWidth)
                    AppUtils.putFloatPref(owner.mainActivity, "stk_blu", MainActivity.brushBlur)
                }
                // The panel closes in both branches.
                owner.setStrokeWidthVisible(false)
            }
            else -> throw NullPointerException()
        }
    }
}

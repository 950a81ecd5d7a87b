/*
 * Routes toolbar clicks by kind to the activity's active editor. For kind 0, a view tagged with
 * the back string hides a shown vertical toolbar or else calls onBackPressed; other tags call
 * onBurgerClick.
 */
package app.ui.actions

import android.view.View
import android.widget.TextView

import com.pellania.lannotra.MainActivity
import com.pellania.lannotra.R
import com.pellania.lannotra.fragments.MainFragment

class ToolbarClickListener(
    private val kind: Int, private val owner: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> if (view!!.tag == owner.getString(R.string.back)) {
                when {
                    owner.rvToolbarVer.visibility == View.VISIBLE -> owner.setVerToolbarVisible(false)
                    else -> owner.activeEditor?.onBackPressed()
                }
            } else {
                owner.activeEditor?.onBurgerClick()
            }
            // Kind 1 shows a TextView's text as a message, only while a MainFragment is active and
            // the text is non-empty.
            1 -> if (owner.activeEditor is MainFragment) {
                (view as TextView).run {
                    if (text.toString().isNotEmpty()) {
                        owner.showMessage(null, text.toString())
                    }
                }
            }
            else -> throw NullPointerException()
        }
    }
}

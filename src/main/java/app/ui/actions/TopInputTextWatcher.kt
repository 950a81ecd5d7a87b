/*
 * Copies the top input field's text into the first selected path whenever the text changes, but
 * only if that path is a `TextShape`. The text is split into lines, and a shape flagged
 * `fitToParent` gets a new box centred in its parent layer. The view is then redrawn and the
 * activity is marked dirty. `beforeTextChanged` and `afterTextChanged` are left empty.
 */
package app.ui.actions

import android.text.Editable
import android.text.TextWatcher
import app.bezier.TextShape
import app.util.AppUtils
import com.pellania.lannotra.fragments.MainFragment

class TopInputTextWatcher(private val mainFragment: MainFragment) : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The text is read from the field itself rather than from `s`.
        val text = mainFragment.binding!!.topInputText.text.toString()
        if (mainFragment.binding!!.renderView.pathTransformer.selectedPaths.isNotEmpty()) {
            val textShape = mainFragment.binding!!.renderView.pathTransformer.selectedPaths[0]
            if (textShape is TextShape) {
                textShape.text.texts = text.split("\n").toTypedArray()
                // Shapes marked fitToParent are refit inside the bounds of their parent layer.
                if (textShape.fitToParent) {
                    // A null `parent` throws at `!!`; a parent id that `findLayerById` cannot
                    // resolve skips the refit but still redraws and marks dirty.
                    val parentBox = mainFragment.mainActivity.findLayerById(textShape.parent!!.groupId)
                    parentBox?.let { parent ->
                        val b = parent.bounds
                        // Each line gets a third of the parent's height and each character a
                        // quarter of its width, both capped at the parent's size. For a 300×200
                        // parent with 2 lines of at most 3 characters, h = min(133.3, 200) and w =
                        // min(225, 300) = 225.
                        val th = b.height() / 3f
                        val tw = b.width() / 4f
                        val height = th * textShape.text.texts.size
                        val h = Math.min(height, b.height())
                        // With no lines the width is 0.
                        val maxLength = textShape.text.texts.maxOfOrNull { it.length } ?: 0
                        val w = Math.min(tw * maxLength, b.width())
                        val cx = b.centerX()
                        val cy = b.centerY()
                        val left = cx - w / 2f
                        val top = cy - h / 2f
                        val right = w + left
                        val bottom = h + top
                        textShape.points[0].set(left, top)
                        textShape.points[1].set(right, bottom)
                        // Both corners of the centred box are rotated about the parent's centre by
                        // the shape's rotation.
                        AppUtils.rotatePoint(textShape.points[0], cx, cy, textShape.rotation)
                        AppUtils.rotatePoint(textShape.points[1], cx, cy, textShape.rotation)
                        // The path is rebuilt from the new points before the transformer applies
                        // the change.
                        textShape.applyPath(textShape.path, true, textShape.clockwise)
                        mainFragment.binding!!.renderView.pathTransformer.applyChanges(true)
                    }
                }
                mainFragment.binding!!.renderView.invalidate()
                mainFragment.mainActivity.markDirty()
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

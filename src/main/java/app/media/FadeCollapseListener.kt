/*
 * Scales a view's alpha and height together by the animated float on every frame.
 */
package app.media

import android.animation.ValueAnimator
import android.view.View

class FadeCollapseListener(val view: View, val targetHeight:Int) : ValueAnimator.AnimatorUpdateListener
{
	override fun onAnimationUpdate(animation: ValueAnimator)
	{
		val value = animation.animatedValue as Float
		view.alpha = value
		view.layoutParams.height = (targetHeight * value).toInt()
		view.requestLayout()
		// Only an exact 0f hides the view, which removes it from layout.
		if (value == 0f) view.visibility = View.GONE
	}
}

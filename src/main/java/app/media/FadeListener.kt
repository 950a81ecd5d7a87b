/*
 * Scales a view's alpha and height together by the animated float, so 0.5 gives half opacity and
 * half of targetHeight.
 */
package app.media

import android.animation.ValueAnimator
import android.view.View

class FadeListener(val view: View, val targetHeight:Int) : ValueAnimator.AnimatorUpdateListener
{
	override fun onAnimationUpdate(animation: ValueAnimator)
	{
		val value = animation.animatedValue as Float
		view.alpha = value
		view.layoutParams.height = (targetHeight * value).toInt()
		view.requestLayout()
	}
}

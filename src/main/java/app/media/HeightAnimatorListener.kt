package app.media

import android.animation.ValueAnimator
import android.view.View

class HeightAnimatorListener(val view: View, val targetHeight:Int) : ValueAnimator.AnimatorUpdateListener
{
	override fun onAnimationUpdate(animation: ValueAnimator)
	{
		// Apply the evaluated value to the view's height.
		view.layoutParams.height = (targetHeight * (animation.animatedValue as Float)).toInt()
		// Changing layoutParams takes effect only after a new layout pass is requested.
		view.requestLayout()
	}
}

package com.pellania.lannotra

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import app.util.AppUtils

class HeightUpdateListener(
    private val view: View,
    private val targetHeight: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The cast needs a float animator whose value scales targetHeight, e.g. 0.5 * 200 = 100
        // px. requestLayout is needed for the new height to take effect.
        view.layoutParams.height = ((animator.animatedValue as Float) * targetHeight).toInt()
        view.requestLayout()
    }
}

class CollapseEndListener(
    private val view: View,
    private val targetHeight: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        AppUtils.hide(view)
        // The height is restored only after the view is hidden, so the reset never shows.
        view.layoutParams.height = targetHeight
    }
}

// Ignores the received string and runs the optional callback
class StringCallbackLambda(
    private val callback: (() -> Unit)?,
) : (String) -> Unit {
    override fun invoke(value: String) {
        callback?.invoke()
    }
}

class RunClickListener(
    private val action: () -> Unit,
) : View.OnClickListener {
    override fun onClick(view: View) {
        action()
    }
}

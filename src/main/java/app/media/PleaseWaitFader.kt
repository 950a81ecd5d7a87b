package app.media

import android.animation.ValueAnimator
import app.util.AppUtils
import com.pellania.lannotra.MainActivity

/**
 * Fades the please-wait screen with the animated alpha. A fade-out (animating set by
 * hidePleaseWait) hides the screen once it is fully transparent.
 */
class PleaseWaitFader(private val activity: MainActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float
        val screen = activity.binding.pleaseWaitScreen
        screen.alpha = alpha
        if (alpha == 0f && activity.animating) AppUtils.hide(screen)
    }
}

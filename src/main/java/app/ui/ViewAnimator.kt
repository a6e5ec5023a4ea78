/*
 * Holds view helpers: a click animation that calls back when it ends, and a mapping from screen
 * density to a resource qualifier string.
 */
package app.ui

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.selrivio.selvono.R
import com.selrivio.selvono.model.Callback

object ViewAnimator {

    /**
     * callback must be non-null, because it is dereferenced with !! when the animation ends.
     */
    fun animateButton(button: View, context: Context, callback: Callback?) {
        val animation = AnimationUtils.loadAnimation(context, R.anim.button_click)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(endedAnimation: Animation) {
                // Clears the listener on the loaded animation so it can't call back again.
                animation.setAnimationListener(null)
                callback!!.call()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

        })
        button.startAnimation(animation)
    }

    fun getDensityQualifier(context: Context): String {
        val outMetrics = context.resources.displayMetrics
        val density = outMetrics.densityDpi

        // DENSITY_HIGH is 240 and DENSITY_XXHIGH is 480. So 240 dpi gives "hdpi", 320 or 480 give
        // "xxhdpi", and 640 gives "xxxhdpi".
        if (density <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi"
        } else if (density <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi"
        }
        return "xxxhdpi"
    }

}

/*
 * Builds a BannerAd with its third argument always true; the private constructor leaves create as
 * the only entry, and show sets the inherited adView visible.
 */
package adaptive

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import banner.BannerAd

/**
 * A banner sized to the container's width (the screen width before layout).
 */
class AdaptiveBanner private constructor(activity: Activity, container: ViewGroup) :
    BannerAd(activity, container, true) {

    fun show() {
        adView.visibility = View.VISIBLE
    }

    companion object {
        fun create(activity: Activity, container: ViewGroup): AdaptiveBanner {
            return AdaptiveBanner(activity, container)
        }
    }
}

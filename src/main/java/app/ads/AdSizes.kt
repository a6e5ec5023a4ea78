/*
 * Works out banner sizes for a container: a fixed banner when not adaptive, or else an anchored
 * adaptive size fitted to the container's width. It also decides whether to fall back after a load
 * error.
 */
package app.ads

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdSize
import res.AdDimensions
import app.ui.ImageCache

object AdSizes {

    fun getAdHeight(activity: Activity, containerView: ViewGroup, isAdaptive: Boolean): Int {
        // The non-adaptive height is read from a dimension resource rather than from the AdSize
        // that getAdSize returns.
        if (!isAdaptive) return activity.resources.getDimensionPixelSize(AdDimensions.bannerHeight)

        return getAdSize(activity, containerView, isAdaptive).getHeightInPixels(activity)
    }
    
    fun getAdSize(activity: Activity, containerView: ViewGroup, isAdaptive: Boolean): AdSize {
        if (!isAdaptive) return AdSize.BANNER

        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = containerView.width.toFloat()

        // A view reports width 0 before layout, so the full screen width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        // Adaptive sizes take dp; for example, 1080 px at density 2.75 gives 392.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    // Error code 2 always falls back; error code 0 only when the network check fails
    fun shouldFallBack(context: Context, adError: AdError): Boolean {
        return (adError.code == 2 ||
                adError.code == 0 &&
                !ImageCache.isNetworkConnected(context))
    }
}

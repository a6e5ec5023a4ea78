/*
 * Builds an AdView sized for the container, makes it the container's only child and requests an
 * ad, all during construction. A listener records whether the last load succeeded, which isLoaded
 * reports. The owner forwards pause, resume and destroy to the AdView.
 */
package banner

import android.app.Activity
import android.view.ViewGroup
import app.ads.AdSizes
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import res.StringIds

/**
 * A banner put into its container when created; it starts loading at once. The container keeps
 * the banner's height while the ad loads.
 */
open class BannerAd protected constructor(activity: Activity, container: ViewGroup, isAdaptive: Boolean) {

    protected val adView = AdView(activity)
    private var loaded = false

    init {
        // Size and unit id are set before the loadAd call below, because the view needs both for
        // the request.
        adView.setAdSize(AdSizes.getAdSize(activity, container, isAdaptive))
        adView.setAdUnitId(activity.getString(StringIds.banner_ad_unit_id))
        adView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                loaded = true
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                loaded = false
            }
        })
        container.minimumHeight = AdSizes.getAdHeight(activity, container, isAdaptive)
        // Clearing the container first drops any earlier banner, so building another BannerAd for
        // the same container leaves one ad view in it.
        container.removeAllViews()
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun isLoaded(): Boolean = loaded

    fun onPause() {
        adView.pause()
    }

    fun onResume() {
        adView.resume()
    }

    fun onDestroy() {
        adView.destroy()
        loaded = false
    }

    companion object {
        fun create(activity: Activity, container: ViewGroup): BannerAd {
            // The factory always asks for the non-adaptive size.
            return BannerAd(activity, container, false)
        }
    }
}

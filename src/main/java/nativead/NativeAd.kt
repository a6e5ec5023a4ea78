/*
 * Holds at most one native ad from the Google Mobile Ads SDK and binds it to a NativeAdView. load
 * requests one through an AdLoader when none is held or loading; the native-ad callback stores it,
 * and the failure callback only clears the loading flag. populate registers the holder's views on
 * the ad view, fills their contents and then attaches the ad. destroy releases the ad and empties
 * the slot so that load can fetch another.
 */
package nativead

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAdView
import com.selrivio.selvono.SelriVioApplication
import res.StringIds
import com.google.android.gms.ads.nativead.NativeAd as GoogleNativeAd

/**
 * One native ad.
 */
class NativeAd {

    private var ad: GoogleNativeAd? = null
    private var loading = false

    fun load(tag: String) {
        if (ad != null || loading) {
            return
        }
        loading = true
        // The application instance serves as context, so loading needs no Activity.
        val context = SelriVioApplication.getInstance()
        AdLoader.Builder(context, context.getString(StringIds.native_ad_unit_id))
            .forNativeAd { nativeAd ->
                loading = false
                // A held ad is never replaced: load returns early until destroy clears it, so
                // populate shows the same ad every time it is called.
                ad = nativeAd
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    loading = false
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    fun isLoaded(): Boolean = ad != null

    fun isLoading(): Boolean = loading

    fun destroy() {
        ad?.destroy()
        ad = null
    }

    /**
     * Fills the holder's views from the loaded ad and hands the ad to adView. Does nothing while
     * no ad is loaded.
     */
    fun populate(adView: NativeAdView, viewHolder: NativeAdViewHolder) {
        val nativeAd = ad ?: return
        adView.setMediaView(viewHolder.mediaView)
        adView.setHeadlineView(viewHolder.headline)
        adView.setCallToActionView(viewHolder.callToAction)
        adView.setIconView(viewHolder.icon)
        adView.setStarRatingView(viewHolder.stars)
        adView.setAdvertiserView(viewHolder.advertiser)

        viewHolder.headline.text = nativeAd.headline
        viewHolder.callToAction.text = nativeAd.callToAction
        viewHolder.advertiser.text = nativeAd.advertiser
        val icon = nativeAd.icon
        if (icon != null) {
            viewHolder.icon.setImageDrawable(icon.drawable)
            viewHolder.icon.visibility = View.VISIBLE
        } else {
            // With no icon the view is hidden, so a drawable from an earlier fill never shows.
            viewHolder.icon.visibility = View.GONE
        }
        // A missing rating shows as zero stars: null becomes 0.0, then a Float for the RatingBar.
        viewHolder.stars.rating = (nativeAd.starRating ?: 0.0).toFloat()
        // Attached last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd)
    }
}

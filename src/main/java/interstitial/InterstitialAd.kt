/*
 * Loads and shows full-screen interstitial ads through the Google Mobile Ads SDK, holding at most
 * one ad. load starts a request only when no ad is held and none is in flight; its callback clears
 * the loading flag and either keeps the ad or leaves the slot empty, logging an analytics event
 * marked with the caller's tag. show hands the held ad to the SDK and empties the slot at once,
 * then reports its close or show failure to the single listener. Instances come only from create,
 * each with its own slot, flag and listener.
 */
package interstitial

import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import res.StringIds
import com.google.android.gms.ads.interstitial.InterstitialAd as GoogleInterstitialAd

/**
 * One interstitial at a time: load keeps a loaded or loading ad, and a shown ad is gone, so the
 * next load fetches a new one.
 */
class InterstitialAd private constructor(context: Context) {

    /**
     * Application context, so a pending load does not keep the Activity passed to create alive.
     */
    private val appContext = context.applicationContext
    private var ad: GoogleInterstitialAd? = null
    private var loading = false
    private var listener: AdClosedListener? = null

    fun load(tag: String) {
        // Two quick calls send one request: the second sees loading set and returns.
        if (ad != null || loading) {
            return
        }
        loading = true
        GoogleInterstitialAd.load(
            appContext,
            appContext.getString(StringIds.interstitial_ad_unit_id),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: GoogleInterstitialAd) {
                    loading = false
                    ad = interstitialAd
                    // The tag is appended to the last detail as is: load("Menu") logs
                    // AM_InterstitialAdLoadedMenu.
                    AnalyticsTracker.logEventWithDetails(
                        "AM_InterstitialAdLoaded", "AM_InterstitialAdLoaded",
                        "AM_InterstitialAdLoaded", "AM_InterstitialAdLoaded$tag"
                    )
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // ad stays null, so the next load call sends a fresh request.
                    loading = false
                    // The error code follows an underscore: tag Menu and code 3 give
                    // AM_InterstitialAdFailedToLoadMenu_3.
                    AnalyticsTracker.logEventWithDetails(
                        "AM_InterstitialAdFailedToLoad", "AM_InterstitialAdFailedToLoad",
                        "AM_InterstitialAdFailedToLoad", "AM_InterstitialAdFailedToLoad$tag" + "_" + error.code
                    )
                }
            })
    }

    fun isLoaded(): Boolean = ad != null

    /**
     * True while a load is in progress, so the ad can be shown once it arrives.
     */
    fun isLoading(): Boolean = loading

    /**
     * Only one listener is held; a later call replaces the earlier one, and with none set show
     * still works but tells nobody.
     */
    fun setListener(listener: AdClosedListener) {
        this.listener = listener
    }

    /**
     * The listener hears when the ad closes, and also when it fails to show, so the caller's
     * next step runs either way.
     */
    fun show(activity: Activity) {
        // With no ad held, show returns at once and the listener is not called.
        val current = ad ?: return
        // Cleared before showing, so isLoaded turns false at once and a load made while the ad is
        // up fetches the next one.
        ad = null
        // Installed before show, so no dismissal or failure event can arrive before the callback
        // is in place.
        current.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                listener?.onAdClosed()
            }
        })
        current.show(activity)
    }

    companion object {
        fun create(context: Context): InterstitialAd {
            return InterstitialAd(context)
        }
    }
}

/*
 * Each handler takes the listener and ad info, plus an error for show failures, and does nothing;
 * none forwards anything to the listener it receives.
 */
package mediation.interstitial.listeners

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

// No-op default handlers for optional interstitial listener callbacks.
object InterstitialAdCallbacks {
    fun onAdReady(adListener: LevelPlayInterstitialAdListener?, iAd: LevelPlayAdInfo) {
    }

    fun onAdOpened(adListener: LevelPlayInterstitialAdListener?, iAd: LevelPlayAdInfo) {
    }

    /**
     * The error is ignored too, so show failures go unreported here.
     */
    fun onAdShowFailed(
        adListener: LevelPlayInterstitialAdListener?,
        ironSourceError: LevelPlayAdError,
        iAd: LevelPlayAdInfo
    ) {
    }

    fun onAdClosed(adListener: LevelPlayInterstitialAdListener?, iAd: LevelPlayAdInfo) {
    }
}

/*
 * Loads one rewarded ad through Google Mobile Ads, retries failed loads up to a remote-config
 * limit, shows the ad and relays load, show, close and reward outcomes to a RewardAdListener.
 * Loading starts in init and runs through loadAd, whose callback either stores the ad or chooses
 * between a fill error, a retry and a final failure. State lives in mRewardedAd, isAdLoading and
 * retryCount, all changed from SDK callbacks, and each outcome is also logged through
 * AnalyticsTracker.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context
import analytics.AnalyticsTracker
import app.ads.AdSizes
import app.ads.AdType
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import res.StringIds

class RewardedAdManager(context: Context, private var listener: RewardAdListener?) :
    RewardedAdController {

    /**
     * Holds the loaded ad until it is shown; null means nothing is ready, which is what isLoaded
     * reports.
     */
    private var mRewardedAd: RewardedAd? = null
    private var isAdLoading = false
    private var retryCount = 0
    private var errorCode: Int = -1
    private var placement = ""

    override fun isLoading(): Boolean {
        return isAdLoading
    }

    /**
     * Does nothing when no ad is loaded, so callers should check isLoaded first; the reward lambda
     * runs when the user earns the reward.
     */
    override fun show(activity: Activity) {
        if (mRewardedAd != null && activity != null) {
            mRewardedAd!!.show(activity) { rewardItem ->
                // Handle the reward.
                onRewardEarned(rewardItem)
            }
        }
    }

    override fun setListener(listener: RewardAdListener) {
        this.listener = listener
    }

    override fun isLoaded(): Boolean {
        return mRewardedAd != null
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        AnalyticsTracker.logEventWithDetails(
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward",
            "AM_RewardedAdEarnedReward" + placement
        )
        listener?.onUserEarnedReward()
    }

    private fun loadAd(context: Context) {
        isAdLoading = true
        // Drops any previous ad so isLoaded reports false while this request is in flight.
        mRewardedAd = null
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            context,
            SelriVioApplication.getInstance().resources.getString(StringIds.rewarded_ad_unit_id),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    errorCode = adError.code
                    isAdLoading = false
                    // Errors that AdSizes.shouldFallBack accepts end the attempt at once with the
                    // fill-error message and no retry.
                    if (AdSizes.shouldFallBack(context, adError)) {
                        isAdLoading = false
                        AnalyticsTracker.logEventWithDetails(
                            "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad", "RewardedAdFailedToLoad",
                            "RewardedAdFailedToLoad" + placement + "_" + adError?.code
                        )
                        listener?.onAdFailedToLoad(
                            SelriVioApplication.getInstance().getString(StringIds.ad_fill_error)
                        )
                    } else if (retryCount < RemoteConfigHelper.getAdRetryMaxCount(AdType.REWARD)) {
                        // Retry path: with a maximum of 2, failures at retryCount 0 and 1 each
                        // start another load, and the failure at retryCount 2 falls to the no-fill
                        // branch, so three requests are made in total.
                        AnalyticsTracker.logEventWithDetails(
                            "RewardedAdRetryFill",
                            "RewardedAdRetryFill", "RewardedAdRetryFill",
                            "RewardedAdRetryFill" + placement
                        )
                        // The count is raised before the recursive call so the next failure
                        // compares against the updated value.
                        retryCount++
                        loadAd(context)
                    } else {
                        AnalyticsTracker.logEventWithDetails(
                            "RewardedAdNoFill",
                            "RewardedAdNoFill", "RewardedAdNoFill",
                            "RewardedAdNoFill" + placement
                        )
                        listener?.onAdFailedToLoad(
                            SelriVioApplication.getInstance().getString(StringIds.ad_failed_error)
                        )
                    }
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    isAdLoading = false
                    // Resetting here lets a later failed load use the full retry budget again.
                    retryCount = 0
                    mRewardedAd = rewardedAd
                    AnalyticsTracker.logEventWithDetails(
                        "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded", "AM_RewardedAdLoaded",
                        "AM_RewardedAdLoaded" + placement
                    )
                    // The content callback is attached before onAdLoaded reaches the listener, so
                    // a show started from that listener still gets dismiss and failure events.
                    mRewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            listener?.onAdClosed()
                        }

                        override fun onAdShowedFullScreenContent() {
                            isAdLoading = false
                            // A shown rewarded ad cannot be shown again, so it is released and
                            // isLoaded turns false.
                            mRewardedAd = null
                        }

                        // On a show failure mRewardedAd is kept, so isLoaded still reports true;
                        // the listener receives a message chosen by buildErrorMessage.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            isAdLoading = false
                            AnalyticsTracker.logEventWithDetails(
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow",
                                "AM_RewardedAdFailedToShow" + placement
                            )
                            listener?.onAdFailedToShow(buildErrorMessage(context, adError))
                        }
                    })
                    listener?.onAdLoaded()
                }
            })
    }

    init {
        // Loading begins during construction, so the constructor listener can receive the first
        // load result; one set later through setListener sees only callbacks that arrive after it
        // is set.
        loadAd(context)
    }

    private fun buildErrorMessage(
        context: Context,
        adError: AdError
    ): String {
        // Applies the same shouldFallBack test used for load failures, returning the fill-error
        // string when it matches and the generic failure string otherwise.
        return if (AdSizes.shouldFallBack(
                SelriVioApplication.getInstance(), adError
            )
        ) {
            context.getString(StringIds.ad_fill_error)
        } else {
            context.getString(StringIds.ad_failed_error)
        }
    }
}

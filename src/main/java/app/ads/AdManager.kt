/*
 * Coordinates banner, adaptive banner, interstitial, rewarded, native, rectangle and app-open ads,
 * gating most loads on a remove-ads purchase, the ad settings' enabled flag and whether the ads
 * SDK has finished initialising. The companion object holds the SDK state and the current manager;
 * createInstance and resumeAds carry the interstitial, rewarded and native ads over from the
 * previous manager, so loaded ones survive a screen change. initSdk starts MobileAds
 * initialisation once per process, and its callback marks the SDK ready, loads the app-open ad and
 * may load an interstitial from the stored play count. Show and listener calls do nothing while
 * the matching ad is null.
 */
package app.ads

import adaptive.AdaptiveBanner
import analytics.AnalyticsTracker
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import adcallbacks.AdListener
import appopen.AppOpenAd
import banner.BannerAd
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.nativead.NativeAdView
import interstitial.AdClosedListener
import interstitial.InterstitialAd
import java.util.concurrent.atomic.AtomicBoolean
import nativead.NativeAd
import nativead.NativeAdViewHolder
import rectangle.RectangleAd
import rectangle.RectangleAdListener
import ads.rewarded.RewardAdListener
import ads.rewarded.RewardedAdController
import iam.store.RemoveAdsManager

class AdManager {
    private var banner: BannerAd? = null

    private var interstitial: InterstitialAd? = null
    private var adaptiveBanner: AdaptiveBanner? = null
    private var rewardedAd: RewardedAdController? = null
    private var nativeAd: NativeAd? = null
    private var rectangleAd: RectangleAd? = null

    private fun loadInterstitialAd(context: Context, tag: String) {
        // A remove-ads purchase stops interstitials without logging an event, unlike the disabled
        // and uninitialised cases below.
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            return
        }
        // An interstitial that is loaded or loading is reloaded in place; a new one is created
        // only when ads are enabled and the SDK is initialised, otherwise the reason is logged.
        if (isInterstitialLoaded() || isInterstitialLoading()) {
            interstitial?.load(tag)
        } else {
            if (!isAdsEnabled()) {
                AnalyticsTracker.logEventWithDetails("Interstitial_ASNotAvailable", "Interstitial_ASNotAvailable", "Interstitial_ASNotAvailable", "Interstitial_ASNotAvailable")
            } else if (!isSdkReady()) {
                AnalyticsTracker.logEventWithDetails("Interstitial_ASNotInitialised", "Interstitial_ASNotInitialised", "Interstitial_ASNotInitialised", "Interstitial_ASNotInitialised")
            } else {
                // Replaces any earlier interstitial object, which at this point is neither loaded
                // nor loading.
                interstitial = InterstitialAd.create(context)
                interstitial?.load(tag)
            }
        }
    }

    /**
     * Ignores the play-count interval that maybeLoadInterstitial applies.
     */
    fun preloadInterstitial(context: Context) {
        loadInterstitialAd(context, "")
    }

    fun loadNativeAd() {
        loadNativeAdWithTag("")
    }

    /**
     * A fresh NativeAd is made only when none is loaded or loading; otherwise load is called again
     * on the existing object. No remove-ads, enabled or SDK check happens here.
     */
    fun loadNativeAdWithTag(tag: String) {
        if (!isNativeLoaded() && !isNativeLoading()) {
            nativeAd = NativeAd()
        }
        nativeAd?.load(tag)
    }

    fun loadAdaptiveBanner(activity: Activity, containerView: ViewGroup) {
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            return
        }
        val existingBanner = adaptiveBanner
        if (existingBanner?.isLoaded() == true) {
            return
        }
        when {
            // Ads are available but the SDK has not finished initialising yet
            isAdsEnabled() && !isSdkReady() -> {
                AnalyticsTracker.logEventWithDetails(
                    "RectBanner_ASNotInitialisedDelay",
                    "RectBanner_ASNotInitialisedDelay",
                    "RectBanner_ASNotInitialisedDelay",
                    "RectBanner_ASNotInitialisedDelay"
                )
            }

            else -> {
                adaptiveBanner = AdaptiveBanner.create(activity, containerView)
            }
        }
    }


    /**
     * Unlike the interstitial path, there is no remove-ads check, and the controller is created
     * with a null second argument.
     */
    fun loadRewardedAd(context: Context) {
        when {
            isRewardedLoaded() || isRewardedLoading() -> {}
            !isAdsEnabled() -> {
                AnalyticsTracker.logEventWithDetails("Reward_ASNotAvailable", "Reward_ASNotAvailable", "Reward_ASNotAvailable", "Reward_ASNotAvailable")
            }
            !isSdkReady() -> {
                AnalyticsTracker.logEventWithDetails("Reward_ASNotInitialised", "Reward_ASNotInitialised", "Reward_ASNotInitialised", "Reward_ASNotInitialised")
            }
            else -> {
                rewardedAd = RewardedAdController.create(context, null)
            }
        }
    }

    /**
     * Banners are always destroyed, and the native ad only on request; the interstitial, rewarded
     * and rectangle ads are left alone, so a later manager can still take them over.
     */
    fun destroyAds(destroyNative: Boolean = false) {
        banner?.onDestroy()
        adaptiveBanner?.onDestroy()
        if (destroyNative && nativeAd != null) {
            nativeAd!!.destroy()
        }
    }

    fun pauseAds() {
        banner?.onPause()
        adaptiveBanner?.onPause()
    }

    fun resumeAds() {
        if (banner != null) {
            banner?.onResume()
        }
        adaptiveBanner?.onResume()

        // Take over the ads already loaded by the previously active instance
        instance?.let {
            it.nativeAd?.let { ad -> nativeAd = ad }
            it.interstitial?.let { ad -> interstitial = ad }
            it.rewardedAd?.let { ad -> rewardedAd = ad }
        }
        rectangleAd?.resume()
        // Set last so that the next manager to resume, or createInstance, inherits from this one.
        // Only non-null fields overwrite this manager's own ads; banners stay per manager.
        instance = this
    }

    fun showAdaptiveBanner() {
        adaptiveBanner?.show()
    }

    fun showInterstitial(activity: Activity) {
        interstitial?.show(activity)
    }

    fun populateNativeAd(adView: NativeAdView, viewHolder: NativeAdViewHolder) {
        nativeAd?.populate(adView, viewHolder)
    }

    fun showRewardedAd(activity: Activity) {
        rewardedAd?.show(activity)
    }

    fun setInterstitialListener(listener: AdClosedListener) {
        interstitial?.setListener(listener)
    }

    fun setRewardedListener(listener: RewardAdListener) {
        rewardedAd?.setListener(listener)
    }

    fun maybeLoadInterstitial(context: Context, gamePlayCount: Long) {
        loadInterstitialOnInterval(context, gamePlayCount, "")
    }

    /**
     * One RectangleAd is kept per manager and reused across calls; the result is whatever its load
     * returns.
     */
    fun loadRectangleAd(context: Context, rootView: ViewGroup, listener: RectangleAdListener, source: String): Boolean {
        if (rectangleAd == null) {
            rectangleAd = RectangleAd()
        }
        return rectangleAd!!.load(context, rootView, listener, source)
    }

    /**
     * Read again from the application's settings on every access, so it is never cached here.
     */
    val adSettings: AdSettings get() = loadAdSettings()

    fun isInterstitialLoaded(): Boolean = interstitial?.isLoaded() ?: false

    private fun isInterstitialLoading(): Boolean = interstitial?.isLoading() ?: false

    fun isNativeLoaded(): Boolean = nativeAd?.isLoaded() ?: false

    fun isNativeLoading(): Boolean = nativeAd?.isLoading() ?: false

    fun isRewardedLoaded(): Boolean = rewardedAd?.isLoaded() ?: false

    /**
     * True while a load is in progress, so loadRewardedAd does not start a second one.
     */
    fun isRewardedLoading(): Boolean = rewardedAd?.isLoading() ?: false

    fun loadBanner(activity: Activity, adContainer: ViewGroup) {
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            // The container is hidden so no empty banner space remains for users who paid to
            // remove ads.
            adContainer.visibility = View.GONE
            return
        }
        banner?.let {
            if (it.isLoaded()) {
                return
            }
        }
        when {
            // Ads are available but the SDK has not finished initialising yet
            isAdsEnabled() && !isSdkReady() -> {
                AnalyticsTracker.logEventWithDetails("Banner_ASNotInitialisedDelay", "Banner_ASNotInitialisedDelay", "Banner_ASNotInitialisedDelay", "Banner_ASNotInitialisedDelay")
            }
            else -> {
                banner = BannerAd.create(activity, adContainer)
            }
        }
    }

    // Loads an interstitial only every N-th game, N coming from remote config
    private fun loadInterstitialOnInterval(context: Context, gamePlayCount: Long, tag: String) {
        // With a cutoff of 3, play counts 0, 3 and 6 load an interstitial while 4 does not.
        if (RemoteConfigHelper.canShowAdOnStartGame &&
            gamePlayCount % RemoteConfigHelper.startGameAdCutoffCount == 0L) {
            loadInterstitialAd(context, tag)
        }
    }

    companion object {
        /**
         * The manager most recently created or resumed; the static callbacks act on it.
         */
        private var instance: AdManager? = null
        /**
         * Set only in onInitComplete and never cleared, so readiness lasts for the process.
         */
        private var isAdsInitialized: Boolean = false
        private var appOpenAd: AppOpenAd? = null
        /**
         * getAndSet makes only the first caller start initialisation, even when several calls
         * race.
         */
        private val initStarted = AtomicBoolean(false)

        fun getInstance(): AdManager? = instance

        fun createInstance(): AdManager {
            val newInstance = AdManager()
            // Keep the full-screen and native ads of the previous instance
            if (getInstance() != null) {
                newInstance.interstitial = getInstance()?.interstitial
                newInstance.rewardedAd = getInstance()?.rewardedAd
                newInstance.nativeAd = getInstance()?.nativeAd
            }
            this.instance = newInstance
            return newInstance
        }

        /**
         * Returns true only for the call that starts initialisation; force skips the enabled check
         * but not the once-only guard.
         */
        fun initSdk(force: Boolean = false): Boolean {
            if (!force && !isAdsEnabled()) {
                return false
            }
            if (initStarted.getAndSet(true)) {
                return false
            }
            MobileAds.initialize(SelriVioApplication.getInstance()) {
                onInitComplete(it)
            }
            return true
        }

        /**
         * The status is not read, so the SDK counts as ready whatever the adapter states. The
         * interstitial check uses the play count as stored, applying the interval rule above.
         */
        private fun onInitComplete(status: InitializationStatus) {
            isAdsInitialized = true
            loadAppOpenAd()
            getInstance()?.maybeLoadInterstitial(
                SelriVioApplication.getInstance(),
                PreferenceDao.readLong(SelriVioApplication.getInstance(), "PREF_GAME_PLAY_COUNT")
            )
        }

        /**
         * appOpenAd stays null until initAppOpenAd runs, in which case init is skipped.
         */
        private fun loadAppOpenAd() {
            if (RemoveAdsManager.isRemoveAdsPurchased()) {
                return
            }
            if (!RemoteConfigHelper.canShowAppOpenAd) {
                AnalyticsTracker.logEventWithDetails("AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled", "AM_AppOpenAdDisabled")
                return
            }
            appOpenAd?.init(SelriVioApplication.getInstance())
        }

        fun initAppOpenAd(listener: AdListener) {
            // If initialisation already started, initSdk returns early and onInitComplete does not
            // run again, so this new object is not given init on this path.
            appOpenAd = AppOpenAd(listener)
            initSdk()
        }

        fun showAppOpenAd(activity: Activity) {
            appOpenAd?.show(activity)
        }

        /**
         * Reads the settings each time, so a change to the enabled flag applies to the next load.
         */
        private fun isAdsEnabled(): Boolean = loadAdSettings().isEnabled

        private fun isSdkReady(): Boolean = isAdsInitialized

        private fun loadAdSettings(): AdSettings = AdSettings.getInstance(SelriVioApplication.getInstance())
    }
}

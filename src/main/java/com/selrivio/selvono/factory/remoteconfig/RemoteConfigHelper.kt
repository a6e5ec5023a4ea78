/*
 * Wraps the Firebase Remote Config instance behind typed getters and starts the fetch that
 * refreshes it. fetchRemoteConfig sets a minimum fetch interval and registers defaults built from
 * two library helpers plus RemoteConfigDefaults, then fetches and activates. On success it queues
 * image caching for the more-games list and asks the SDK to reschedule alarms. Numeric getters
 * replace any value that is not positive with the local default, while boolean getters return the
 * remote value unchanged. The config instance is created lazily and kept in one shared field.
 */
package com.selrivio.selvono.factory.remoteconfig

import app.ads.AdType
import com.selrivio.selvono.model.MoreGameHolder
import com.selrivio.inappmarket.service.remoteconfig.IAMRemoteConfigHelper
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import app.ui.AppExecutors
import app.ui.ErrorLogger
import app.ui.ImageCache

object RemoteConfigHelper {

    /**
     * Filled on the first call to getRemoteConfig and reused by every getter after that.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null

    fun getDailyRewardPoints(): Long {
        return getLong("daily_reward_points")
    }

    fun getMoreGamesMap(): Map<Int, MoreGameHolder>? {
        try {
            // If the instance is null, this throws and lands in the catch, so the method returns
            // null just as it does for unparsable JSON.
            val remoteConfig = getRemoteConfig()!!
            val moreGamesJson = remoteConfig.getValue("more_games").asString()
            if (moreGamesJson.isNotEmpty()) {
                // The anonymous TypeToken subclass keeps the full generic type so Gson builds
                // typed keys and values; for example, a JSON object key "1" becomes the Int key 1.
                val type = object : TypeToken<Map<Int, MoreGameHolder>>() {}.type
                return Gson().fromJson(moreGamesJson, type)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(this.javaClass.simpleName, e)
        }

        return null
    }

    /**
     * Follows the same pattern as getMoreGamesMap: empty or unparsable text gives null, and a JSON
     * array of numbers gives the list.
     */
    fun getMoreGamesOrder(): List<Int>? {
        try {
            val remoteConfig = getRemoteConfig()!!
            val moreGamesOrder = remoteConfig.getValue("more_games_order").asString()
            if (moreGamesOrder.isNotEmpty()) {
                val type = object : TypeToken<List<Int>>() {}.type
                return Gson().fromJson<List<Int>>(moreGamesOrder, type)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(this.javaClass.simpleName, e)
        }

        return null
    }

    fun fetchRemoteConfig() {
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L).build()

        val remoteConfig = getRemoteConfig()
        if (remoteConfig != null) {
            remoteConfig.setConfigSettingsAsync(remoteConfigSettings)

            //Set remote config default values
            val params = SDKRemoteConfigHelper.appendRemoteConfigValues(HashMap<String, Any>())
            remoteConfig.setDefaultsAsync(mergeWithDefaults(IAMRemoteConfigHelper.appendRemoteConfigValues(params)))

            // The listener runs on both success and failure, and onFetchComplete acts only on
            // success.
            remoteConfig.fetchAndActivate().addOnCompleteListener { onFetchComplete(it) }
        }
    }

    private fun mergeWithDefaults(map: Map<String, Any>): Map<String, Any> {
        val mergedMap = HashMap(map)
        // putAll runs after the library values are copied in, so when the same key appears in
        // both, the local default wins.
        mergedMap.putAll(RemoteConfigDefaults.getDefaults())
        return mergedMap
    }

    private fun onFetchComplete(task: Task<*>) {
        // A failed fetch skips both follow-ups, and the getters keep serving previously activated
        // or default values.
        if (task.isSuccessful) {
            scheduleMoreGamesCache()
            SelriVioSDK.getInstance().rescheduleAlarms()
        }
    }

    fun scheduleMoreGamesCache() {
        // Moves image caching off the thread of the fetch completion listener.
        AppExecutors.cachedPool.execute { this.cacheMoreGameUrls() }
    }

    private fun cacheMoreGameUrls() {
        try {
            val moreGames = getMoreGamesMap()
            if (moreGames != null && moreGames.isNotEmpty()) {
                for (value in moreGames.values) {
                    // Only entries that have a url and are not yet cached get loaded. An exception
                    // from any entry ends the loop for all remaining entries through the outer
                    // catch.
                    if (value.url != null && !ImageCache.isCached(value.url)) {
                        ImageCache.loadFromUrl(value.url)
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(this.javaClass.simpleName, e)
        }

    }

    private fun getRemoteConfig(): FirebaseRemoteConfig? {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance()
        }
        return remoteConfig
    }

    // Numeric values that are not positive fall back to the local defaults
    fun getDouble(key: String): Double {
        if (getRemoteConfig() == null) {
            // Reads the default as an Int, so getDouble works only for keys whose local default is
            // an Int literal.
            return RemoteConfigDefaults.getIntDefault(key).toDouble()
        }
        val remoteConfig = getRemoteConfig()!!
        val value = remoteConfig.getValue(key).asDouble()
        // A remote 0 or negative value counts as unset; for example, a remote -1.5 for
        // daily_reward_points gives 3.0.
        return if (value > 0) value else RemoteConfigDefaults.getIntDefault(key).toDouble()
    }

    private fun getLong(key: String): Long {
        if (getRemoteConfig() == null) {
            return RemoteConfigDefaults.getLongDefault(key)
        }
        val remoteConfig = getRemoteConfig()!!
        val value = remoteConfig.getValue(key).asLong()
        return if (value > 0) value else RemoteConfigDefaults.getLongDefault(key)
    }

    fun getInt(key: String): Int {
        if (getRemoteConfig() == null) {
            return RemoteConfigDefaults.getIntDefault(key)
        }
        val remoteConfig = getRemoteConfig()!!
        // asLong is narrowed with toInt, so a remote value outside the Int range wraps around;
        // 4294967297 becomes 1, which is positive and is returned.
        val value = remoteConfig.getValue(key).asLong().toInt()
        // A remote 0 is replaced by the default, so remote config cannot bring a key to 0 unless
        // its local default is already 0.
        return if (value > 0) value else RemoteConfigDefaults.getIntDefault(key)
    }

    private fun getBoolean(key: String): Boolean {
        if (getRemoteConfig() == null) {
            return RemoteConfigDefaults.getBooleanDefault(key)
        }
        val remoteConfig = getRemoteConfig()!!
        // Unlike the numeric getters, this has no fallback on the value itself, so a remote false
        // is returned as it is.
        return remoteConfig.getValue(key).asBoolean()

    }

    val maxRewardPoints: Long
        get() = getLong("max_reward_points")

    fun getVideoRewardPoints(): Long =
        getLong("video_reward_points")

    val maxRewardPointsForHomeLoad: Long
        get() = getLong("max_reward_points_for_home_load")

    val inAppReviewCutOffDays: Int
        get() = getInt("in_app_review_cut_off_days")

    fun getInitialMonetizationScore(): Int {
        return getInt("initial_monetization_score")
    }

    fun getMonetizationScoreDecreaseFactor(): Int {
        return getInt("monetization_score_decrease_factor")
    }

    fun getMonetizationScoreIncreaseFactor(): Int {
        return getInt("monetization_score_increase_factor")
    }

    /**
     * The _v4 suffix is part of the key and must match the remote parameter name exactly.
     */
    val isInAppReviewEnabled: Boolean get() {
        return getBoolean("in_app_review_enabled_v4")
    }

    fun getAdConsentConfCutoffTime(): Long {
        return getLong("ad_consent_conf_cutoff_time")
    }

    val isCheckAdmobCanRequestFlag: Boolean
        get() {
            return getBoolean("check_admob_can_request_flag")
        }

    val isAdConsentOfferRemoveAds: Boolean
        get() {
            return getBoolean("ad_consent_offer_remove_ads")
        }

    val isAdConsentOfferRevokeConsent: Boolean
        get() {
            return getBoolean("ad_consent_offer_revoke_consent")
        }

    val isAdmobConsentGatheringEnabled: Boolean
        get() {
            return getBoolean("is_admob_consent_gathering_enabled")
        }

    val isAdmobResetConsentIfDisabled: Boolean
        get() {
            return getBoolean("is_admob_reset_consent_if_disabled")
        }

    /**
     * Each ad type reads its own key through getInt, so a remote 0 still yields that type's local
     * default.
     */
    fun getAdRetryMaxCount(adType: AdType): Int {
        when (adType) {
            AdType.INTERSTITIAL -> return getInt("am_interstitial_ad_retry_max_count")
            AdType.REWARD -> return getInt("am_reward_ad_retry_max_count")
            AdType.BANNER -> return getInt("am_banner_ad_retry_max_count")
            AdType.APP_OPEN -> return getInt("am_app_open_ad_retry_max_count")
            else -> return 0
        }
    }

    val isAmAppOpenAdWaitForLoad: Boolean
        get() {
            return getBoolean("am_app_open_ad_wait_for_load")
        }

    val canShowAdOnStartGame: Boolean
        get() {
            return getBoolean("can_show_ad_on_start_game")
        }

    val startGameAdCutoffCount: Int
        get() {
            // Because this goes through getInt, a remote 0 still yields the default of 1.
            return getInt("start_game_ad_cutoff_count")
        }

    val canShowAdaptiveBannerAd: Boolean
        get() {
            return getBoolean("can_show_adaptive_banner_ad")
        }

    val canShowAppOpenAd: Boolean
        get() {
            return getBoolean("can_show_app_open_ad")
        }

    val isOnlineModeBeta: Boolean
        get() {
            // Like the other boolean getters, this returns the activated remote value with no
            // positivity fallback.
            return getBoolean("online_mode_beta")
        }

    val isRematchSupported: Boolean
        get() {
            return getBoolean("is_rematch_supported")
        }

}

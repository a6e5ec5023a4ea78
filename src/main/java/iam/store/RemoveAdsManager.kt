/*
 * Gates and records the remove-ads popup, seeds default IAM products from an asset, and keeps a
 * monetization score in preferences. showRemoveAdsPopup checks purchase status, then a grace
 * period after first app open, then a cooldown since the last show, then engagement thresholds
 * from remote config. Only then does it ask SelriVioIAMSDK to show the view, and only on success
 * does it store the show time and bump a display counter. The score is read with a remote-config
 * default and moved by remote-config factors. Most calls use SelriVioIAMSDK.getInstance()!!, so
 * the SDK must be set up first.
 */
package iam.store

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.sync.UserDataManager
import app.ui.DateUtils
import app.ui.ErrorLogger
import app.ui.FontLoader
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.R
import com.selrivio.selvono.database.dao.LevelScoreDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMSDKTheme
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.sdk.SelriVioSDK
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.Calendar

object RemoveAdsManager {

    fun showRemoveAdsPopup(
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        source: String
    ): Boolean {
        if (isRemoveAdsPurchased()) {
            return false
        }

        val millis = Calendar.getInstance().timeInMillis
        // Example: a first open at 1,000,000 ms keeps the popup blocked until millis reaches
        // 1,900,000.
        val firstAppOpenTime = UserDataManager.getFirstAppOpenTime(activity)
        // -- do not show within 15 minutes of first app open --//
        if (millis < firstAppOpenTime + 900000) {
            return false
        }

        val showTime =
            PreferenceDao.readLong(activity, "PREF_REMOVE_ADS_POPUP_SHOW_TIME")
        // A stored 0 means never shown and allows the popup; a negative stored value leaves
        // showPopup false.
        var showPopup = showTime == 0L
        if (showTime > 0) {
            val lastShownCal = DateUtils.calendarOf(showTime)
            val curCal = Calendar.getInstance()
            val days = DateUtils.daysBetween(lastShownCal, curCal)
            // daysBetween must return at least 3; a result of 2 still blocks the popup.
            showPopup = days > 2
        }
        if (!showPopup) {
            return false
        }

        // When the leaderboard has no data the score falls back to 0, which fails the
        // online-points threshold unless that threshold is 0 or less.
        val onlineScore = SelriVioSDK.getInstance()
            .leaderboardClient(activity)
            .leaderBoardData(true)?.score ?: 0L

        val singlePlayerWins = LevelScoreDao.getTotalWins()

        // The popup is blocked only when all three are low: wins and online score under their
        // thresholds and fewer than 2 play days; meeting any one lets it through.
        val playDays =
            UserDataManager.getPlayDaysCount(activity)

        // -- do not show on new user if user has not played enough matches --//
        if ((singlePlayerWins < RemoteConfigHelper.getInt("rate_popup_single_player_wins"))
            && (onlineScore < RemoteConfigHelper.getInt("rate_popup_online_points"))
            && playDays < 2
        ) {
            return false
        }

        // Time and counter are written only when the SDK reports the view shown, so a failed show
        // does not start the cooldown.
        val result = SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(
            activity,
            rootView,
            callback,
            2,
            source
        )
        if (result) {
            PreferenceDao.writeLong(
                activity,
                "PREF_REMOVE_ADS_POPUP_SHOW_TIME",
                Calendar.getInstance().timeInMillis
            )
            // The counter defaults to 0, so the first successful show stores 1.
            PreferenceDao.writeInt(
                activity,
                "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT",
                PreferenceDao.readInt(
                    activity,
                    "PREF_REMOVE_ADS_POPUP_DISPLAY_COUNT",
                    0
                ) + 1
            )
        }
        return result
    }

    fun createClientCallback(): IAMClientCallback {
        return RemoveAdsClientCallback()
    }

    /**
     * Adds the increase factor to the current score, or to the initial score if none is stored; no
     * upper bound is applied.
     */
    fun addMonetizationScore(context: Context) {
        PreferenceDao.writeInt(
            context, "pref_user_app_monetization_score",
            getMonetizationScore(context) + RemoteConfigHelper.getMonetizationScoreIncreaseFactor()
        )
    }

    fun insertDefaultIamProducts(context: Context) {
        // This method never sets the flag itself; it only reads it.
        if (isDefaultIamProductsInserted(context)) {
            return
        }

        // Gson parses the asset as one JSON string value. Any read or parse failure, or running
        // out of memory, yields an empty string, which is still passed to the SDK.
        val productsText: String = try {
            val stream = context.assets.open("default_iam_products.txt")
            val reader = BufferedReader(InputStreamReader(stream, Charset.forName("UTF-8")))
            // use closes the reader and the wrapped asset stream even when parsing throws.
            reader.use { Gson().fromJson(it, String::class.java) }
        } catch (e: Exception) {
            ErrorLogger.logException(RemoveAdsManager::class.java.simpleName, e)
            ""
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is not an Exception, so its message is wrapped in one for the
            // logger.
            ErrorLogger.logException(RemoveAdsManager::class.java.simpleName, Exception(e.message))
            ""
        }
        SelriVioIAMSDK.getInstance()!!.insertDefaultIamProductList(context, productsText)
    }

    fun isDefaultIamProductsInserted(context: Context): Boolean {
        return IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")
    }

    fun isRemoveAdsPurchased(): Boolean {
        return SelriVioIAMSDK.getInstance()!!.isRemoveAdsPurchased()
    }

    fun createSdkTheme(): IAMSDKTheme {
        return IAMSDKTheme.Builder()
            .btnStoreClose(R.drawable.iam_sdk_btn_store_close)
            .loaderIcon(R.drawable.ic_launcher)
            .fontTypeface(FontLoader.getBoldTypeface(SelriVioApplication.getInstance()))
            .build()
    }

    /**
     * No floor is applied, so repeated calls can push the score below zero.
     */
    fun subtractMonetizationScore(context: Context) {
        PreferenceDao.writeInt(
            context, "pref_user_app_monetization_score",
            getMonetizationScore(context) - RemoteConfigHelper.getMonetizationScoreDecreaseFactor()
        )
    }

    fun registerDataRefreshCallback(screen: String, callback: IAMDataRefreshCallback) {
        SelriVioIAMSDK.getInstance()!!.registerIAMDataRefreshCallback(screen, callback)
    }

    /**
     * Shows the view directly, skipping all gating, the stored show time and the display counter.
     */
    fun showRemoveAdsPopupView(
        activity: Activity,
        rootView: ViewGroup,
        callback: IAMStoreViewCallback,
        type: Int,
        source: String
    ): Boolean {
        return SelriVioIAMSDK.getInstance()!!.showRemoveAdsPopupView(activity, rootView, callback, type, source)
    }

    /**
     * Returns the remote-config initial score until a value has been written.
     */
    fun getMonetizationScore(context: Context): Int {
        return PreferenceDao.readInt(
            context, "pref_user_app_monetization_score",
            RemoteConfigHelper.getInitialMonetizationScore()
        )
    }
}

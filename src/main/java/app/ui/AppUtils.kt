/*
 * Gathers app-wide helpers for restarting after a data wipe, reading the operator code, checking
 * packages, computing reward points from remote config, and opening store or settings screens. A
 * restart takes two hops: the cached pool clears data off the main thread, then relaunchApp is
 * posted to the main executor. Failures in these helpers are logged and swallowed, so callers get
 * no error back.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.selrivio.selvono.SelriVioApplication
import app.sync.UserDataManager
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.game.GameResult

object AppUtils {

    /**
     * If clearing fails, the error is logged and the relaunch still happens.
     */
    private fun restartApp(context: Context) {
        try {
            UserDataManager.clearAppDataExceptLib(context)
            PreferenceDao.clearAll()
        } catch (e: Exception) {
            ErrorLogger.logException(UserDataManager::class.java.simpleName, e)
        }
        AppExecutors.mainExecutor.execute { relaunchApp(context) }
    }

    /**
     * Starts the launcher activity in a fresh task and then ends the process, so no in-memory
     * state survives. It throws if the package has no launch intent.
     */
    private fun relaunchApp(context: Context) {
        val intent = context.packageManager
            .getLaunchIntentForPackage(context.packageName)
        val restartIntent = Intent.makeRestartActivityTask(intent!!.component)
        context.startActivity(restartIntent)
        Runtime.getRuntime().exit(0)
    }

    private fun openWirelessSettings(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        } catch (e: java.lang.Exception) {
            ErrorLogger.logException(AppUtils::class.java.simpleName, e)
        }
    }

    /**
     * Returns the first three characters of the network operator, or "310" when the service or the
     * string is missing or empty.
     */
    fun getMobileOperatorCode(): String {
        val telephonyManager =
            SelriVioApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)
                    as TelephonyManager?
        val simOperator = telephonyManager?.networkOperator
        return if (!TextUtils.isEmpty(simOperator)) simOperator!!.substring(
            0,
            3
        ) else "310"
    }

    fun scheduleRestart(context: Context) {
        AppExecutors.cachedPool.execute { restartApp(context) }
    }

    /**
     * When the fallback "310" is used, this always returns false.
     */
    fun isRestrictedCarrier(): Boolean {
        val code = getMobileOperatorCode()
        return code == "404" || code == "405"
    }

    /**
     * An installed package that has no launcher activity counts as absent here.
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        return context.packageManager.getLaunchIntentForPackage(packageName!!) != null
    }

    /**
     * A draw halves the remote minimum. A zero or negative opponent score or percentage keeps the
     * minimum.
     */
    fun calculateRewardPoints(gameResult: GameResult, opponentPoints: Long): Int {
        var points = RemoteConfigHelper.getInt("online_mode_min_points")
        if (gameResult == GameResult.DRAW) {
            points /= 2
        } else if (opponentPoints > 0) {
            val maxPoints =
                RemoteConfigHelper.getInt("online_mode_max_points")
            val opponentPercentage =
                RemoteConfigHelper.getDouble("online_mode_percentage_opponent")

            if (opponentPercentage > 0) {
                // Rounds up to a multiple of 100: 2345 points at 10% gives 234, then (234 + 99) /
                // 100 * 100 = 300.
                val computedPoints =
                    ((opponentPoints * opponentPercentage / 100).toInt() + 99) / 100 * 100
                // With a minimum of 200 and a maximum of 1000, a computed 300 stays 300, 150
                // becomes 200, and 1200 becomes 1000.
                points = when {
                    computedPoints > maxPoints -> maxPoints
                    computedPoints >= points -> computedPoints
                    else -> points
                }
            }
        }
        return points
    }

    fun openPlayStoreListing(context: Context, packageName: String?) {
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dfourinarow%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames")
            )
            // If the Play Store app cannot open the link, the catch retries the same URL with no
            // package set, so a browser can handle it.
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                ErrorLogger.logException(AppUtils::class.java.simpleName, e)
                val playStore = Intent(Intent.ACTION_VIEW)
                playStore.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dfourinarow%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames")
                context.startActivity(playStore)
            } catch (e: Exception) {
                ErrorLogger.logException(AppUtils::class.java.simpleName, e)

            }
        }
    }
    fun openNetworkSettings(context: Context){
        // The connectivity panel exists from Android 10 on. Older versions, or a failed launch,
        // fall back to wireless settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                context.startActivity(Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY))
            } catch (e: java.lang.Exception) {
                ErrorLogger.logException(AppUtils::class.java.simpleName, e)
                openWirelessSettings(context = context)
            }
        } else {
            openWirelessSettings(context = context)
        }
    }
}

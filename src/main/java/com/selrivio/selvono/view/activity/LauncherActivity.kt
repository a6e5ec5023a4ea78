/*
 * Shows a splash screen with a 2-second progress timer, then opens the dashboard, unless a
 * deeplink in the launching intent sends the user somewhere else. Each intent runs through
 * onNewIntent, which first imports the bundled default challenges once and then turns any URI into
 * a TaskStackBuilder kept in taskBuilder. Starting the deeplink's screens needs two things: the
 * deeplink must be handled, and the default in-app products must be inserted by the background
 * preload. Whichever of the two finishes last calls proceed. Once a deeplink has been handled, the
 * splash timer is skipped.
 */
package com.selrivio.selvono.view.activity

import res.ViewIds
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import app.databinding.ActivityLauncherBinding
import app.ui.AppUtils
import app.ui.ErrorLogger
import app.popup.RatePopupManager
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.model.Deeplink
import com.selrivio.selvono.model.game.DefaultChallengeHolder
import com.selrivio.selvono.view.custom.TextProgressBar
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import iam.store.RemoveAdsManager
import androidx.core.app.TaskStackBuilder
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset

class LauncherActivity : BaseGameActivity() {
    private lateinit var binding: ActivityLauncherBinding
    private var progressBar: TextProgressBar? = null
    private var elapsed = 0
    private var timer: CountDownTimer? = null
    private val splashDelay = 2000
    private var deeplinkHandled = false
    private var taskBuilder: TaskStackBuilder? = null

    override fun getAppOpenAdView(): View = binding.appOpenAdLoader.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)

        RatePopupManager.requestReviewInfo(this)
        progressBar = findViewById(ViewIds.timerProgress)

        if (AppUtils.isRestrictedCarrier()) {
            binding.noticeView.setVisibility(View.VISIBLE)
        } else {
            binding.noticeView.setVisibility(View.INVISIBLE)
        }

        // Ensure we process any deeplink that started the app fresh
        onNewIntent(intent)
        preloadInBackground()
    }
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        migrateDefaultChallenges()
        val data: Uri = intent.data ?: return
        handleDeeplink(data)
    }
    /**
     * Start in-app product insertion on a background thread while keeping UI
     * responsive. Once completed, post back to the main thread to navigate.
     */
    private fun preloadInBackground() {
        // When the products are already inserted, no background work is queued, and navigation
        // comes from handleDeeplink or the splash timer.
        if (isPreloadReady()) return

        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            initInBackground(this)
        }
    }

    /**
     * The product insert runs off the main thread; the readiness check and navigation are then
     * posted back to the main thread, because they start activities.
     */
    private fun initInBackground(activity: LauncherActivity) {
        RemoveAdsManager.insertDefaultIamProducts(activity)
        CustomThreadPoolExecutor.mainThreadExecutor.execute {
            navigateIfReady(activity)
        }
    }

    /**
     * proceed does nothing when taskBuilder is null, so without a deeplink this callback leaves
     * navigation to the splash timer.
     */
    private fun navigateIfReady(activity: LauncherActivity) {
        if (activity.isPreloadReady())  {
            activity.proceed()
        }
    }

    /**
     * Check whether the default in-app products have been inserted.
     *
     * @return true if the default in-app products are inserted, false otherwise
     */
    @Synchronized
    private fun isPreloadReady(): Boolean {
        return RemoveAdsManager.isDefaultIamProductsInserted(this)
    }

    /**
     * Lines are joined without separators before parsing, so the asset must be valid JSON without
     * its line breaks. A missing file, bad JSON or null categories or challenges falls into the
     * catch. The flag is then not written, so the import is tried again on the next intent.
     */
    private fun migrateDefaultChallenges() {
        if (PreferenceDao.readBoolean(this, "PREF_IS_DEFAULT_CHALLENGES_MIGRATION_DONE")) {
            return
        }
        try {
            val sb = StringBuilder()
            val inputStream : InputStream = assets.open("default_challenges.txt")
            BufferedReader(InputStreamReader(inputStream, Charset.forName("UTF-8"))).also {
                var mLine : String? = it.readLine()
                while (mLine != null) {
                    sb.append(mLine) // process line
                    mLine = it.readLine()
                }
                it.close()
            }
            Gson().fromJson(sb.toString(), DefaultChallengeHolder::class.java).apply {
                ChallengeDao.insertCategories(this.categories!!)
                ChallengeDao.insertChallenges(this.challenges!!)
            }
            // The flag is set only after both inserts succeed.
            PreferenceDao.writeBoolean(this, "PREF_IS_DEFAULT_CHALLENGES_MIGRATION_DONE", true)
        } catch (e: Exception){
            ErrorLogger.logException(LauncherActivity::class.java.simpleName,  e)
        }
    }

    override fun onPause() {
        super.onPause()
        // elapsed keeps its value, so onResume restarts with only the remaining time: pausing at
        // 1200 ms gives an 800 ms timer.
        timer?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Skip the splash timer once a deeplink has been handled.
        if (deeplinkHandled) return

        // Ticks every 50 ms. With 500 ms left, elapsed is 1500 and progress is 100*1500/2000 = 75.
        timer = object : CountDownTimer(((splashDelay - elapsed).toLong()), 50) {
            override fun onFinish() {
                // Flow complete: finish this activity.
                progressBar!!.setProgress(100)
                // Setting elapsed to the full delay means a later onResume builds a zero-length
                // timer.
                elapsed  = splashDelay
                startActivity(
                    Intent(
                        this@LauncherActivity,
                        DashboardActivity::class.java
                    )
                )
                finish()
            }

            override fun onTick(millisUntilFinished: Long) {
                elapsed  = (splashDelay - millisUntilFinished).toInt()
                progressBar!!.setProgress(100 * elapsed / splashDelay)
            }
        }
        timer?.start()
    }

    /**
     * options are parsed once from the whole URI and shared by every segment tried.
     */
    private fun handleDeeplink(uri: Uri) {
        val pathSegment: List<String>? = uri.pathSegments
        val options = Deeplink.parseOptions(uri)
        if (pathSegment != null && pathSegment.isNotEmpty()) {
            // Use the first path segment that resolves to a deeplink
            var builder: TaskStackBuilder? = null
            for (seg in pathSegment) {
                val candidate = Deeplink.parseDeeplink(this, seg, options, -1)
                if (candidate != null) {
                    builder = candidate
                    break
                }
            }
            // When the URI has no path segments, taskBuilder keeps its earlier value.
            taskBuilder = builder
        }

        // If nothing matched, start the dashboard
        if (taskBuilder == null) {
            taskBuilder = TaskStackBuilder.create(this)
            val intent = Intent(this, DashboardActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            taskBuilder?.addNextIntent(intent)
        }
        // This makes onResume skip the splash timer. If the products are not ready yet, the
        // background callback starts the stack later.
        deeplinkHandled = true
        if (isPreloadReady()) {
            proceed()
            finish()
        }
    }

    /**
     * The builder is cleared after use, so a second call, such as from the background callback,
     * starts nothing.
     */
    private fun proceed() {
        taskBuilder?.let {
            it.startActivities()
            taskBuilder = null
            finish() // Finish this activity to clear it from back stack
        }
    }
}

/*
 * Drives the Dashboard screen under Robolectric and checks the parts of its work that are not
 * starting a game: reward points, sign-in, the remove-ads store, the startup popups, settings,
 * rating and leaving, plus the app-open ad. Most tests build the screen through dashboard(), which
 * resets the ad manager's process-wide state first, and then move time forward with idle() after
 * each tap so that posted work and delays run. Preferences are written directly to set up the
 * stored state a branch depends on, such as play days, first-open time or last-shown time. Every
 * assertion reads what ended up on screen, in preferences, or in the intents the activity started.
 */
package com.selrivio.selvono

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.SoundPool
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.AdManager
import app.popup.RatePopupManager
import app.sync.UserDataManager
import app.ui.DateUtils
import app.ui.ImageCache
import app.ui.SoundPlayer
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.signin.SignInActivity
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigDefaults
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.HowToPlayActivity
import com.selrivio.selvono.view.activity.LauncherActivity
import iam.store.RemoveAdsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** The Dashboard's jobs other than starting games: rewards, sign-in, remove ads, settings, rate, leave, app-open ad. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * The application is shared by every test in the class; preferences written through it are
     * seen by the activity built afterwards.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read once per test instance, so every offset below (for example now - 2 * day) is measured
     * from the same instant.
     */
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L
    private val day = 24 * hour

    /**
     * Runs the main looper's tasks that fall due within the next ms of simulated time, which lets
     * popups, delayed ads and posted callbacks fire without real waiting.
     */
    private fun idle(ms: Long = 1000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Ads' process-wide state as in a new process (tests share one JVM), then as after the launcher. */
    private fun dashboard(): ActivityController<DashboardActivity> {
        // Clearing the singleton and the initStarted flag makes initSdk run again as if in a new
        // process; otherwise the first test's ad state would carry into the later ones.
        ReflectionHelpers.setStaticField(AdManager::class.java, "instance", null)
        ReflectionHelpers.getStaticField<AtomicBoolean>(AdManager::class.java, "initStarted").set(false)
        AdManager.initSdk()
        idle()
        // The launcher normally inserts the default store products before the Dashboard opens, and
        // the remove-ads paths below need them to be present.
        RemoveAdsManager.insertDefaultIamProducts(app)
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().also { idle() }
    }

    /**
     * Clicks the view and then idles, so whatever the click posts has run before the next
     * assertion.
     */
    private fun Activity.tap(id: Int, ms: Long = 1000) { findViewById<View>(id).performClick(); idle(ms) }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.popup() = findViewById<ViewGroup>(R.id.popupView)
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility

    /**
     * Depth-first search over the view tree that returns the first TextView, in child order, whose
     * text equals the given string exactly, or null if there is none.
     */
    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        // Tries up to 100 times, sleeping 20 ms of real time and idling 100 ms of looper time
        // between checks, which is about 2 s of real waiting for work done on other threads; it
        // throws "no <what>" if the check never passes.
        repeat(100) { if (check()) return; Thread.sleep(20); idle(100) }
        error("no $what")
    }

    @Test
    fun rewardsComeFromTheDailyRefillAndTheWatchedAd() {
        val d = dashboard().get()
        // A first start holds 3 points from the daily refill.
        assertEquals("3", d.text(R.id.tvRewardPoints))
        d.tap(R.id.btnAddReward)
        // The daily refill has just happened, so its countdown shows a little under a day; the
        // regex allows any seconds value because the clock keeps moving.
        assertTrue(d.text(R.id.tvDailyRedeem), d.text(R.id.tvDailyRedeem).matches(Regex("23:59:\\d\\d")))
        // Watching the ad adds 5 (3 becomes 8) and closes the popup, and the longer idle lets the
        // ad's delays finish.
        d.tap(R.id.tvWatchRedeem, 3000)
        assertEquals("8", d.text(R.id.tvRewardPoints))
        assertEquals(View.INVISIBLE, d.popup().visibility)
    }

    @Test
    fun dailyRefillOnceADayWhileUnderTheCeiling() {
        // Optionally dates the last refill lastDaysAgo days back, then refills and returns the
        // stored points.
        fun refill(lastDaysAgo: Long? = null): Int {
            lastDaysAgo?.let { PreferenceDao.writeLong(app, "PREF_REWARD_POINTS_ADD_TIME", now - it * day) }
            UserDataManager.refillRewardPoints(app)
            return UserDataManager.getRewardPoints(app)
        }
        // The same day: the first call gives 3 and a second call adds nothing.
        assertEquals(3, refill())
        assertEquals(3, refill())
        // Each call whose last refill lies at least a day back adds 3: 3 becomes 6, then 6 becomes
        // 9; at 9 a further day adds nothing, so 9 is the ceiling.
        assertEquals(6, refill(1))
        assertEquals(9, refill(2))
        assertEquals(9, refill(1))
        PreferenceDao.writeInt(app, "PREF_REWARD_POINTS", 8)
        // The last refill is still a day old, as this assertion needs, and 8 is under the ceiling,
        // so the full 3 is added and the result is 11, not capped at 9; the ceiling is only
        // checked before adding.
        assertEquals(11, refill())
    }

    @Test
    fun daysAreCountedByTheCalendarAcrossAClockChange() {
        val zone = TimeZone.getDefault()
        // The default zone is process-wide, so it is restored in finally to keep it from leaking
        // into other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"))
        try {
            val start = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 30, 12, 0) }
            // 2 * day is a fixed 48 hours of milliseconds, while across a clock change a calendar
            // day is not 24 hours long; daysBetween must still count the two calendar days and
            // give 2.
            assertEquals(2, DateUtils.daysBetween(start, DateUtils.calendarOf(start.timeInMillis + 2 * day)))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun signInShowsThePlayerAndAddsTheSignInPoints() {
        val d = dashboard().get()
        d.tap(R.id.btnSignIn)
        val request = shadowOf(d).nextStartedActivityForResult
        // The sign-in screen is started for a result; the test then completes sign-in in the SDK
        // and hands back RESULT_OK, as the real screen would.
        assertEquals(9006, request.requestCode)
        assertEquals(SignInActivity::class.java.name, request.intent.component!!.className)
        SelriVioSDK.getInstance().completeSignIn("Ann", "ann@example.com")
        shadowOf(d).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Ann", d.text(R.id.tvUserName))
        // The 3 points from the daily refill plus the points added for signing in.
        assertEquals(3 + 5, UserDataManager.getRewardPoints(d))
    }

    @Test
    fun storeRefusesThePurchaseAndARecordedOneHidesTheAds() {
        val d = dashboard().get()
        d.tap(R.id.btnRemoveAds)
        // In the test environment the store refuses the purchase, so tapping Buy leaves remove-ads
        // unrecorded.
        find(d.popup(), "Buy")!!.performClick()
        idle()
        assertFalse(RemoveAdsManager.isRemoveAdsPurchased())
        d.onBackPressed()
        assertEquals(View.INVISIBLE, d.popup().visibility)
        d.tap(R.id.btnAddReward)
        // The reward popup's remove-ads option opens the same store view, which sits as the
        // popup's first child, while the banner stays visible because nothing has been bought.
        d.tap(R.id.tvRemoveRedeem)
        assertTrue(d.popup().getChildAt(0) is IAMBackHandleView)
        assertEquals(View.VISIBLE, d.shown(R.id.bannerAdContainer))

        // Recording the purchase is enough for the open screen to hide its banner, its ad promo
        // and its settings button; no restart is needed.
        SelriVioIAMSDK.getInstance()!!.recordPurchaseForTest("remove_ads")
        idle()
        listOf(R.id.bannerAdContainer, R.id.adPromoView, R.id.btnSettings).forEach { assertEquals(View.GONE, d.shown(it)) }
        // A Dashboard built after the purchase neither shows the banner nor puts anything into the
        // rectangle banner container.
        val next = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle()
        assertEquals(View.GONE, next.shown(R.id.bannerAdContainer))
        assertEquals(0, next.findViewById<ViewGroup>(R.id.rectBannerAdContainer).childCount)
    }

    @Test
    fun storePopupWaitsForAnEngagedPlayerAndThreeDaysBetweenShows() {
        val d = dashboard().get()
        val root = FrameLayout(d)
        // Optionally dates the last store popup lastShownDaysAgo days back, then asks to show it;
        // the result says whether it was shown.
        fun show(lastShownDaysAgo: Long? = null): Boolean {
            lastShownDaysAgo?.let { PreferenceDao.writeLong(d, "PREF_REMOVE_ADS_POPUP_SHOW_TIME", now - it * day) }
            return RemoveAdsManager.showRemoveAdsPopup(d, root, d, "test")
        }
        // No first-open time and no play days are stored yet, so the popup is refused.
        assertFalse(show())
        PreferenceDao.writeLong(d, "PREF_FIRST_APP_OPEN_TIME", now - hour)
        assertFalse(show())
        PreferenceDao.writeInt(d, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // With a first open an hour ago and 2 play days the popup shows; asking again at once is
        // refused because it has just been shown.
        assertTrue(show())
        assertFalse(show())
        // Two days since the last show is still too soon and three days is enough; once remove-ads
        // is bought the popup is refused even at three days.
        assertFalse(show(2))
        assertTrue(show(3))
        SelriVioIAMSDK.getInstance()!!.recordPurchaseForTest("remove_ads")
        assertFalse(show(3))
    }

    @Test
    fun startupPopupsLaunchThenPromoThenStore() {
        PreferenceDao.writeInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // Ten minutes since the first open: the rate popup and the promo may show, but the store
        // popup does not show until an hour has passed.
        PreferenceDao.writeLong(app, "PREF_FIRST_APP_OPEN_TIME", now - 10 * 60_000)
        val icon = "https://cdn.example/other.png"
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults() + mapOf(
            "more_games" to """{"1":{"url":"$icon","packageName":"com.example.other","title":"Other game","cta":"Get"}}""",
            "more_games_order" to "[1]"))
        // Writes the promo icon to the path the image cache uses, which is "images_" followed by
        // the URL with its slashes removed, so the promo can use it without a download.
        File(app.filesDir, "images_" + icon.replace("/", "")).outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val controller = dashboard()
        val d = controller.get()
        // The first start shows the rate popup, and "ask me later" dismisses it.
        assertNotNull(d.findViewById(R.id.txtRate))
        d.tap(R.id.txtAskMeLater)

        // The next resume picks the next popup in line: the more-games promo, whose button opens
        // the store page of the configured package.
        controller.pause().resume(); idle()
        assertEquals("Other game", d.text(R.id.txtMoreGameTitle))
        d.tap(R.id.txtMoreGameCta)
        assertTrue(shadowOf(d).nextStartedActivity.dataString!!.contains("id=com.example.other"))

        PreferenceDao.writeLong(app, "PREF_FIRST_APP_OPEN_TIME", now - hour)
        // With the first open now an hour back, the following resume shows the remove-ads store.
        controller.pause().resume(); idle()
        assertTrue(d.popup().getChildAt(0) is IAMBackHandleView)
    }

    @Test
    fun inAppReviewIsAskedOfEngagedPlayersNotAfterARecentReview() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(RemoteConfigDefaults.getDefaults() + mapOf("in_app_review_enabled_v4" to true))
        PreferenceDao.writeInt(app, "PREF_USER_PLAY_DAYS_COUNT", 3)
        // Calls the private check directly, so only its rules are tested (remote flag on and 3
        // play days) and no popup is drawn.
        fun asked() = ReflectionHelpers.callInstanceMethod<Boolean>(RatePopupManager, "shouldShowRatePopup",
            ReflectionHelpers.ClassParameter.from(Context::class.java, app))
        assertTrue(asked())
        PreferenceDao.writeLong(app, "PREF_IN_APP_RATE_GIVEN_TIME", now)
        // A review recorded just now blocks the next request.
        assertFalse(asked())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCachedPictureIsCroppedToTheCircleAtItsCentre() {
        File(app.filesDir, "images_wide.png").outputStream().use {
            // A 40 by 20 red image stored under the cache's "images_" prefix; a crop to the circle
            // at the centre keeps red near the top middle.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val round = ImageCache.loadFromDisk("wide.png")!!
        val padding = app.resources.getDimension(R.dimen.image_border_padding).toInt()
        // A few pixels below the border padding at the centre column lies inside the circle only
        // if the crop is centred, so the red pixel there proves it.
        assertEquals(Color.RED, round.getPixel(round.width / 2, padding + 3))
    }

    @Test
    fun soundSettingIsStoredAndObeyed() {
        val d = dashboard().get()
        val pool = ReflectionHelpers.getStaticField<SoundPool>(SoundPlayer::class.java, "soundPool")
        // The shadow's list of played sounds grows once per play that reaches the pool, so its
        // size counts what was actually played.
        val played = ReflectionHelpers.getField<List<*>>(shadowOf(pool), "playedSounds")
        d.tap(R.id.btnSettings)
        d.tap(R.id.soundButton)
        // The first tap stores 2, which turns sound off: a play call adds nothing, and the 200 ms
        // sleep gives a late play on another thread time to show up.
        assertEquals(2, PreferenceDao.readInt(d, "Sound", 0))
        val before = played.size
        SoundPlayer.playSound(SoundType.CHAT)
        Thread.sleep(200)
        assertEquals(before, played.size)
        d.tap(R.id.soundButton)
        // The second tap stores 1 and sound plays again; waitFor polls because the play reaches
        // the pool from another thread.
        assertEquals(1, PreferenceDao.readInt(d, "Sound", 0))
        waitFor("sound") { played.size == before + 1 }
        d.tap(R.id.tvPrivacy)
        assertEquals(Intent.ACTION_VIEW, shadowOf(d).nextStartedActivity.action)
    }

    @Test
    fun rateFeedbackMoreGamesShareAndHowToPlay() {
        val d = dashboard().get()
        d.tap(R.id.btnRate)
        d.tap(R.id.txtFeedback)
        // now makes the comment unique, so the database check below finds this run's entry and not
        // an earlier one.
        val comment = "Feedback $now"
        d.findViewById<EditText>(R.id.edtComment).setText(comment)
        d.tap(R.id.txtSubmit)
        assertEquals(View.INVISIBLE, d.popup().visibility)
        // Submitting closes the popup at once, while the write to feedback_data finishes later, so
        // the test polls for it.
        waitFor("feedback") { read(FirebaseDatabase.getInstance().getReference("feedback_data")).value.toString().contains(comment) }

        d.tap(R.id.btnRate)
        d.tap(R.id.txtRate)
        // Rate opens this app's store page by its package id, More games opens the developer page,
        // and Share starts a SEND intent.
        assertTrue(shadowOf(d).nextStartedActivity.dataString!!.contains("id=" + d.packageName))
        d.tap(R.id.btnMoreGames)
        assertTrue(shadowOf(d).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/apps/dev"))
        d.tap(R.id.btnShare)
        assertEquals(Intent.ACTION_SEND, shadowOf(d).nextStartedActivity.action)
        d.tap(R.id.btnHowToPlay)
        assertEquals(HowToPlayActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
    }

    @Test
    fun backClosesThePopupThenShowsTheExitAdOnceThenTheExitPopup() {
        val d = dashboard().get()
        // The Dashboard asks for the notification permission when it starts; the end of the test
        // shows it does not ask once the permission is granted.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(d).lastRequestedPermission.requestedPermissions[0])
        d.tap(R.id.btnSettings)
        d.onBackPressed()
        assertEquals(View.INVISIBLE, d.popup().visibility)

        // With an interstitial loaded, the first back shows the exit ad, which is gone after an
        // idle, and then the exit popup appears.
        d.adManager.preloadInterstitial(d); idle()
        d.onBackPressed()
        assertTrue(d.isAppOpenAdVisible())
        idle()
        assertFalse(d.isAppOpenAdVisible())
        d.tap(R.id.tvNoCTA)
        assertEquals(View.INVISIBLE, d.popup().visibility)

        d.adManager.preloadInterstitial(d); idle()
        // A second back with a fresh interstitial shows no ad, because the exit ad is shown once;
        // Yes in the exit popup finishes the activity.
        d.onBackPressed()
        assertFalse(d.isAppOpenAdVisible())
        d.tap(R.id.tvYesCTA)
        assertTrue(d.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(dashboard().get()).lastRequestedPermission)
    }

    @Test
    fun appOpenAdCoversScreensWithAdsOnReturn() {
        // Coming back to the foreground covers the Dashboard with the app-open ad, and an idle
        // lets it close.
        val d = dashboard().get()
        (app as SelriVioApplication).onMoveToForeground()
        assertTrue(d.isAppOpenAdVisible())
        idle()
        assertFalse(d.isAppOpenAdVisible())

        // The launcher carries no ads, so a return to the foreground over it shows no app-open ad.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        app.onMoveToForeground()
        assertFalse(launcher.isAppOpenAdVisible())
    }
}

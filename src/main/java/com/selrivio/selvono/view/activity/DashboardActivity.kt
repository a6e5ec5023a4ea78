/*
 * Runs the game's home screen: menu buttons open other screens or popups, and ads, reward points,
 * sign-in and notification permission are handled around them. Every popup is inflated into the
 * single container binding.popupView, and hidePopups clears that container before most new popups
 * are added, so only one popup is on screen at a time. onCreate wires the click listeners, starts
 * data syncs and handles a launch deeplink. onResume refreshes the points and profile and then
 * runs the consent check, whose callback picks a startup popup. The rewards popup, rewarded video
 * listener and loader popup work together to grant points, and onBackPressed walks a fixed order
 * from open popup to exit interstitial to exit confirmation.
 */
package com.selrivio.selvono.view.activity

import res.DrawableRes
import res.StringIds
import res.ViewIds
import databinding.DashboardBinding
import databinding.ExitPopupBinding
import databinding.LoaderPopupBinding
import databinding.RewardsPopupBinding
import databinding.SettingsPopupBinding
import app.popup.RatePopupManager
import app.sync.UserDataManager
import app.push.PushMessaging
import app.ui.AppExecutors
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.ImageCache
import app.ui.SoundPlayer
import app.ui.ViewAnimator
import analytics.AnalyticsTracker
import interstitial.AdClosedListener
import rectangle.RectangleAdListener
import ads.rewarded.RewardAdListener
import iam.store.RemoveAdsManager
import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.MutableLiveData
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.Callback
import com.selrivio.selvono.model.Deeplink
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.setting.SettingStatus
import com.selrivio.selvono.model.setting.SettingType
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.sdk.SelriVioSDK
import java.util.Calendar
import java.util.Locale

class DashboardActivity : BaseGameActivity(), View.OnClickListener, IAMDataRefreshCallback,
    IAMStoreViewCallback {
    private var navigating = false
    private var popupTimer: CountDownTimer? = null
    /**
     * Set once the exit interstitial has been shown and never cleared, so an activity instance
     * shows that interstitial at most once; later back presses reach the exit popup.
     */
    private var exitAdShown = false

    private lateinit var binding: DashboardBinding

    /**
     * True until the first consent callback in setupPopupCallback. The rectangle ad and the rate
     * popup are tried only while it is true.
     */
    private var firstVisit = true

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, which
     * registerForActivityResult requires. The granted or denied result is only logged.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> logNotificationPermission(isGranted) }

    /**
     * Grants the remote-config video reward (converted with toInt) and then rewrites the points
     * label from the stored total. Users who bought remove-ads get no points and no label update
     * here.
     */
    private fun awardRewardPoints() {
        if (!RemoveAdsManager.isRemoveAdsPurchased()) {
            val points = RemoteConfigHelper.getVideoRewardPoints()
            UserDataManager.addRewardPoints(this@DashboardActivity, points.toInt())
            AnalyticsTracker.logContentView(
                "RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded"
            )
            val tvRewardPoints = findViewById<TextView>(ViewIds.tvRewardPoints)
            tvRewardPoints.text = UserDataManager.getRewardPoints(this@DashboardActivity).toString()
        }
    }

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    /**
     * True only while the popup container is visible and a view with id rewardVideoLoader is found
     * in the window. The rewarded-ad callbacks use it to act only while the loading popup is up,
     * so a user who closed the loader is not shown the ad.
     */
    private val isPopupVisible: Boolean
        get() = binding.popupView.visibility == View.VISIBLE && findViewById<View?>(ViewIds.rewardVideoLoader) != null

    /**
     * Tries each path segment in order, and the first one Deeplink.parseDeeplink turns into a task
     * stack wins and its activities are started. It returns whether anything was launched.
     * onCreate ignores that value, and onNewIntent only calls super, so only the intent that
     * created the activity is parsed here.
     */
    private fun handleDeeplink(uri: Uri): Boolean {
        val pathSegments = uri.pathSegments
        val options = Deeplink.parseOptions(uri)
        var deeplink: TaskStackBuilder? = null
        pathSegments?.apply {
            for (segment in pathSegments) {
                deeplink = Deeplink.parseDeeplink(this@DashboardActivity, segment, options, -1)
                if (deeplink != null) break
            }
        }
        deeplink?.let {
            it.startActivities()
            return true
        } ?: return false
    }

    /**
     * The shared reset for every popup. It drops all children of popupView and hides it, the
     * rectangle banner container and the app-open loader. INVISIBLE keeps their layout space
     * reserved.
     */
    private fun hidePopups() {
        binding.popupView.removeAllViews()
        binding.popupView.visibility = View.INVISIBLE
        binding.rectBannerAdContainer.visibility = View.INVISIBLE
        binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.INVISIBLE
    }

    /**
     * Closing the in-app store view is treated like dismissing any other popup.
     */
    override fun iamClose() {
        hidePopups()
    }

    override fun iamLoadRewardAd() {}

    override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {}

    /**
     * The rewarded ad is preloaded only while the user holds fewer points than the remote-config
     * threshold. For example, with a threshold of 10, a user holding 12 points skips the preload.
     */
    private fun loadBannerAds() {
        adManager.loadBanner(this, binding.bannerAdContainer)
        adManager.loadAdaptiveBanner(this, binding.rectBannerAdContainer)
        if (UserDataManager.getRewardPoints(this) < RemoteConfigHelper.maxRewardPointsForHomeLoad) {
            adManager.loadRewardedAd(this)
        }
    }

    /**
     * Empty or null URLs return before any observer is attached. The bitmap is fetched on the
     * cached pool and handed back through postValue, which delivers it to the observer on the main
     * thread while this activity is at least started. A null download posts nothing, so the old
     * image stays.
     */
    private fun loadProfileImage(imgUrl: String?) {
        if (imgUrl == null || imgUrl == "") {
            return
        }
        val profileImageData = MutableLiveData<Bitmap>()
        profileImageData.observe(this) { bitmap ->
            val ivProfile = findViewById<ImageView>(ViewIds.ivProfile)
            ivProfile.setImageBitmap(bitmap)
        }

        AppExecutors.cachedPool.execute(Runnable {
            val profileImage: Bitmap? = ImageCache.loadFromUrl(imgUrl)
            if (profileImage != null) {
                profileImageData.postValue(profileImage)
            }
        })
    }

    override fun notPermanentUser() {
    }

    /**
     * 9006 is the request code startSignIn passes for the sign-in intent. A successful result
     * refreshes the name and avatar before the result is passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 9006 && resultCode == RESULT_OK) {
            refreshUserProfile()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back handling runs in a fixed order. A visible app-open ad swallows it. A store view that
     * handles back gets it. Any other open popup is closed. Otherwise the interstitial is shown
     * once, and after that the exit popup appears.
     */
    override fun onBackPressed() {
        if (isAppOpenAdVisible()) return
        // Only the first child is checked, because popups are added into an emptied container.
        if (binding.popupView.visibility == View.VISIBLE &&
            binding.popupView.childCount > 0 && binding.popupView.getChildAt(0) is IAMBackHandleView
        ) {
            (binding.popupView.getChildAt(0) as IAMBackHandleView).onBackPressed()
            return
        }
        if (binding.popupView.visibility == View.VISIBLE) {
            hidePopups()
        } else if (!exitAdShown && adManager.isInterstitialLoaded()) {
            exitAdShown = true
            AnalyticsTracker.logEventWithDetails(
                "ExitInterstitialAdShown", "ExitInterstitialAdShown", "ExitInterstitialAdShown",
                "ExitInterstitialAdShown"
            )
            adManager.setInterstitialListener(object : AdClosedListener {
                override fun onAdClosed() {
                    binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.INVISIBLE
                    this@DashboardActivity.onBackPressed()
                }
            })
            adManager.showInterstitial(this)
            binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.VISIBLE
        } else {
            showExitPopup()
        }
    }

    /**
     * A single listener serves every menu button and branches on the view id. Branches that open a
     * popup clear or replace popupView themselves.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == ViewIds.btnSinglePlayer) {
            navigating = false
            this.startActivity(
                Intent(this, DifficultySelectionActivity::class.java)
            )
            AnalyticsTracker.logContentView(
                "SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick"
            )
        } else if (id == ViewIds.btnOnline) {
            navigating = false
            this.startActivity(
                Intent(this@DashboardActivity, OnlineGameDashboardActivity::class.java)
            )
            AnalyticsTracker.logContentView(
                "OnlineModeClick",  "OnlineModeClick", "OnlineModeClick"
            )
        } else if (id == ViewIds.btnMultiPlayer) {
            navigating = false
            this@DashboardActivity.startActivity(
                Intent(this@DashboardActivity, MultiPlayerActivity::class.java)
            )
            AnalyticsTracker.logContentView(
                "MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick"
            )
        } else if (id == ViewIds.btnChallenges) {
            navigating = false
            openChallenges()
            AnalyticsTracker.logEventWithDetails(
                "ChallengesTileClicked", "Challenges",
                "ChallengesTileClicked", "ChallengesTileClicked"
            )
        } else if (id == ViewIds.btnRate) {
            navigating = false
            hidePopups()
            // Any call from the rate popup closes it, whatever parameters are passed.
            val callback: Callback = object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopups()
                }
            }
            RatePopupManager.showRatePopup(this, binding.popupView, "btnRate", callback)
            AnalyticsTracker.logContentView(
                "AppRateUsClick", "AppRateUsClick", "AppRateUsClick"
            )
        } else if (id == ViewIds.btnMoreGames) {
            navigating = false
            // Starting the store page is wrapped so that a failure, such as no app to handle the
            // link, is logged instead of crashing. The analytics event is sent only when the start
            // succeeds.
            try {
                this@DashboardActivity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&referrer=utm_source%3Dfourinarow%26utm_medium%3Dmgc%26utm_campaign%3Dhp")
                    )
                )
                AnalyticsTracker.logContentView("MoreGameClick", "MoreGameClick", "MoreGameClick")
            } catch (e: Exception) {
                ErrorLogger.logException(DashboardActivity::class.java.simpleName, e)
            }
        } else if (id == ViewIds.btnAddReward) {
            navigating = false
            AnalyticsTracker.logContentView(
                "AddRewardClick", "AddRewardClick", "AddRewardClick"
            )
            showRewardsPopup()
        } else if (id == ViewIds.btnHowToPlay) {
            navigating = false
            startActivity(Intent(this, HowToPlayActivity::class.java))
            AnalyticsTracker.logContentView(
                "HowtoplayClick", "HowtoplayClick", "HowtoplayClick"
            )
        } else if (id == ViewIds.btnShare) {
            navigating = false
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(StringIds.shareMessage))
            sendIntent.type = "text/plain"
            startActivity(sendIntent)
            AnalyticsTracker.logContentView(
                "AppShareClick", "AppShareClick", "AppShareClick"
            )
        } else if (id == ViewIds.btnSettings) {
            navigating = false
            this@DashboardActivity.showSettingsPopup()
            AnalyticsTracker.logContentView(
                "SettingsClick", "SettingsClick", "SettingsClick"
            )
        } else if (id == ViewIds.btnRemoveAds) {
            navigating = false
            hidePopups()
            AnalyticsTracker.logContentView(
                "RemoveAdsClick", "RemoveAdsClick", "RemoveAdsClick"
            )
            // showRemoveAdsPopupView fills popupView itself. The container is made visible only
            // when it reports that a view was added.
            if (RemoveAdsManager.showRemoveAdsPopupView(
                    this, binding.popupView, this, 1,
                    "HomeRemoveAdsCTA"
                )
            ) {
                binding.popupView.visibility = View.VISIBLE
            }
        } else if (id == ViewIds.btnTheme) {
            navigating = false
            AnalyticsTracker.logEventWithDetails(
                "ThemePopupClick", "ThemePopupClick", "ThemePopupClick",
                "ThemePopupClick"
            )
            // The selector passes a status in its first parameter. A 0 or an empty call closes the
            // popup, and any other value leaves the selector open. A non-Int first parameter would
            // fail the cast.
            val callback: Callback = object : Callback {
                override fun call(vararg params: Any?) {
                    var result = 0
                    if (params.isNotEmpty()) {
                        result = params[0] as Int
                    }
                    if (result == 0) {
                        hidePopups()
                    }
                }
            }
            RatePopupManager.showBoardPieceSelector(this, binding.popupView, callback)
        } else if (id == ViewIds.btnSignIn) {
            navigating = false
            startSignIn()
        } else if (id == ViewIds.btnSavedGames) {
            navigating = false
            startActivity(Intent(this, SavedGamesActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Fullscreen is set after setContentView, so the dashboard draws without the status bar.
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Registered under this class's simple name. Purchase refreshes then call onDataRefreshed
        // to hide ad-related views.
        RemoveAdsManager.registerDataRefreshCallback(
            DashboardActivity::class.java.simpleName, this
        )

        // Reward points are refilled before the label is first written, so the label shows the
        // refilled total.
        UserDataManager.refillRewardPoints(this)
        SelriVioSDK.getInstance().rescheduleAlarms()
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvSinglePlayerLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvOnlineLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvMultiPlayerLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvChallengesLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvRateLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvMoreGamesLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvHowToPlayLabel), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvUserName), this)

        binding.singlePlayerButton.setOnClickListener(this)
        binding.onlineModeButton.setOnClickListener(this)
        binding.multiPlayerButton.setOnClickListener(this)
        binding.challengesButton.setOnClickListener(this)
        binding.rateButton.setOnClickListener(this)
        binding.moreGamesButton.setOnClickListener(this)
        binding.howToPlayButton.setOnClickListener(this)
        binding.settingsButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.removeAdsButton.setOnClickListener(this)
        binding.themeButton.setOnClickListener(this)
        binding.signInButton.setOnClickListener(this)
        binding.savedGamesButton.setOnClickListener(this)
        binding.addRewardButton.setOnClickListener(this)
        // The ad promo view and the popup container are also routed to onClick. Clicks on the
        // popup container are consumed there rather than reaching the buttons behind it.
        binding.adPromoView.setOnClickListener(this)
        binding.popupView.setOnClickListener(this)

        if (RemoteConfigHelper.isOnlineModeBeta) {
            binding.onlineBetaBadge.visibility = View.VISIBLE
        } else {
            binding.onlineBetaBadge.visibility = View.GONE
        }

        // This first load does not wait for consent. setupPopupCallback loads banners again once
        // consent allows ads.
        loadBannerAds()
        PushMessaging.launchAllUsersTopicSync()

        val tvRewardPoints = findViewById<TextView>(ViewIds.tvRewardPoints)
        tvRewardPoints.text = UserDataManager.getRewardPoints(this).toString()

        UserDataManager.downSyncChallenges()
        UserDataManager.downSyncCategories()
        UserDataManager.upSyncUserChallengesIfDue()

        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync()

        requestNotificationPermission()

        // Deeplinks are handled last, after all setup, and only when the launch intent carries
        // data.
        val deeplink = intent.data ?: return
        handleDeeplink(deeplink)
    }

    /**
     * Hides the banner, promo and settings button once remove-ads is owned. Nothing here shows
     * them again, so the hiding lasts until the activity is recreated.
     */
    override fun onDataRefreshed() {
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            binding.bannerAdContainer.visibility = View.GONE
            binding.adPromoView.visibility = View.GONE
            binding.settingsButton.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Ads are destroyed before super.onDestroy so they are released while the activity is
        // still valid.
        adManager.destroyAds(true)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onPause() {
        // Stops the daily-reward countdown so it does not keep updating the popup label while the
        // screen is paused.
        if (popupTimer != null) {
            popupTimer!!.cancel()
        }
        super.onPause()
    }

    /**
     * Runs on every return to the screen, so the points label, profile and remove-ads state
     * reflect changes made in other activities. setupPopupCallback also starts a new startup-popup
     * attempt each time.
     */
    override fun onResume() {
        super.onResume()
        val tvRewardPoints = findViewById<TextView>(ViewIds.tvRewardPoints)
        tvRewardPoints.text = UserDataManager.getRewardPoints(this).toString()

        UserDataManager.flushPending()
        refreshUserProfile()
        setupPopupCallback()

        if (UserDataManager.getRewardPoints(this) < RemoteConfigHelper.maxRewardPointsForHomeLoad) {
            adManager.loadRewardedAd(this)
        }
        onDataRefreshed()
    }

    /**
     * The consent flow may draw into popupView. Its callback then loads banners if ads are
     * allowed, tries a startup popup, and clears firstVisit so later resumes skip the rectangle
     * and rate popups.
     */
    private fun setupPopupCallback() {
        adManager.adSettings.gatherConsent(this, binding.popupView) { canRequestAds ->
            if (canRequestAds) {
                loadBannerAds()
            }
            showStartupPopup(firstVisit)
            firstVisit = false
        }
    }

    // Shows the first available popup; the ad and launch popups are only tried on the first visit.
    private fun showStartupPopup(isFirstVisit: Boolean) {
        // Returns early if a popup, such as the consent form or one the user opened, is already
        // showing.
        if (binding.popupView.visibility == View.VISIBLE) {
            return
        }
        hidePopups()
        // Callback shared by the rate and more-games popups. A 0 or an empty call closes them, and
        // any other value leaves them open.
        val callback: Callback = object : Callback {
            override fun call(vararg params: Any?) {
                var result = 0
                if (params.isNotEmpty()) {
                    result = params[0] as Int
                }
                if (result == 0) {
                    hidePopups()
                }
            }
        }
        // The candidates are joined with ||, so they are tried in order and the first that reports
        // it filled popupView stops the rest. On a first visit without a rectangle ad or rate
        // popup, remove-ads is tried next, then more-games. On later visits only those last two
        // are tried.
        val shown = (isFirstVisit && adManager.loadRectangleAd(this, binding.popupView,
            object : RectangleAdListener {
                // When the rectangle ad closes, banners are reloaded only if the network is up, so
                // no loads are started offline.
                override fun onDismiss() {
                    hidePopups()
                    if (ImageCache.isNetworkConnected(this@DashboardActivity)) {
                        loadBannerAds()
                    }
                }
            }, "Home"))
                || (isFirstVisit && RatePopupManager.maybeShowRatePopup(this, binding.popupView, callback))
                || RemoveAdsManager.showRemoveAdsPopup(this, binding.popupView, this, "HomePopup")
                || RatePopupManager.showMoreGamesPopup(this, binding.popupView, callback)
        if (shown) {
            binding.popupView.visibility = View.VISIBLE
        }
    }

    /**
     * With no active challenges nothing opens. One active category opens its challenge list
     * directly, using the first active category's id. More than one opens the category list. The
     * click is logged in every case.
     */
    private fun openChallenges() {
        if (ChallengeDao.activeChallengeCount > 0L) {
            val categoryCount = ChallengeDao.getActiveCategoryCount()
            if (categoryCount > 1L) {
                startActivity(Intent(this, CategoryListActivity::class.java))
            } else if (categoryCount == 1L) {
                startActivity(Intent(this, ChallengesActivity::class.java).putExtra(ChallengesActivity.getCategoryIdExtraKey(), ChallengeDao.getActiveCategories()[0].id))
            }
        }
        AnalyticsTracker.logContentView("ChallengeClick", "ChallengeClick", "ChallengeClick")
    }

    /**
     * A signed-out state clears the avatar and shows the default name. When signed in, the image
     * is fetched only for a non-empty URL, and the previous bitmap stays until the new one
     * arrives.
     */
    private fun refreshUserProfile() {
        val firebaseUser = SelriVioSDK.getInstance().user
        if (firebaseUser != null) {
            val tvUserName = findViewById<TextView>(ViewIds.tvUserName)
            tvUserName.text = firebaseUser.userName
            if (firebaseUser.userImageUrl != null && firebaseUser.userImageUrl!!.isNotEmpty()) {
                loadProfileImage(firebaseUser.userImageUrl)
            }
        } else {
            val ivProfile = findViewById<ImageView>(ViewIds.ivProfile)
            ivProfile.setImageBitmap(null)
            val tvUserName = findViewById<TextView>(ViewIds.tvUserName)
            tvUserName.text = resources.getString(StringIds.defaultUserName)
        }
    }

    private fun logNotificationPermission(isGranted: Boolean) {
        if (isGranted) {
            AnalyticsTracker.logEventWithDetails(
                "NotificationPermission", "NotificationPermission_Granted",
                "NotificationPermission_Granted", "NotificationPermission_Granted"
            )
        } else {
            AnalyticsTracker.logEventWithDetails(
                "NotificationPermission", "NotificationPermission_Denied",
                "NotificationPermission_Denied", "NotificationPermission_Denied"
            )
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS only when notifications cannot be shown yet. It returns whether
     * the prompt was launched, and the result comes back through notificationPermissionLauncher.
     */
    private fun requestNotificationPermission(): Boolean {
        if (!PushMessaging.canShowNotifications()) {
            AnalyticsTracker.logEventWithDetails(
                "NotificationPermission", "NotificationPermission_Requesting",
                "NotificationPermission_Requesting", "NotificationPermission_Requesting"
            )
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return true
        }
        return false
    }

    private fun showExitPopup() {
        hidePopups()
        AnalyticsTracker.logEventWithDetails(
            "HomeBackPressPopup", "HomeBackPressPopup_Shown",
            "HomeBackPressPopup_Shown", "HomeBackPressPopup_Shown"
        )
        // Inflated with attachToRoot false and then added by hand, so the layout gets popupView's
        // params without being attached twice.
        val exitBinding = ExitPopupBinding.inflate(layoutInflater, binding.popupView, false)

        FontLoader.applyBoldFontToTextView(exitBinding.tvExitMsg, this)
        FontLoader.applyBoldFontToTextView(exitBinding.tvYesCTA, this)
        FontLoader.applyBoldFontToTextView(exitBinding.tvNoCTA, this)

        exitBinding.tvYesCTA.setOnClickListener(View.OnClickListener {
            AnalyticsTracker.logEventWithDetails(
                "HomeBackPressPopup", "HomeBackPressPopup_Leave",
                "HomeBackPressPopup_Leave", "HomeBackPressPopup_Leave"
            )
            // The application's current-activity reference is cleared before finishing, so it no
            // longer points at this activity.
            SelriVioApplication.getInstance().setCurrentActivity(null)
            binding.rectBannerAdContainer.visibility = View.INVISIBLE
            finish()
        })

        exitBinding.tvNoCTA.setOnClickListener(View.OnClickListener {
            hidePopups()
            AnalyticsTracker.logEventWithDetails(
                "HomeBackPressPopup", "HomeBackPressPopup_Dismiss",
                "HomeBackPressPopup_Dismiss", "HomeBackPressPopup_Dismiss"
            )
            // Declining the exit hides the popup and then calls showAdaptiveBanner to bring back
            // the adaptive banner.
            adManager.showAdaptiveBanner()
        })
        binding.popupView.addView(exitBinding.root)
        binding.popupView.visibility = View.VISIBLE
        binding.rectBannerAdContainer.visibility = View.VISIBLE
    }

    /**
     * Starts a rewarded ad load before building the popup, so the video may be ready by the time
     * the user taps watch.
     */
    private fun showRewardsPopup() {

        adManager.loadRewardedAd(this)
        hidePopups()

        val rewardsBinding = RewardsPopupBinding.inflate(layoutInflater, binding.popupView, false)

        FontLoader.applyBoldFontToTextView(rewardsBinding.tvRewardsHeading, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvDaily, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvDailyRedeem, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvWatch, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvWatchAction, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvWatchRedeem, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvRemove, this)
        FontLoader.applyBoldFontToTextView(rewardsBinding.tvRemoveRedeem, this)

        rewardsBinding.tvWatchRedeem.setOnClickListener(this)

        rewardsBinding.tvWatch.text = "+" + RemoteConfigHelper.getVideoRewardPoints() +
                " " + resources.getString(StringIds.undoPoints)

        rewardsBinding.tvDaily.text = "+" + RemoteConfigHelper.getDailyRewardPoints() +
                " " + resources.getString(StringIds.undoPoints)

        FontLoader.applyBoldFontToTextView(rewardsBinding.tvWatchAction, this)
        rewardsBinding.tvWatchAction.text = "Watch this ad to receive " + RemoteConfigHelper.getVideoRewardPoints() + " undo points"

        rewardsBinding.buttonClose.setOnClickListener({
            ViewAnimator.animateButton(rewardsBinding.buttonClose, this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopups()
                }
            })
        })
        // This listener replaces the one set on tvWatchRedeem a few lines above. A tap animates
        // the button, closes the popup and hands over to showRewardVideo.
        rewardsBinding.tvWatchRedeem.setOnClickListener {
            ViewAnimator.animateButton(rewardsBinding.tvWatchRedeem, this@DashboardActivity,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        navigating = false
                        hidePopups()
                        AnalyticsTracker.logContentView(
                            "RewardWatchClick", "RewardWatchClick", "RewardWatchClick"
                        )
                        showRewardVideo()
                    }
                })
        }

        rewardsBinding.tvDailyRedeem.setOnClickListener(View.OnClickListener { })

        rewardsBinding.tvRemoveRedeem.setOnClickListener(View.OnClickListener {
            ViewAnimator.animateButton(rewardsBinding.tvRemoveRedeem, this@DashboardActivity,
                object : Callback {
                    override fun call(vararg params: Any?) {
                        hidePopups()
                        navigating = false
                        AnalyticsTracker.logContentView(
                            "HomeRewardAdsPopupRemoveAdsClick", "HomeRewardAdsPopupRemoveAdsClick",
                            "HomeRewardAdsPopupRemoveAdsClick"
                        )
                        if (RemoveAdsManager.showRemoveAdsPopupView(
                                this@DashboardActivity, binding.popupView,
                                this@DashboardActivity, 1,
                                "HomeRewardAdsPopupRemoveAdsCTA"
                            )
                        ) {
                            binding.popupView.visibility = View.VISIBLE
                        }
                    }
                })
        })

        // Remaining wait equals the stored last-add time plus one day minus now. For example, a
        // last add 10 hours ago leaves 14 hours, or 50,400,000 ms.
        val currentTime = Calendar.getInstance().timeInMillis
        val timeInMillis = PreferenceDao.readLong(
            this, "PREF_REWARD_POINTS_ADD_TIME"
        ) + 1 * 24 * 60 * 60 * 1000 - currentTime

        val ONE_DAY_MILLIS: Long = 24 * 60 * 60 * 1000

        // The days label is used only when more than one day remains, for example 172,800,000 ms
        // gives "2". Otherwise a countdown runs. If the last add was over a day ago, the value is
        // zero or negative, the timer finishes at once without ticking, and the label keeps its
        // layout text.
        if (timeInMillis > ONE_DAY_MILLIS) {
            val daysLeft = timeInMillis / ONE_DAY_MILLIS
            rewardsBinding.tvDailyRedeem.text =
                daysLeft.toString() + " " + resources.getString(StringIds.daysLeft)
        } else {

            popupTimer = object : CountDownTimer(timeInMillis, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Formats hours, minutes and seconds. For example, 3,725,000 ms is 3725 s and
                    // shows "01:02:05". Hours are not wrapped, but this branch only sees values up
                    // to one day.
                    val timeLeftFormatted = String.format(
                        Locale.US, "%02d:%02d:%02d",
                        (millisUntilFinished / 1000 / 3600),
                        (millisUntilFinished / 1000 / 60 % 60),
                        (millisUntilFinished / 1000 % 60)
                    )
                    rewardsBinding.tvDailyRedeem.text = timeLeftFormatted
                }

                override fun onFinish() {
                }
            }
            popupTimer!!.start()
        }

        binding.popupView.addView(rewardsBinding.root)
        RatePopupManager.slideUpPopup(rewardsBinding.clRewardPopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * The listener is installed before the ad is shown or loaded, so every callback for this
     * attempt reaches it. A loaded ad plays at once. Otherwise the loader popup is shown, and
     * onAdLoaded plays the ad only if that loader is still visible.
     */
    private fun showRewardVideo() {
        adManager.setRewardedListener(object : RewardAdListener {
            // Points are granted on the earned-reward callback, not on close, so an ad closed
            // early grants nothing.
            override fun onUserEarnedReward() {
                if (isPopupVisible) {
                    hidePopups()
                }
                AnalyticsTracker.logEventWithDetails(
                    "RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded",
                    "RewardPointsAdded"
                )
                awardRewardPoints()
            }

            override fun onAdLoaded() {
                if (isPopupVisible) {
                    hidePopups()
                    AnalyticsTracker.logEventWithDetails(
                        "RewardVideoLoaderWatch", "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch", "RewardVideoLoaderWatch"
                    )
                    adManager.showRewardedAd(this@DashboardActivity)
                }
            }

            // Load and show failures toast the error and drop the loader only while the loader is
            // up. Without the loader, the failure passes silently.
            override fun onAdFailedToLoad(error: String) {
                if (isPopupVisible) {
                    Toast.makeText(this@DashboardActivity, error, Toast.LENGTH_LONG).show()
                    hidePopups()
                }
            }

            override fun onAdFailedToShow(error: String) {
                if (isPopupVisible) {
                    Toast.makeText(this@DashboardActivity, error, Toast.LENGTH_LONG).show()
                    hidePopups()
                }
            }

            // A fresh rewarded ad is requested after each close, so the next watch can start
            // without waiting.
            override fun onAdClosed() {
                adManager.loadRewardedAd(this@DashboardActivity)
            }
        })
        if (adManager.isRewardedLoaded()) {
            adManager.showRewardedAd(this)
            AnalyticsTracker.logContentView(
                "RewardVideoStart", "RewardVideoStart", "RewardVideoStart"
            )
        } else {
            // If a load is already running, only the loader is shown and a second load is not
            // started.
            if (adManager.isRewardedLoading()) {
                AnalyticsTracker.logContentView(
                    "RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader"
                )
                showRewardVideoLoader()
            } else {
                AnalyticsTracker.logContentView(
                    "RewardVideoLoader", "RewardVideoLoader", "RewardVideoLoader"
                )
                adManager.loadRewardedAd(this)
                showRewardVideoLoader()
            }
        }
    }

    /**
     * Adds the loader without clearing popupView. The caller has already called hidePopups, so the
     * loader is the only child.
     */
    private fun showRewardVideoLoader() {
        val loaderBinding = LoaderPopupBinding.inflate(layoutInflater, binding.popupView, false)

        binding.popupView.addView(loaderBinding.root)
        binding.popupView.visibility = View.VISIBLE
    }

    private fun showSettingsPopup() {
        hidePopups()
        val settingsBinding = SettingsPopupBinding.inflate(layoutInflater, binding.popupView, false)

        FontLoader.applyBoldFontToTextView(settingsBinding.tvHeading, this)
        FontLoader.applyBoldFontToTextView(settingsBinding.tvMusic, this)
        FontLoader.applyBoldFontToTextView(settingsBinding.tvPrivacy, this)
        FontLoader.applyBoldFontToTextView(settingsBinding.tvAdmobConsent, this)

        // The consent entry appears only when consent applies. Tapping it closes the popup and
        // reopens the consent flow, whose result is ignored.
        if (adManager.adSettings.isConsentRequired()) {
            settingsBinding.tvAdmobConsent.visibility = View.VISIBLE
            settingsBinding.tvAdmobConsent.setOnClickListener({
                hidePopups()
                AnalyticsTracker.logEventWithDetails(
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick"
                )
                adManager.adSettings.gatherConsentFromSource(this, "SettingsCTA") { }
            })
        } else {
            settingsBinding.tvAdmobConsent.visibility = View.GONE
        }

        settingsBinding.settingClose.setOnClickListener({
            ViewAnimator.animateButton(settingsBinding.settingClose, this, object : Callback {
                override fun call(vararg params: Any?) {
                    hidePopups()
                }
            })
        })

        // The sound setting is stored as an int id, and ON is the default when nothing has been
        // saved. The local variable is captured by the toggle listener below and keeps its state
        // while this popup is open.
        var soundSettingStatus = SettingStatus.valueOf(
            PreferenceDao.readInt(
                this, SettingType.SOUND.description(),
                SettingStatus.ON.id()
            )
        )

        settingsBinding.tvPrivacy.setOnClickListener({
            try {
                val viewIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.publisher.example/policy.html")
                )
                startActivity(viewIntent)
                AnalyticsTracker.logEventWithDetails(
                    "PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick",
                    "PrivacyPolicyClick"
                )
            } catch (e: Exception) {
                ErrorLogger.logException(DashboardActivity::class.java.simpleName, e)
            }
        })

        // Each tap flips the stored setting and the icon. A chat sound plays only when turning
        // sound on, because playing one when turning it off would contradict the choice.
        settingsBinding.soundButton.setOnClickListener(View.OnClickListener {
            if (soundSettingStatus == SettingStatus.OFF) {
                soundSettingStatus = SettingStatus.ON
                PreferenceDao.writeInt(
                    this@DashboardActivity, SettingType.SOUND
                        .description(), SettingStatus.ON.id()
                )
                settingsBinding.soundButton.setImageDrawable(
                    resources.getDrawable(DrawableRes.soundOn)
                )
                SoundPlayer.playSound(SoundType.CHAT)
                AnalyticsTracker.logEventWithDetails(
                    "SoundClick", "SoundClick", "SoundClick",
                    "ON"
                )
            } else {
                AnalyticsTracker.logEventWithDetails(
                    "SoundClick", "SoundClick", "SoundClick",
                    "OFF"
                )
                soundSettingStatus = SettingStatus.OFF
                PreferenceDao.writeInt(
                    this@DashboardActivity, SettingType.SOUND
                        .description(), SettingStatus.OFF.id()
                )
                settingsBinding.soundButton.setImageDrawable(
                    resources.getDrawable(DrawableRes.soundOff)
                )
            }
        })

        // Sets the icon for the stored state when the popup opens. After that, the toggle listener
        // keeps the icon current.
        if (soundSettingStatus == SettingStatus.ON) {
            settingsBinding.soundButton.setImageDrawable(
                resources.getDrawable(DrawableRes.soundOn)
            )
        } else {
            settingsBinding.soundButton.setImageDrawable(
                resources.getDrawable(DrawableRes.soundOff)
            )
        }

        binding.popupView.addView(settingsBinding.root)

        val settingContainer = settingsBinding.clSettingsPopupRoot
        RatePopupManager.slideUpPopup(settingContainer)
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * Launches sign-in only when no user is signed in, with request code 9006 so onActivityResult
     * can refresh the profile. An already signed-in user only produces an analytics event.
     */
    private fun startSignIn() {
        if (SelriVioSDK.getInstance().user == null) {
            startActivityForResult(
                (SelriVioSDK.getInstance().userClient(this)).signInIntent,
                9006
            )
        } else {
            AnalyticsTracker.logContentView(
                "DashboardAfterLoginClick", "DashboardAfterLoginClick", "DashboardAfterLoginClick"
            )
        }
    }
}

/*
 * Sets up the whole process when Android creates it: it applies the locale and light mode, starts
 * Firebase, preloads the database, and then wires up the ad manager, the main SDK and the in-app
 * market SDK with callbacks that lead back into app helpers. The screen registered through
 * setCurrentActivity is shared state. The app-open ad listener and the foreground observer both
 * read it to decide whether an ad is shown and on which screen. The main SDK gets one
 * ClientCallback that supplies theme resources, avatars, notification icons and deeplink task
 * stacks, and that reports sign-in, sign-out, pushes and exceptions. Order in onCreate matters,
 * because the market SDK reads the user and device id from the main SDK.
 */
package com.selrivio.selvono

import res.ColorIds
import res.DrawableRes
import res.IconRes
import res.StringIds

import adcallbacks.AdListener

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import app.ads.AdManager
import app.database.SelriVioDatabase
import app.push.PushMessaging
import app.sync.UserDataManager
import app.ui.AppUtils
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.SoundPlayer
import analytics.AnalyticsTracker
import avatars.AvatarCatalog
import iam.store.RemoveAdsManager

import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.Deeplink
import com.selrivio.selvono.view.activity.BaseGameActivity
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.sdk.utils.SDKUiUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import locale.ContextHelper

/**
 * The Application also acts as a process lifecycle observer. It registers itself with
 * ProcessLifecycleOwner at the end of onCreate, so its ON_START handler runs each time the app as
 * a whole comes to the foreground.
 */
class SelriVioApplication : Application(), LifecycleObserver {

    /**
     * The stored locale is applied as soon as the base context is attached, before onCreate runs.
     * onCreate applies it once more after Firebase and the database preload.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        ContextHelper.applyLocale(this)
    }

    companion object {
        private lateinit var instance: SelriVioApplication

        /**
         * Lets callbacks and helpers that hold no Context reach the Application. It works only
         * once onCreate has started.
         */
        fun getInstance(): SelriVioApplication = instance
    }

    /**
     * The game screen currently in front, or null. Every ad callback below re-reads it when it
     * fires, so a screen that has gone away between load and show gets no ad.
     */
    private var currentActivity: BaseGameActivity? = null

    /**
     * Passing null clears the reference, and the safe calls in the ad callbacks then do nothing.
     */
    fun setCurrentActivity(activity: BaseGameActivity?) {
        currentActivity = activity
    }

    override fun onCreate() {
        // Assigned before super.onCreate() and before any SDK setup, so callbacks that read
        // SelriVioApplication.instance during startup find it set. Reading it before this line
        // throws UninitializedPropertyAccessException.
        instance = this
        super.onCreate()
        // Firebase (Crashlytics, Messaging, Analytics) starts from the options in the string resources.
        FirebaseApp.initializeApp(this)

        SelriVioDatabase.preload()

        // Forces light mode for the whole app, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        ContextHelper.applyLocale(this)
        // The ad manager instance is created here, before the app-open ad is set up through it on
        // the next call.
        AdManager.createInstance()
        // When an app-open ad finishes loading, it is shown only if the current screen still
        // reports its app-open ad view as visible. With no current screen, the loaded ad is not
        // shown here.
        AdManager.initAppOpenAd(object : AdListener {
            override fun onAdLoaded() {
                if (currentActivity?.isAppOpenAdVisible() == true) {
                    AdManager.showAppOpenAd(currentActivity!!)
                }
            }

            override fun onAdDismissed() {
                // Once the ad closes, the current screen hides its app-open ad view, if there is a
                // current screen.
                currentActivity?.hideAppOpenAd()
            }

            // A failed show schedules a single retry on the ad view's handler 5000 ms later. The
            // retry shows the ad only if a screen is still current and its ad view is still
            // visible. With no screen or no view, no retry is posted.
            override fun onAdFailedToShow() {
                // Check again after 5 seconds
                currentActivity?.getAppOpenAdView()?.postDelayed({
                    if (currentActivity?.isAppOpenAdVisible() == true) {
                        AdManager.showAppOpenAd(currentActivity!!)
                    }
                }, 5000L)
            }
        })
        // Starts the main SDK with an OAuth client id, the key from string resources, the callback
        // object below, this Application and the client type. The user and device id read later in
        // onCreate come from this SDK.
        SelriVioSDK.initSDK(
            "GOOGLE_OAUTH_CLIENT_ID.apps.googleusercontent.com",
            resources.getString(StringIds.sdk_key),
            object : ClientCallback {
                // Ads are allowed exactly while the remove-ads purchase has not been made.
                override fun canShowAds(): Boolean {
                    return !RemoveAdsManager.isRemoveAdsPurchased()
                }

                override fun appShareText(): String {
                    return resources.getString(StringIds.app_share_text)
                }

                override fun handleFirebasePushNotification(
                    title: String?,
                    body: String?,
                ) {
                    // Pushes that the SDK passes in go straight to PushMessaging. The title and
                    // body may be null.
                    PushMessaging.onPushReceived(title, body)
                }

                override fun onSignInSuccess(
                    isCompleted: Boolean,
                    loginType: Int,
                ) {
                    // For any playerType other than 1 or 2, a non-empty email goes to analytics,
                    // and if isCompleted is true the login points from remote config are added.
                    // For example, a player of type 1 skips both steps. The leaderboard sync after
                    // this block runs for every player type.
                    if (SelriVioSDK.getInstance().user.playerType != 2 &&
                        SelriVioSDK.getInstance().user.playerType != 1
                    ) {
                        if (SDKUiUtils.isNotEmpty(SelriVioSDK.getInstance().user.emailId)) {
                            AnalyticsTracker.setUserEmail(SelriVioSDK.getInstance().user.emailId)
                        }

                        if (isCompleted) {
                            //Add points
                            UserDataManager.addRewardPoints(
                                SelriVioApplication.instance,
                                SDKRemoteConfigHelper.googleLoginPoints(),
                            )
                        }
                    }
                    SelriVioSDK.getInstance().leaderboardClient(SelriVioApplication.instance).checkForLeaderboardUpSyncDownSync()
                }

                override fun onAvatarPurchaseClick(
                    avatarId: String,
                    activity: Activity,
                    root: ViewGroup,
                    avatarCallback: CommonCallback,
                ) {
                }

                override fun onSignOut() {
                    // Signing out schedules a restart of the app through AppUtils.
                    AppUtils.scheduleRestart(SelriVioApplication.instance)
                }

                // Builds a new theme on every call, mapping each SDK surface to this app's
                // drawables and colors. Two values come from the SDK's own resources instead. The
                // bold typeface is also created again on each call.
                override fun sdkTheme(): SDKTheme {
                    return SDKTheme.Builder()
                        .screenBG(DrawableRes.screen_bg)
                        .iconBGColor(ColorIds.accent)
                        .tabSelectedBG(DrawableRes.tab_selected_bg)
                        .tabDisabledBG(DrawableRes.tab_disabled_bg)
                        .tabSelectedTextColor(ColorIds.accent)
                        .tabDisabledTextColor(com.selrivio.sdk.R.color.light_black)
                        .toolbarTitlePrimaryColor(ColorIds.primary_text)
                        .toolbarTitleSecondaryColor(ColorIds.primary_text)
                        .toolbarBG(DrawableRes.toolbar_bg)
                        .toolbarBGSmall(DrawableRes.toolbar_bg)
                        .listContainerBG(DrawableRes.list_container_bg)
                        .listContainerNoteTextColor(ColorIds.primary_text)
                        .containerListItemBG(DrawableRes.list_item_bg)
                        .containerListItemPrimaryTextColor(ColorIds.primary_text)
                        .containerListItemSecondaryTextColor(ColorIds.primary_text)
                        .containerListItemPrimaryBtnBG(DrawableRes.primary_button_bg)
                        .containerListItemPrimaryBtnTextColor(ColorIds.button_text)
                        .containerListItemSecondaryBtnBG(DrawableRes.secondary_button_bg)
                        .containerListItemSecondaryBtnTextColor(ColorIds.button_text)

                        .gridItemBG(DrawableRes.grid_item_bg)
                        .gridItemFG(DrawableRes.grid_item_fg)
                        .gridItemClose(DrawableRes.grid_item_close)
                        .gridItemTextColor(ColorIds.primary_text)
                        .gridItemBtnBG(DrawableRes.primary_button_bg)
                        .gridItemBtnTextColor(ColorIds.button_text)

                        .waitingRoomPrimaryCardBG(DrawableRes.primary_card_bg)
                        .waitingRoomPrimaryCardTextColor(ColorIds.primary_text)
                        .waitingRoomPrimaryCardSecondaryTextColor(ColorIds.primary_text)
                        .waitingRoomShareCardBG(DrawableRes.share_card_bg)
                        .waitingRoomShareCardTextColor(ColorIds.primary_text)
                        .waitingRoomWhatsAppShare(com.selrivio.sdk.R.drawable.whatsapp)
                        .waitingRoomOtherShare(DrawableRes.share_icon)

                        .waitingRoomCircleVSBG(DrawableRes.circle_vs_bg)
                        .waitingRoomCircleVSTextColor(ColorIds.primary_text)

                        .leaderBoardFirstRankBG(DrawableRes.first_rank_bg)
                        .leaderBoardFirstRankPrimaryTextColor(ColorIds.first_rank_text)
                        .leaderBoardFirstRankSecondaryTextColor(ColorIds.first_rank_text)

                        .leaderBoardSecondRankBG(DrawableRes.second_rank_bg)
                        .leaderBoardSecondRankPrimaryTextColor(ColorIds.second_rank_text)
                        .leaderBoardSecondRankSecondaryTextColor(ColorIds.second_rank_text)

                        .leaderBoardThirdRankBG(DrawableRes.third_rank_bg)
                        .leaderBoardThirdRankPrimaryTextColor(ColorIds.third_rank_text)
                        .leaderBoardThirdRankSecondaryTextColor(ColorIds.third_rank_text)

                        .popupBG(DrawableRes.grid_item_bg)
                        .popupFG(DrawableRes.grid_item_fg)
                        .popupPrimaryTextColor(ColorIds.primary_text)
                        .popupHighlightTextColor(ColorIds.primary_text)
                        .popupInputBG(DrawableRes.primary_card_bg)
                        .popupInputTextColor(ColorIds.primary_text)
                        .popupInputHintColor(ColorIds.popup_input_hint)
                        .popupInputCursorDrawable(DrawableRes.input_cursor)
                        .popupBtnBG(DrawableRes.primary_button_bg)
                        .popupBtnTextColor(ColorIds.button_text)
                        .btnClose(DrawableRes.close_button)

                        .fontTypeface(
                            FontLoader.createBoldTypeface(SelriVioApplication.instance),
                        )

                        .primaryTextColor(ColorIds.primary_text)
                        .primaryButtonBG(DrawableRes.primary_button_bg)
                        .disabledButtonBG(DrawableRes.secondary_button_bg)
                        .disabledButtonTextColor(ColorIds.button_text)
                        .primaryButtonTextColor(ColorIds.button_text)
                        .primaryLoaderColor(ColorIds.primary_text)

                        .bottomSheetBG(DrawableRes.bottom_sheet_bg)
                        .bottomSheetPrimaryColor(ColorIds.primary_text)
                        .bottomSheetPrimaryButtonBG(DrawableRes.primary_button_bg)

                        .bottomSheetInputBG(DrawableRes.list_item_bg)
                        .bottomSheetInputTextColor(ColorIds.primary_text)
                        .bottomSheetInputHintColor(ColorIds.bottom_sheet_input_hint)
                        .bottomSheetInputCursorDrawable(DrawableRes.input_cursor)

                        .bottomSheetSecondaryButtonBG(DrawableRes.secondary_button_bg)
                        .bottomSheetPrimaryButtonTextColor(ColorIds.button_text)
                        .bottomSheetSecondaryButtonTextColor(ColorIds.button_text)
                        .build()
                }

                override fun gameVariantTitle(index: Int): String = ""

                override fun gameVariantImage(index: Int): Int = 0

                override fun getAvatarById(avatarId: String): AvatarData? = null

                // The serverUpdate flag is ignored. The list always comes from
                // AvatarCatalog.getAvatars().
                override fun getAvatarList(serverUpdate: Boolean): List<AvatarData> {
                    return AvatarCatalog.getAvatars()
                }

                override fun loginRewardData(): LoginRewardData? = null

                // Both notification icon methods return the same resource, whatever the type.
                override fun notificationSmallIconId(type: String?): Int = IconRes.notification_icon

                override fun notificationIconId(type: String?): Int = IconRes.notification_icon

                override fun handleBackPressInPurchaseFlow(root: View?): Boolean = false

                override fun appVersion(): Int = 82

                override fun logException(
                    key: String?,
                    exception: java.lang.Exception?,
                ) {
                    // An exception is logged only when both the key and the exception are
                    // non-null. Otherwise the call is dropped without any logging.
                    if (key != null && exception != null) {
                        ErrorLogger.logException(key, exception)
                    }
                }

                override fun debugMode(): Boolean = false

                override fun parseDeeplink(
                    pushNotification: PushNotification,
                    notificationBundle: Bundle,
                ): TaskStackBuilder? {
                    // The notification's path is tried first, together with its bundle and id. If
                    // Deeplink returns null, a one-entry stack that opens the dashboard is built
                    // instead, so this method always returns a non-null builder.
                    var taskStackBuilder =
                        Deeplink.parseDeeplink(
                            this@SelriVioApplication,
                            pushNotification.path,
                            notificationBundle,
                            pushNotification.notificationId,
                        )
                    if (taskStackBuilder == null) {
                        taskStackBuilder = TaskStackBuilder.create(this@SelriVioApplication)

                        val dashIntent =
                            Intent(
                                this@SelriVioApplication,
                                DashboardActivity::class.java,
                            )
                        // CLEAR_TOP brings an existing dashboard forward and removes the screens
                        // above it. NEW_TASK lets the intent start from a context that is not an
                        // activity.
                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        dashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        taskStackBuilder.addNextIntent(dashIntent)
                    }
                    return taskStackBuilder
                }

                // The adaptive banner switch is taken from the app's remote config helper.
                override fun showAdaptiveBannerAd(): Boolean =
                    RemoteConfigHelper.canShowAdaptiveBannerAd
            },
            this,
            Client.FOUR_IN_A_ROW,
        )

        // Crash reports are tagged with the SDK user's uid when a user exists. With no user, no id
        // is set.
        val user = SelriVioSDK.getInstance().user
        if (user != null) {
            FirebaseCrashlytics.getInstance().setUserId(user.uid)
        }

        // This must run after SelriVioSDK.initSDK because it reads the user and the device id from
        // that SDK. The uid is passed only for a permanent user, otherwise null. The device id is
        // always passed.
        SelriVioIAMSDK.initSDK(
            this,
            IAMClient.FOUR_IN_A_ROW,
            RemoveAdsManager.createClientCallback(),
            if (SelriVioSDK.getInstance().isPermanentUser) user.uid else null,
            SelriVioSDK.getInstance().deviceId(),
            resources.getString(StringIds.in_app_market_key),
        )

        // The remote config fetch starts only after both SDKs are set up.
        RemoteConfigHelper.fetchRemoteConfig()

        // The first-open record and the play-day update run once per process start, not once per
        // activity launch.
        UserDataManager.recordFirstAppOpen(applicationContext)

        UserDataManager.updatePlayDaysCount(applicationContext)

        SoundPlayer.loadSounds()

        // The observer is registered last, so onMoveToForeground cannot run before the ad manager
        // and both SDKs above are set up.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * When the app comes to the foreground and the current screen allows ads, that screen shows
     * its app-open ad view and the ad manager is asked to show the ad there. With no current
     * screen, or ads turned off, nothing happens.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (currentActivity?.isAdsEnabled() == true) {
            currentActivity?.showAppOpenAd()
            AdManager.showAppOpenAd(currentActivity!!)
        }
    }
}

/*
 * Base screen for the game's activities: it fixes portrait orientation, keeps the system bars
 * hidden in sticky immersive mode, drives the ad manager through the lifecycle and logs how the
 * screen was opened from a notification or deeplink. It also shows incoming game invitations. The
 * callback is registered in onResume and removed in onPause, so a snackbar only appears while the
 * screen is in the foreground. The snackbar's play and dismiss buttons then either open the online
 * dashboard or send a rejection. Subclasses supply the app-open ad overlay view.
 */
package com.selrivio.selvono.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsTracker
import app.ads.AdManager
import databinding.InvitationSnackbarBinding
import app.ui.FontLoader
import app.ui.SoundPlayer
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.model.FirebasePushNotificationType
import com.selrivio.selvono.model.SoundType
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationCallback
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver
import com.selrivio.sdk.entity.PushNotification
import com.google.android.material.snackbar.Snackbar

abstract class BaseGameActivity : AppCompatActivity() {
    /**
     * Set in onCreate to false for LauncherActivity and OnlineGamePlayActivity, and true for every
     * other screen.
     */
    private var adsEnabled: Boolean = true
    /**
     * True while a delayed hideSystemUI is queued; hideSystemUI clears it, so at most one delayed
     * re-hide is outstanding at a time.
     */
    private var uiHidePending = false
    /**
     * Lets the first focus gain hide the bars even if a delayed hide is already queued.
     */
    private var firstFocusPending = true
    /**
     * Assigned in onCreate, so subclasses must call super.onCreate before touching it or the
     * lateinit access throws.
     */
    lateinit var adManager: AdManager
    /**
     * Stays null on OnlineGamePlayActivity, so that screen never registers the callback and never
     * shows invitation snackbars.
     */
    private var invitationReceiver: InvitationReceiver? = null
    private var finishOnAccept = false
    private val invitationCallback = InvitationCallback { notification ->
        showSnackbar(notification)
    }

    /**
     * Holds only the latest snackbar; the play and dismiss handlers act on this reference, so a
     * newer invitation replaces the one they dismiss.
     */
    private var snackbar: Snackbar? = null
    /**
     * Overlay used for the app-open ad; its visibility alone decides isAppOpenAdVisible and the
     * back-button behaviour.
     */
    abstract fun getAppOpenAdView(): View

    fun isAdsEnabled(): Boolean {
        return adsEnabled
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        SelriVioSDK.getInstance().clearNotifications()
        adManager = AdManager.createInstance()
        val decorView = window.decorView

        // When the bars reappear (FULLSCREEN flag cleared) and no hide is queued, re-hide them
        // after 3000 ms; the pending flag stops repeated visibility events from stacking delayed
        // posts.
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0 && !uiHidePending) {
                uiHidePending = true
                decorView.postDelayed({ hideSystemUI() }, 3000)
            }
        }

        // The dashboard stays on the stack after an accepted invitation; every other screen
        // finishes.
        finishOnAccept = this !is DashboardActivity
        adsEnabled = !(this is LauncherActivity || this is OnlineGamePlayActivity)

        if (this !is OnlineGamePlayActivity) {
            invitationReceiver = SelriVioSDK.getInstance().invitationReceiver()
            invitationReceiver?.resetListener()
        }

        // An extra holding -1 counts as a deeplink open. A known id is logged by its type
        // description. An unknown id is logged by its raw number, e.g. id 7 with no matching type
        // logs "NotificationClicked_7".
        if (intent.hasExtra("notification_id")) {
            val notificationId = intent.getIntExtra("notification_id", -1)
            if (notificationId != -1) {
                val notificationType = FirebasePushNotificationType.valueOf(notificationId)
                if (notificationType != null) {
                    AnalyticsTracker.logEventWithDetails("PushNotificationClicked",
                        "PushNotificationClicked",
                        "PushNotificationClicked_" + notificationType.description,
                        "PushNotificationClicked_" + notificationType.description)
                } else {
                    AnalyticsTracker.logContentView("NotificationClicked_$notificationId",
                        "NotificationClicked_$notificationId",
                        "NotificationClicked_$notificationId")
                    AnalyticsTracker.logEventWithDetails("NotificationClicked","NotificationClicked","NotificationClicked_$notificationId",
                        "NotificationClicked_$notificationId")
                }
            } else {
                AnalyticsTracker.logContentView("deeplinkClicked", "deeplinkClicked",
                    "deeplinkClicked")
                AnalyticsTracker.logEventWithDetails("deeplinkClicked", "deeplinkClicked",
                    "deeplinkClicked", "deeplinkClicked")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager.destroyAds()
    }

    fun isAppOpenAdVisible(): Boolean {
        return getAppOpenAdView().visibility == View.VISIBLE
    }

    fun hideAppOpenAd() {
        getAppOpenAdView().visibility = View.GONE
    }

    fun showAppOpenAd(): Unit {
        // The empty click listener makes the overlay consume taps so views beneath it cannot be
        // pressed while the ad shows.
        getAppOpenAdView().apply {
            setOnClickListener {
                // Consume clicks so they don't reach the views underneath
            }
            visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()
        adManager.pauseAds()
        // Paired with the registration in onResume, so a paused screen receives no invitations.
        invitationReceiver?.unregisterInvitationCallback(invitationCallback)
    }

    override fun onResume() {
        super.onResume()
        SelriVioApplication.getInstance().setCurrentActivity(this)
        adManager.resumeAds()
        invitationReceiver?.registerInvitationCallback(invitationCallback)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The first focus gain always hides the bars. Later gains hide only when no delayed hide
        // is queued, so they don't duplicate the 3-second re-hide.
        if (hasFocus && (firstFocusPending || !uiHidePending)) {
            firstFocusPending = false
            hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        uiHidePending = false
    }

    override fun onBackPressed() {
        // Back presses are swallowed while the app-open ad overlay is visible.
        if (!isAppOpenAdVisible()) {
            super.onBackPressed()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun showSnackbar(notification: PushNotification) {
        // Empty text with an indefinite duration: the snackbar stays until play or dismiss is
        // tapped.
        snackbar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE)
        val snackbarView = snackbar?.view
        val snackbarLayout = snackbarView as Snackbar.SnackbarLayout
        val textView =
            snackbarLayout.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // The default text view is hidden and the custom layout is inserted at index 0 with zero
        // padding, so only the invitation layout shows.
        textView.visibility = View.INVISIBLE
        val customView = InvitationSnackbarBinding.inflate(layoutInflater)
        FontLoader.applyBoldFontToTextView(customView.tvMessage, this)
        FontLoader.applyBoldFontToTextView(customView.tvPlay, this)
        FontLoader.applyBoldFontToTextView(customView.tvDismiss, this)
        customView.tvPlay.setOnClickListener {
            onInvitationAccepted()
        }
        customView.tvDismiss.setOnClickListener {
            onInvitationRejected(notification)
        }

        customView.tvMessage.text = notification.body

        snackbarLayout.setPadding(0, 0, 0, 0)
        snackbarLayout.addView(
            customView.root,
            0
        )
        snackbar?.show()
        SoundPlayer.playSound(SoundType.BUTTON_CLICK)
    }

    private fun onInvitationAccepted() {
        val intent = Intent(this, OnlineGameDashboardActivity::class.java)
        intent.putExtra("deeplink", OnlineGameDashboardActivity.ONLINE_GAME_INVITE_DASHBOARD)
        startActivity(intent)
        if (finishOnAccept) {
            finish()
        } else {
            snackbar?.dismiss()
        }
        AnalyticsTracker.logContentView("OnlineGameInvitationAccepted",
            "OnlineGameInvitationAccepted",
            "OnlineGameInvitationAccepted")
    }

    private fun onInvitationRejected(notification: PushNotification) {
        // A rejection is sent only when the extras carry "opponent_uid" (read as a String); the
        // snackbar is dismissed either way.
        if (notification.getExtras() != null &&
            notification.getExtras().containsKey("opponent_uid")
        ) {
            SelriVioSDK.getInstance().multiplayerClient(this).rejectInvitation(
                notification
                    .getExtras()["opponent_uid"] as String
            )
        }
        snackbar?.dismiss()
        AnalyticsTracker.logContentView("OnlineGameInvitationRejected",
            "OnlineGameInvitationRejected",
            "OnlineGameInvitationRejected")
    }

    companion object
}

/*
 * Runs the portrait, fullscreen online-mode screen. Its buttons open multiplayer, leaderboard,
 * match-result and profile screens from the SDK, each under its own request code. onActivityResult
 * sorts the results. When an opponent-selection, quick-match or invitation screen returns a match
 * room, it starts OnlineGamePlayActivity under request 9007. Play-again and match-again replies
 * from that game are passed back to the SDK. A "deeplink" extra in the launching intent can open
 * the invitation inbox or join a room straight away. The user card is refreshed on every resume.
 */
package com.selrivio.selvono.view.activity

import res.StringIds
import res.ViewIds
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnalyticsTracker
import app.databinding.ActivityOnlineGameDashboardBinding
import app.ui.FontLoader
import app.ui.ImageCache
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.entity.User
import com.selrivio.sdk.utils.SDKUiUtils

class OnlineGameDashboardActivity : BaseGameActivity() {
    private var isFirstResume: Boolean = true

    private lateinit var binding: ActivityOnlineGameDashboardBinding

    /**
     * A null user hides the whole card. Otherwise it shows name and image, plus the score line
     * only when leaderboardData(true) returns data. INVISIBLE keeps the layout space of the hidden
     * views.
     */
    private fun updateUserCard(user: User?) {
        if (user != null) {
            findViewById<ConstraintLayout>(ViewIds.userCardLayout).setVisibility(View.VISIBLE)
            val leaderboardData = SelriVioSDK.getInstance().leaderboardClient(this)
                .leaderBoardData(true)
            findViewById<TextView>(ViewIds.userNameText).setText(user.getPlayerName())
            FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.userNameText), this)
            val gameUserIcon = findViewById<ImageView>(ViewIds.userImage)
            SDKUiUtils.loadUserImage(gameUserIcon, this, user)

            if (leaderboardData != null) {
                findViewById<TextView>(ViewIds.userScoreText).setVisibility(View.VISIBLE)
                // Text is the score label, a space, then the score, e.g. "<label> 120".
                findViewById<TextView>(ViewIds.userScoreText).setText(
                    resources.getString(StringIds.scoreLabel) + " " +
                            leaderboardData.getScore()
                )
            } else {
                findViewById<TextView>(ViewIds.userScoreText).setVisibility(View.INVISIBLE)
            }
        } else {
            findViewById<ConstraintLayout>(ViewIds.userCardLayout).setVisibility(View.INVISIBLE)
        }
    }

    /**
     * When offline, only a toast is shown: no screen is launched and no analytics are logged.
     */
    private fun onPlayWithFriendsClick(view: View) {
        if (!ImageCache.isNetworkConnected(this)) {
            Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
            return
        }
        // Request 9001; onActivityResult treats it like 9002 and 9003.
        startActivityForResult(
            SelriVioSDK.getInstance().multiplayerClient(this)
                .getSelectOpponentsIntent(), 9001
        )
        AnalyticsTracker.logContentView(
            "PlayWithFriendsClick",
            "PlayWithFriendsClick", "PlayWithFriendsClick"
        )
    }

    private fun onCheckInvitationClick(view: View) {
        if (!ImageCache.isNetworkConnected(this)) {
            Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
            return
        }
        startActivityForResult(
            SelriVioSDK.getInstance().multiplayerClient(this)
                .getInvitationInboxIntent(), 9003
        )
        AnalyticsTracker.logContentView(
            "CheckInvitationClick",
            "CheckInvitationClick", "CheckInvitationClick"
        )
    }

    /**
     * Unlike the other multiplayer buttons, this one and profile edit launch without a
     * connectivity check.
     */
    private fun onLeaderboardClick(view: View) {
        startActivityForResult(
            SelriVioSDK.getInstance().leaderboardClient(this)
                .leaderBoardIntent, 9004
        )
        AnalyticsTracker.logContentView(
            "LeaderboardClick",
            "LeaderboardClick", "LeaderboardClick"
        )
    }

    /**
     * Request 9002 makes the started game receive extra_request_code 9012 instead of 9007.
     */
    private fun onQuickGameClick(view: View) {
        if (!ImageCache.isNetworkConnected(this)) {
            Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
            return
        }
        startActivityForResult(
            SelriVioSDK.getInstance().multiplayerClient(this)
                .quickMatchRoomIntent, 9002
        )
        AnalyticsTracker.logContentView("QuickGameClick", "QuickGameClick", "QuickGameClick")
    }

    private fun onMatchResultsClick(view: View) {
        if (!ImageCache.isNetworkConnected(this)) {
            Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
            return
        }
        startActivityForResult(
            SelriVioSDK.getInstance().onlineMatchResultClient(this)
                .getMatchResultsIntent(), 9008
        )
        AnalyticsTracker.logContentView(
            "OnlineMatchResultsClick",
            "OnlineMatchResultsClick", "OnlineMatchResultsClick"
        )
    }

    private fun onProfileEditClick(view: View) {
        startActivityForResult(
            SelriVioSDK.getInstance().userClient(this)
                .getProfileEditIntent(), 9009
        )
    }

    override fun getAppOpenAdView(): View = binding.appOpenAdLoader.appopenAdLoaderView

    /**
     * Result 103 is checked before the request code, so it hides the user card whatever screen
     * returned it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == 103) {
            updateUserCard(null)
        } else if (requestCode == 9003 || requestCode == 9001 || requestCode == 9002) {
            if (resultCode == Activity.RESULT_OK) {
                // Only results carrying "match_room_id" start a game; any other OK result is
                // ignored.
                if (data!!.hasExtra("match_room_id")) { // Match room intent
                    val extras = if ((data.getExtras() != null)) data.getExtras() else Bundle()
                    val gameIntent = Intent(
                        this,
                        OnlineGamePlayActivity::class.java
                    )
                    // All extras from the SDK result, including the room id, are copied into the
                    // game intent.
                    gameIntent.putExtras(extras!!)
                    if (requestCode == 9002) { gameIntent.putExtra("extra_request_code", 9012)
                    } else {
                        gameIntent.putExtra("extra_request_code", 9007)
                    }
                    // Every game is launched under 9007, so its result reaches the play-again and
                    // match-again branch below.
                    startActivityForResult(gameIntent, 9007)
                }
            }
        } else if (requestCode == 9007) {
            // Result codes other than 104 and 106 from the game are ignored.
            if (resultCode == 104) {
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .resolvePlayAgainRequest(data)
            } else if (resultCode == 106) {
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .resolveMatchAgainRequest(data)
            }
        }
        // The superclass always sees the result, after this screen's own handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate and before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        super.onCreate(savedInstanceState)
        binding = ActivityOnlineGameDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adManager.loadBanner(this, binding.bannerAdContainer)
        AnalyticsTracker.logItemSelected("OnlineModeScreen")
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.titleText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.headerText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.subtitleText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.captionText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.labelText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.editProfileText), this)

        findViewById<LinearLayout>(ViewIds.playWithFriendsButton)
            .setOnClickListener { view -> this.onPlayWithFriendsClick(view) }
        findViewById<LinearLayout>(ViewIds.checkInvitationButton)
            .setOnClickListener { view -> this.onCheckInvitationClick(view) }
        findViewById<LinearLayout>(ViewIds.leaderboardButton)
            .setOnClickListener { view -> this.onLeaderboardClick(view) }
        findViewById<LinearLayout>(ViewIds.quickGameButton)
            .setOnClickListener { view -> this.onQuickGameClick(view) }
        findViewById<LinearLayout>(ViewIds.matchResultsButton)
            .setOnClickListener { view -> this.onMatchResultsClick(view) }
        findViewById<TextView>(ViewIds.editProfileText)
            .setOnClickListener { view -> this.onProfileEditClick(view) }

        // hasExtra guarantees the extra exists, so the getIntExtra default that equals the
        // compared constant is never used. Only the stored value, 1 here, picks this branch.
        if (getIntent().hasExtra("deeplink") && getIntent()
                .getIntExtra("deeplink", ONLINE_GAME_INVITE_DASHBOARD) == ONLINE_GAME_INVITE_DASHBOARD
        ) {
            if (!ImageCache.isNetworkConnected(this)) {
                Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
                // An offline deeplink returns from onCreate after setup is done, leaving the
                // dashboard usable.
                return
            }
            startActivityForResult(
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .getInvitationInboxIntent(), 9003
            )
            AnalyticsTracker.logContentView(
                "CheckInvitationDeeplink",
                "CheckInvitationDeeplink", "CheckInvitationDeeplink"
            )
        } else if (getIntent().hasExtra("deeplink") && getIntent()
                .getIntExtra("deeplink", JOIN_ROOM_DEEPLINK) == JOIN_ROOM_DEEPLINK &&
                getIntent().hasExtra("rid")
        ) {
            if (!ImageCache.isNetworkConnected(this)) {
                Toast.makeText(this, resources.getString(StringIds.noInternetMessage), Toast.LENGTH_LONG).show()
                return
            }
            // The join-room screen is started under 9003, so a returned room follows the
            // invitation path and the game gets extra_request_code 9007.
            startActivityForResult(
                SelriVioSDK.getInstance().multiplayerClient(this)
                    .getJoinRoomIntent(9013, getIntent().getStringExtra("rid")), 9003
            )
            AnalyticsTracker.logEventWithDetails(
                "JoinRoomDeeplink",
                "JoinRoomDeeplink", "JoinRoomDeeplink", "JoinRoomDeeplink"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        updateUserCard(SelriVioSDK.getInstance().getUser())
        isFirstResume = false
    }

    /**
     * Values of the "deeplink" extra that this screen acts on; any other value skips both
     * branches.
     */
    companion object {
        const val ONLINE_GAME_INVITE_DASHBOARD: Int = 1
        const val JOIN_ROOM_DEEPLINK: Int = 2
    }
}

package com.selrivio.selvono

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity
import com.selrivio.sdk.client.matchresult.MatchResultsActivity
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.invitation.select.SelectOpponentActivity
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomActivity
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity
import com.selrivio.sdk.client.user.ProfileActivity
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.SDKGameResult
import app.ui.AppUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.view.activity.OnlineGameDashboardActivity
import com.selrivio.selvono.view.activity.OnlineGamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import res.StringIds
import res.ViewIds
import java.util.UUID
import com.selrivio.sdk.R as SdkR
import java.util.concurrent.TimeUnit

/** Runs the main looper for [ms] in frame-sized steps (one long step stalls behind the windows' sync barriers). */
internal fun idle(ms: Long = 10) = repeat(((ms + 9) / 10).toInt()) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS) }

internal fun signIn(name: String) = SelriVioSDK.getInstance().completeSignIn(name, "$name@test")!!

/** Taps [button] on [screen], checks the screen it starts for a result and opens it; [screen] pauses behind it. */
internal fun <T : Activity> tapTo(screen: ActivityController<out Activity>, button: Int, type: Class<T>, request: Int): Pair<Intent, ActivityController<T>> {
    screen.get().findViewById<View>(button).performClick()
    return openStarted(screen, type, request)
}

internal fun <T : Activity> openStarted(screen: ActivityController<out Activity>, type: Class<T>, request: Int): Pair<Intent, ActivityController<T>> {
    val started = shadowOf(screen.get()).nextStartedActivityForResult
    assertEquals(type.name, started.intent.component!!.className)
    assertEquals(request, started.requestCode)
    screen.pause()
    return Pair(started.intent, Robolectric.buildActivity(type, started.intent).setup())
}

/** [name]'s device: the finished [child] hands its result back to [parent], which resumes. */
internal fun returnTo(name: String, parent: ActivityController<out Activity>, request: Intent, child: Activity) {
    assertTrue(child.isFinishing)
    signIn(name)
    shadowOf(parent.get()).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    parent.resume()
}

/** The game the online dashboard started after a match room came back. */
internal fun openGame(dashboard: ActivityController<OnlineGameDashboardActivity>, tag: Int): OnlineGamePlayActivity {
    val (intent, game) = openStarted(dashboard, OnlineGamePlayActivity::class.java, 9007)
    assertEquals(tag, intent.getIntExtra("extra_request_code", 0))
    return game.get()
}

internal fun onlineDashboard(name: String): ActivityController<OnlineGameDashboardActivity> {
    signIn(name)
    return Robolectric.buildActivity(OnlineGameDashboardActivity::class.java).setup()
}

/** A tap on the board over [column]. */
internal fun tap(game: OnlineGamePlayActivity, column: Int, wait: Long = 6000) {
    val board = game.findViewById<View>(R.id.boardRoot)
    val now = SystemClock.uptimeMillis()
    game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
        board.x + board.width / 7f * (column + 0.5f), board.y + board.height / 2f, 0))
    idle(wait)
}

/** [first] stacks column 0 and [second] column 1, up to [first]'s winning move. */
internal fun playToTheWinningMove(first: OnlineGamePlayActivity, second: OnlineGamePlayActivity) = repeat(3) { tap(first, 0); tap(second, 1) }

/** The player whose turn it is, then the other. */
internal fun byTurn(a: OnlineGamePlayActivity, b: OnlineGamePlayActivity) = if (a.board!!.currentTurn == Turn.PLAYER_ONE) Pair(a, b) else Pair(b, a)

internal fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
class OnlineMatchTest {
    private val tag = UUID.randomUUID().toString().substring(0, 6)
    private val ann = "Ann$tag"
    private val bob = "Bob$tag"

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
    }

    private class Match(val dashboards: Map<String, ActivityController<OnlineGameDashboardActivity>>,
                        val games: Map<String, OnlineGamePlayActivity>) {
        /** The player who won the toss and moves first, then the other. */
        val order = games.keys.sortedBy { if (games[it]!!.board!!.currentTurn == Turn.PLAYER_ONE) 0 else 1 }
    }

    /** Ann and Bob each tap Quick match on their online dashboard and get paired; the toss is over. */
    private fun quickMatch(): Match {
        FirebaseDatabase.getInstance().getReference("quick_match_rooms").setValue(null)
        val dashboards = listOf(ann, bob).associateWith { onlineDashboard(it) }
        val searches = dashboards.mapValues { (name, d) ->
            signIn(name)
            tapTo(d, ViewIds.quickGameButton, QuickMatchActivity::class.java, 9002).also { idle(100) }
        }
        idle(500)
        val games = searches.mapValues { (name, s) ->
            returnTo(name, dashboards[name]!!, s.first, s.second.get())
            openGame(dashboards[name]!!, 9012)
        }
        idle(4000)
        return Match(dashboards, games)
    }

    @Test
    fun dashboardShowsThePlayerCardAndOpensTheSdkScreens() {
        val signedOut = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java).setup().get()
        assertEquals(View.INVISIBLE, signedOut.findViewById<View>(ViewIds.userCardLayout).visibility)

        val dashboard = onlineDashboard(ann)
        val screen = dashboard.get()
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.userCardLayout).visibility)
        assertEquals(ann, text(screen, ViewIds.userNameText))
        assertEquals(screen.getString(StringIds.scoreLabel) + " 0", text(screen, ViewIds.userScoreText))
        tapTo(dashboard, ViewIds.leaderboardButton, LeaderboardActivity::class.java, 9004)
        dashboard.resume()
        tapTo(dashboard, ViewIds.matchResultsButton, MatchResultsActivity::class.java, 9008)
        dashboard.resume()
        val profile = tapTo(dashboard, ViewIds.editProfileText, ProfileActivity::class.java, 9009).first
        shadowOf(screen).receiveResult(profile, 103, null)
        assertEquals(View.INVISIBLE, screen.findViewById<View>(ViewIds.userCardLayout).visibility)
    }

    @Test
    fun twoPlayersCompleteAQuickMatchAndBothSeeTheResult() {
        val match = quickMatch()
        val (firstName, secondName) = match.order
        val first = match.games[firstName]!!
        val second = match.games[secondName]!!
        // The toss: opposite colours, the same colour for a player on both boards.
        val colour = { g: Activity, id: Int -> shadowOf(g.findViewById<ImageView>(id).drawable).createdFromResId }
        assertNotEquals(colour(first, ViewIds.myPieceIcon), colour(second, ViewIds.myPieceIcon))
        assertEquals(colour(first, ViewIds.myPieceIcon), colour(second, ViewIds.opponentPieceIcon))
        assertEquals(Turn.PLAYER_TWO, second.board!!.currentTurn)

        assertFalse(first.findViewById<View>(R.id.loadingText).isShown)
        playToTheWinningMove(first, second)
        // Every move reached the other board in its column, as the other player's piece.
        assertEquals(first.board!!.moveList().map { it.column }, second.board!!.moveList().map { it.column })
        assertEquals(Turn.PLAYER_TWO, second.board!!.moveList()[0].player())
        // Each device keeps its own player signed in: the winner's result is written first.
        val firstUid = signIn(firstName).uid
        tap(first, 0, 0)
        while (PlayerDao.getOnlineMatchResults(null, firstUid).isEmpty()) idle()
        val secondUid = signIn(secondName).uid
        idle(6000)

        assertEquals(listOf(0, 1, 0, 1, 0, 1, 0), second.board!!.moveList().map { it.column })
        assertEquals(first.getString(StringIds.youWon), text(first, R.id.tvResultText))
        assertEquals(first.getString(StringIds.points) + ": 1000", text(first, R.id.tvResultPoints))
        assertEquals(second.getString(StringIds.youLost), text(second, R.id.tvResultText))
        assertEquals(SDKGameResult.WIN, PlayerDao.getOnlineMatchResults(null, firstUid).single().gameResult)
        assertEquals(1000, PlayerDao.getOnlineMatchResults(null, firstUid).single().pointsWon)
        assertEquals(SDKGameResult.LOSE, PlayerDao.getOnlineMatchResults(null, secondUid).single().gameResult)

        // The leaderboard holds the points: the winner's card shows them back on the dashboard.
        first.findViewById<View>(R.id.tvNewMatchCTA).performClick()
        idle(1000)
        returnTo(firstName, match.dashboards[firstName]!!, first.intent, first)
        assertEquals(106, shadowOf(first).resultCode)
        val dashboard = match.dashboards[firstName]!!.get()
        assertEquals(first.getString(StringIds.scoreLabel) + " 1000", text(dashboard, ViewIds.userScoreText))
        openStarted(match.dashboards[firstName]!!, QuickMatchActivity::class.java, 9002)
    }

    @Test
    fun theResultsPointsGrowWithTheOpponentsScoreBetweenTheBounds() {
        assertEquals(1000, AppUtils.calculateRewardPoints(GameResult.PLAYER_ONE_WIN, 80000))
        assertEquals(500, AppUtils.calculateRewardPoints(GameResult.DRAW, 80000))
        // With a share of the opponent's score configured: rounded up to hundreds, at least 1000, at most 5000.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("online_mode_percentage_opponent" to 10))
        try {
            assertEquals(1000, AppUtils.calculateRewardPoints(GameResult.PLAYER_ONE_WIN, 5000))
            assertEquals(1300, AppUtils.calculateRewardPoints(GameResult.PLAYER_TWO_LEFT, 12345))
            assertEquals(5000, AppUtils.calculateRewardPoints(GameResult.PLAYER_ONE_WIN, 80000))
            assertEquals(500, AppUtils.calculateRewardPoints(GameResult.DRAW, 80000))
        } finally {
            RemoteConfigHelper.fetchRemoteConfig()
        }
    }

    /** [name] opens Play with friends and creates a private room; returns the screen and the room's code. */
    private fun privateRoom(name: String): Triple<ActivityController<OnlineGameDashboardActivity>, Pair<Intent, ActivityController<SelectOpponentActivity>>, String> {
        val dashboard = onlineDashboard(name)
        val friends = tapTo(dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001)
        friends.second.get().findViewById<View>(SdkR.id.tv_create_room_action).performClick()
        idle(500)
        val code = Regex("\\d{8}$").find(text(friends.second.get(), SdkR.id.tv_share_room)!!)!!.value
        return Triple(dashboard, friends, code)
    }

    @Test
    fun aPrivateRoomJoinedByItsCodeStartsTheGameForBoth() {
        val (annDashboard, annFriends, code) = privateRoom(ann)
        val bobDashboard = onlineDashboard(bob)
        val bobUid = SelriVioSDK.getInstance().user.uid
        val bobFriends = tapTo(bobDashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001)
        bobFriends.second.get().findViewById<View>(SdkR.id.tv_join_room_action).performClick()
        bobFriends.second.get().findViewById<TextView>(SdkR.id.et_enter_room_id).text = code
        val join = tapTo(bobFriends.second, SdkR.id.tv_join_room_cta, SharedRoomActivity::class.java, 9003)
        idle(1000)
        returnTo(bob, bobFriends.second, join.first, join.second.get())
        returnTo(bob, bobDashboard, bobFriends.first, bobFriends.second.get())
        val bobGame = openGame(bobDashboard, 9007)
        returnTo(ann, annDashboard, annFriends.first, annFriends.second.get())
        val annGame = openGame(annDashboard, 9007)
        idle(4000)
        assertEquals(bob, text(annGame, ViewIds.opponentNameText))
        assertEquals(ann, text(bobGame, ViewIds.opponentNameText))
        val (first, second) = byTurn(annGame, bobGame)
        playToTheWinningMove(first, second)
        tap(first, 0)
        // Play again: the room's creator invites the same opponent again, the other one waits in the inbox.
        for ((name, game) in listOf(ann to annGame, bob to bobGame)) {
            game.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
            idle(1000)
            assertEquals(104, shadowOf(game).resultCode)
            val dashboard = if (name == ann) annDashboard else bobDashboard
            returnTo(name, dashboard, game.intent, game)
            if (name == ann) {
                val (rematch, _) = openStarted(dashboard, SelectOpponentActivity::class.java, 9001)
                assertEquals(bobUid, rematch.getStringExtra("opponent_uid"))
            } else {
                openStarted(dashboard, InvitationInboxActivity::class.java, 9003)
            }
        }
    }

    @Test
    fun aClosedPrivateRoomCannotBeJoinedByItsLink() {
        val (_, annFriends, code) = privateRoom(ann)
        annFriends.second.get().findViewById<View>(SdkR.id.iv_close).performClick()
        assertEquals(102, shadowOf(annFriends.second.get()).resultCode)
        idle(100)
        signIn(bob)
        val link = Intent(RuntimeEnvironment.getApplication(), OnlineGameDashboardActivity::class.java)
            .putExtra("deeplink", 2).putExtra("rid", code)
        val dashboard = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java, link).setup()
        val (_, room) = openStarted(dashboard, SharedRoomActivity::class.java, 9003)
        assertEquals(code, room.intent.getStringExtra("room_id"))
        idle(500)
        assertTrue(room.get().isFinishing)
        assertEquals(102, shadowOf(room.get()).resultCode)
    }

    @Test
    fun chatReachesTheOpponentWhileTheTurnTimerWarnsAndRunsOut() {
        val match = quickMatch()
        val first = match.games[match.order[0]]!!
        val second = match.games[match.order[1]]!!
        second.findViewById<View>(ViewIds.quickChatButton).performClick()
        val emoji = ArrayList<View>()
        second.findViewById<View>(R.id.badgeLayout).findViewsWithText(emoji, "Well played", View.FIND_VIEWS_WITH_TEXT)
        emoji.single().performClick()
        second.findViewById<View>(ViewIds.chatHistoryButton).performClick()
        second.findViewById<TextView>(ViewIds.chatInput).text = "Good luck"
        second.findViewById<View>(ViewIds.chatSendButton).performClick()
        idle(500)
        assertEquals(View.VISIBLE, second.findViewById<View>(ViewIds.myEmojiBubble).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(ViewIds.opponentEmojiBubble).visibility)
        assertEquals("Well played", text(first, ViewIds.opponentEmojiText))
        assertEquals("Good luck", text(first, R.id.chatMessageText))

        // The first player never moves: warnings at 30, 15 and 5 seconds, then the game is lost.
        idle(40000)
        for (left in listOf(30, 15, 5)) assertTrue(ShadowToast.showedToast("$left " + first.getString(StringIds.secondsLeft)))
        assertEquals(first.getString(StringIds.gameQuit), text(first, R.id.connectionLostText))
        assertEquals(SDKGameResult.LOSE, PlayerDao.getOnlineMatchResults(null, SelriVioSDK.getInstance().user.uid).single().gameResult)
    }

    @Test
    fun whenTheOpponentLeavesMidGameTheBotPlaysOn() {
        val match = quickMatch()
        val (firstName, secondName) = match.order
        val first = match.games[firstName]!!
        val second = match.games[secondName]!!
        tap(first, 3)
        tap(second, 3)
        // The first player leaves: back, then the confirmation; the game counts as lost.
        val leaver = signIn(firstName).uid
        first.findViewById<View>(ViewIds.backButton).performClick()
        first.findViewById<View>(R.id.buttonOk).performClick()
        idle(1000)
        assertTrue(first.isFinishing)
        assertEquals(SDKGameResult.LOSE, PlayerDao.getOnlineMatchResults(null, leaver).single().gameResult)
        // The bot takes the turn of the player who left, and answers each move of the one who stayed.
        assertEquals(second.getString(StringIds.botName), text(second, ViewIds.opponentNameText))
        awaitBot(second, 3)
        tap(second, 4, 0)
        awaitBot(second, 5)
    }

    /** Waits for the bot's move (searched on a background thread) to land: [pieces] on the board, the player's turn. */
    private fun awaitBot(game: OnlineGamePlayActivity, pieces: Int) {
        var tries = 0
        while ((game.board!!.pieceCount < pieces || game.board!!.currentTurn != Turn.PLAYER_ONE || !game.board!!.isFinished) && tries++ < 1000) {
            Thread.sleep(5)
            idle(20)
        }
        assertEquals(pieces, game.board!!.pieceCount)
        assertEquals(Turn.PLAYER_ONE, game.board!!.currentTurn)
    }
}

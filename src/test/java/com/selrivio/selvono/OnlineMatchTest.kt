/*
 * Drives two simulated player devices through online play under Robolectric. Each Device opens the
 * online dashboard, and helpers open the SDK screens it starts for a result, hand those results
 * back and then start the game screen. Only one SDK user is signed in at a time, so a device's
 * player is signed in again before that device reports a result or acts. Both devices share the
 * remote database and remote config. Time moves only when idle or idleUntil runs the main looper,
 * so every wait on animation, turn timers or the database goes through one of them.
 */
package com.selrivio.selvono

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.leaderboard.LeaderboardActivity
import com.selrivio.sdk.client.matchresult.MatchResultsActivity
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.invitation.select.SelectOpponentActivity
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomActivity
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomJoiner
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomJoinerCallback
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity
import com.selrivio.sdk.client.user.ProfileActivity
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.MatchRoom
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import res.StringIds
import res.ViewIds
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import com.selrivio.sdk.R as SdkR

/** Runs the main looper for [ms] in frame-sized steps (one long step stalls behind the windows' sync barriers). */
internal fun idle(ms: Long = 10) = repeat(((ms + 9) / 10).toInt()) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS) }

/** Idles, letting background threads run, until [done] (a few seconds at most). */
internal fun idleUntil(done: () -> Boolean) {
    // idle rounds its time up to whole 10 ms steps: idle(25) runs (25 + 9) / 10 = 3 steps, idle(0)
    // runs none, and idle(20) below is two steps.
    var tries = 0
    // Each try sleeps 5 ms of real time so background threads can post their work, then runs the
    // looper; the post-increment caps the loop at 500 tries.
    while (!done() && tries++ < 500) { Thread.sleep(5); idle(20) }
    // Checking once more makes a condition that is still false after the last try fail the test
    // instead of returning quietly.
    assertTrue(done())
}

/**
 * Completes sign-in for name with an email derived from it and returns the signed-in user; the !!
 * fails the test when the SDK returns null.
 */
internal fun signIn(name: String) = SelriVioSDK.getInstance().completeSignIn(name, "$name@test")!!
internal fun Activity.view(id: Int): View = findViewById(id)
internal fun Activity.click(id: Int) = view(id).performClick()
internal fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

/** A screen started for a result: the request and the opened screen. */
internal class Opened<T : Activity>(val request: Intent, val controller: ActivityController<T>) {
    val screen: T get() = controller.get()
}

/** Opens the screen [from] started for a result (checked); [from] pauses behind it. */
internal fun <T : Activity> openStarted(from: ActivityController<out Activity>, type: Class<T>, request: Int): Opened<T> {
    // Takes the next activity started for a result and checks both its class and its request code
    // before building it.
    val started = shadowOf(from.get()).nextStartedActivityForResult
    assertEquals(type.name, started.intent.component!!.className)
    assertEquals(request, started.requestCode)
    // The opener is paused as the new screen covers it; callers resume it themselves, as the
    // dashboard test does between taps.
    from.pause()
    return Opened(started.intent, Robolectric.buildActivity(type, started.intent).setup())
}

/**
 * Clicks button and opens whatever that screen started, with the same checks as openStarted.
 */
internal fun <T : Activity> tapTo(from: ActivityController<out Activity>, button: Int, type: Class<T>, request: Int): Opened<T> {
    from.get().click(button)
    return openStarted(from, type, request)
}

/** [name]'s device: the finished [child] hands its result back to [parent], which resumes. */
internal fun returnTo(name: String, parent: ActivityController<out Activity>, request: Intent, child: Activity) {
    // Only a finished child has a result to hand back.
    assertTrue(child.isFinishing)
    // The other device's player may be the one signed in, so this device's player is signed in
    // before the result arrives.
    signIn(name)
    // Delivers the child's result code and data to the parent for the original request intent.
    shadowOf(parent.get()).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    parent.resume()
}

/** One player's device, from the online dashboard (opened by [intent]) on. */
internal class Device(val name: String, intent: Intent? = null) {
    /**
     * Signing in before the dashboard is built makes it open with this player's card.
     */
    val uid: String = signIn(name).uid
    val dashboard: ActivityController<OnlineGameDashboardActivity> = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java, intent).setup()
    /**
     * Set by startGame; reading it earlier throws.
     */
    lateinit var game: OnlineGamePlayActivity

    /** The SDK screen's match room comes back to the dashboard, which starts the game tagged [tag]. */
    fun startGame(sdkScreen: Opened<*>, tag: Int = 9007) {
        // The dashboard always has to start the game screen with request code 9007; the tag is
        // checked separately as the extra_request_code extra, for example 9012 after a quick match
        // and the default 9007 after a private room.
        returnTo(name, dashboard, sdkScreen.request, sdkScreen.screen)
        val started = openStarted(dashboard, OnlineGamePlayActivity::class.java, 9007)
        assertEquals(tag, started.request.getIntExtra("extra_request_code", 0))
        game = started.screen
    }

    /** The game finished with [code], handed back to the dashboard. */
    fun endGame(code: Int) {
        // Checks the game finished with code before its result reaches the dashboard.
        assertEquals(code, shadowOf(game).resultCode)
        returnTo(name, dashboard, game.intent, game)
    }

    /** A tap on the board over [column]. */
    fun tap(column: Int, wait: Long = 6000) {
        // The board's position in the window turns a column into touch coordinates.
        val board = game.view(R.id.boardRoot)
        val (x, y) = IntArray(2).also { board.getLocationInWindow(it) }
        val now = SystemClock.uptimeMillis()
        // Only an ACTION_DOWN is sent, at the centre of the column among seven equal columns and
        // at half the board's height: on a 700 px wide board, column 3 lands 700 / 7 × 3.5 = 350
        // px from its left edge.
        game.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + board.width / 7f * (column + 0.5f), y + board.height / 2f, 0))
        // The default 6000 ms lets the move animate and reach the other device; a wait of 0
        // returns at once, for callers that then wait on their own condition.
        idle(wait)
    }
}

/** The player whose turn it is, then the other. */
internal fun byTurn(a: Device, b: Device) = if (a.game.board!!.currentTurn == Turn.PLAYER_ONE) Pair(a, b) else Pair(b, a)

/** [first] stacks column 0 and [second] column 1, up to [first]'s winning move. */
internal fun playToTheWinningMove(first: Device, second: Device) = repeat(3) { first.tap(0); second.tap(1) }

/** What the database holds at [ref] now. */
internal fun read(ref: DatabaseReference): DataSnapshot {
    // The listener fills this in once the single read returns; onCancelled leaves it null, so
    // idleUntil's final check fails.
    var snapshot: DataSnapshot? = null
    ref.addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) { snapshot = s }
        override fun onCancelled(error: DatabaseError) {}
    })
    idleUntil { snapshot != null }
    return snapshot!!
}

@RunWith(RobolectricTestRunner::class)
class OnlineMatchTest {
    /**
     * A random six-character suffix keeps this run's player names apart from any that earlier runs
     * left in the shared database.
     */
    private val tag = UUID.randomUUID().toString().substring(0, 6)
    private val ann = "Ann$tag"
    private val bob = "Bob$tag"

    /**
     * With the choreographer paused, frame callbacks run only as idle advances the main looper's
     * clock.
     */
    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    /** Ann and Bob each tap Quick match on their online dashboard and get paired; the toss is over. */
    private fun quickMatch(): Pair<Device, Device> {
        // Clearing the quick-match rooms first keeps leftovers from another run from pairing with
        // Ann or Bob.
        FirebaseDatabase.getInstance().getReference("quick_match_rooms").setValue(null)
        val searches = listOf(Device(ann), Device(bob)).map {
            // Each search is started by its own player, so that player signs in before the tap.
            signIn(it.name)
            // The 100 ms pause lets Ann's search start before Bob's.
            Pair(it, tapTo(it.dashboard, ViewIds.quickGameButton, QuickMatchActivity::class.java, 9002).also { idle(100) })
        }
        // Time for the two searches to pair up before their results go back to the dashboards.
        idle(500)
        for ((device, search) in searches) device.startGame(search, 9012)
        // 4000 ms covers the toss before the turns are read.
        idle(4000)
        // Each board names its own player PLAYER_ONE, as the checks after the toss show. The order
        // is read from Ann's board alone: PLAYER_ONE to move there puts Ann's device first,
        // otherwise Bob's.
        return byTurn(searches[0].first, searches[1].first)
    }

    /**
     * The online results recorded for the device's player, read by uid.
     */
    private fun history(device: Device) = PlayerDao.getOnlineMatchResults(null, device.uid)

    /**
     * A dashboard built before Device signs Ann in hides the card, and Ann's dashboard shows it
     * with her name and a score of 0. Each tapTo pauses the dashboard, so it is resumed before the
     * next tap. A profile result with code 103 hides the card again.
     */
    @Test
    fun dashboardShowsThePlayerCardAndOpensTheSdkScreens() {
        val signedOut = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java).setup().get()
        assertEquals(View.INVISIBLE, signedOut.view(ViewIds.userCardLayout).visibility)
        val dashboard = Device(ann).dashboard
        val card = dashboard.get()
        assertEquals(View.VISIBLE, card.view(ViewIds.userCardLayout).visibility)
        assertEquals(ann, card.text(ViewIds.userNameText))
        assertEquals(card.getString(StringIds.scoreLabel) + " 0", card.text(ViewIds.userScoreText))
        tapTo(dashboard, ViewIds.leaderboardButton, LeaderboardActivity::class.java, 9004)
        dashboard.resume()
        tapTo(dashboard, ViewIds.matchResultsButton, MatchResultsActivity::class.java, 9008)
        dashboard.resume()
        val profile = tapTo(dashboard, ViewIds.editProfileText, ProfileActivity::class.java, 9009)
        shadowOf(card).receiveResult(profile.request, 103, null)
        assertEquals(View.INVISIBLE, card.view(ViewIds.userCardLayout).visibility)
    }

    /**
     * After the toss, three rounds put the first player's pieces in column 0 and the second's in
     * column 1. The first player's fourth piece in column 0 ends the game. That winning tap has no
     * wait, so the winner's device records its result while the winner is signed in. The loser is
     * then signed in and 6000 ms carry the move to the loser's board.
     */
    @Test
    fun twoPlayersCompleteAQuickMatchAndBothSeeTheResult() {
        val (first, second) = quickMatch()
        val (a, b) = Pair(first.game, second.game)
        // The toss: opposite colours, the same colour for a player on both boards.
        val colour = { g: Activity, id: Int -> shadowOf(g.findViewById<ImageView>(id).drawable).createdFromResId }
        // Different resources for the own-piece icon on the two boards, with Ann's own piece
        // matching Bob's opponent piece, show the colours were handed out once and mirrored.
        assertNotEquals(colour(a, ViewIds.myPieceIcon), colour(b, ViewIds.myPieceIcon))
        assertEquals(colour(a, ViewIds.myPieceIcon), colour(b, ViewIds.opponentPieceIcon))
        // On the waiting board the opponent is PLAYER_TWO, and it is the opponent's turn.
        assertEquals(Turn.PLAYER_TWO, b.board!!.currentTurn)
        assertFalse(a.view(R.id.loadingText).isShown)

        playToTheWinningMove(first, second)
        // Every move reached the other board in its column, as the other player's piece.
        assertEquals(listOf(0, 1, 0, 1, 0, 1), b.board!!.moveList().map { it.column })
        // The first player's opening move in column 0 shows on the second board as PLAYER_TWO's
        // piece.
        assertEquals(Turn.PLAYER_TWO, b.board!!.moveList()[0].player())
        // Each device has its own player signed in: the winner's result is recorded before the move reaches the loser.
        signIn(first.name)
        first.tap(0, 0)
        // Waits for the winner's result, recorded under the winner's uid.
        idleUntil { history(first).isNotEmpty() }
        signIn(second.name)
        idle(6000)
        // 1000 is the win reward with no share of the opponent's score configured, as the points
        // test checks.
        assertEquals(a.getString(StringIds.youWon), a.text(R.id.tvResultText))
        assertEquals(a.getString(StringIds.points) + ": 1000", a.text(R.id.tvResultPoints))
        assertEquals(b.getString(StringIds.youLost), b.text(R.id.tvResultText))
        assertEquals(listOf(SDKGameResult.LOSE), history(second).map { it.gameResult })
        assertEquals(listOf(SDKGameResult.WIN to 1000), history(first).map { it.gameResult to it.pointsWon })

        // New match: the winner's card shows the points from the leaderboard, and a quick match starts again.
        a.click(R.id.tvNewMatchCTA)
        idle(1000)
        // The game finishes with 106 after New match. The dashboard's card then shows the 1000
        // points, and the dashboard opens quick match again with request 9002.
        first.endGame(106)
        assertEquals(a.getString(StringIds.scoreLabel) + " 1000", first.dashboard.get().text(ViewIds.userScoreText))
        openStarted(first.dashboard, QuickMatchActivity::class.java, 9002)
    }

    /**
     * With no share configured, a win is worth 1000 and a draw 500 at any opponent score. With a
     * 10 percent share, 5000 gives 500, raised to the 1000 floor, and 12345 gives 1234.5, rounded
     * up to 1300, with PLAYER_TWO_LEFT paid like a win. 80000 gives 8000, capped at 5000, and a
     * draw stays 500.
     */
    @Test
    fun theResultsPointsGrowWithTheOpponentsScoreBetweenTheBounds() {
        val points = { result: GameResult, opponent: Long -> AppUtils.calculateRewardPoints(result, opponent) }
        assertEquals(listOf(1000, 500), listOf(points(GameResult.PLAYER_ONE_WIN, 80000), points(GameResult.DRAW, 80000)))
        // With a share of the opponent's score configured: rounded up to hundreds, at least 1000, at most 5000.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("online_mode_percentage_opponent" to 10))
        try {
            assertEquals(listOf(1000, 1300, 5000, 500), listOf(points(GameResult.PLAYER_ONE_WIN, 5000),
                points(GameResult.PLAYER_TWO_LEFT, 12345), points(GameResult.PLAYER_ONE_WIN, 80000), points(GameResult.DRAW, 80000)))
        } finally {
            // Runs in finally, so the remote config is fetched again even when an assertion fails.
            RemoteConfigHelper.fetchRemoteConfig()
        }
    }

    /** [device] opens Play with friends and creates a private room; returns the screen and the room's code. */
    private fun privateRoom(device: Device): Pair<Opened<SelectOpponentActivity>, String> {
        val friends = tapTo(device.dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001)
        friends.screen.click(SdkR.id.tv_create_room_action)
        idle(500)
        // The room code is the eight digits that end the share text; if nothing matches, the !!
        // fails the test.
        return Pair(friends, Regex("\\d{8}$").find(friends.screen.text(SdkR.id.tv_share_room)!!)!!.value)
    }

    /**
     * Bob joins Ann's room by typing its code. The join screen's result goes to his friends
     * screen, whose result then starts his game, and Ann's friends screen, open since she created
     * the room, starts hers. After the win, Play again sends Ann, the creator, to pick an opponent
     * with Bob's uid preset, and sends Bob to the invitation inbox.
     */
    @Test
    fun aPrivateRoomJoinedByItsCodeStartsTheGameForBoth() {
        val annDevice = Device(ann)
        val (annFriends, code) = privateRoom(annDevice)
        val bobDevice = Device(bob)
        val bobFriends = tapTo(bobDevice.dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001)
        bobFriends.screen.click(SdkR.id.tv_join_room_action)
        bobFriends.screen.findViewById<TextView>(SdkR.id.et_enter_room_id).text = code
        val join = tapTo(bobFriends.controller, SdkR.id.tv_join_room_cta, SharedRoomActivity::class.java, 9003)
        // Time for the join to go through before its screen's result is handed back.
        idle(1000)
        returnTo(bob, bobFriends.controller, join.request, join.screen)
        bobDevice.startGame(bobFriends)
        annDevice.startGame(annFriends)
        idle(4000)
        assertEquals(bob, annDevice.game.text(ViewIds.opponentNameText))
        assertEquals(ann, bobDevice.game.text(ViewIds.opponentNameText))
        val (first, second) = byTurn(annDevice, bobDevice)
        playToTheWinningMove(first, second)
        first.tap(0)
        // Play again: the room's creator invites the same opponent again, the other one waits in the inbox.
        for ((device, screen) in listOf(annDevice to SelectOpponentActivity::class.java, bobDevice to InvitationInboxActivity::class.java)) {
            device.game.click(R.id.tvPlayAgainCTA)
            idle(1000)
            // Both games finish with 104 after Play again.
            device.endGame(104)
            // The creator's screen opens with request 9001 and the other player's with 9003.
            val again = openStarted(device.dashboard, screen, if (device == annDevice) 9001 else 9003)
            if (device == annDevice) assertEquals(bobDevice.uid, again.request.getStringExtra("opponent_uid"))
        }
    }

    /**
     * Closing the room ends Ann's screen with code 102. A deep link carrying the room's code then
     * opens the shared-room screen from Bob's dashboard, and that screen finishes with the same
     * code.
     */
    @Test
    fun aClosedPrivateRoomCannotBeJoinedByItsLink() {
        val (annFriends, code) = privateRoom(Device(ann))
        annFriends.screen.click(SdkR.id.iv_close)
        assertEquals(102, shadowOf(annFriends.screen).resultCode)
        idle(100)
        val link = Intent(annFriends.screen, OnlineGameDashboardActivity::class.java).putExtra("deeplink", 2).putExtra("rid", code)
        // The link is the intent Bob's dashboard is built with; the dashboard starts the
        // shared-room screen for the rid extra, passed on as room_id.
        val room = openStarted(Device(bob, link).dashboard, SharedRoomActivity::class.java, 9003)
        assertEquals(code, room.request.getStringExtra("room_id"))
        idle(500)
        assertTrue(room.screen.isFinishing)
        assertEquals(102, shadowOf(room.screen).resultCode)
    }

    /**
     * Bob leaves the linked room before it is read, and Ann leaves room creation before the code
     * lookup returns; neither may leave a request or a room behind.
     */
    @Test
    fun screensLeftBeforeTheirRoomIsReadOpenNoRoomAndSendNoRequest() {
        val annDevice = Device(ann)
        val (annFriends, code) = privateRoom(annDevice)
        val link = Intent(annFriends.screen, OnlineGameDashboardActivity::class.java).putExtra("deeplink", 2).putExtra("rid", code)
        openStarted(Device(bob, link).dashboard, SharedRoomActivity::class.java, 9003).screen.onBackPressed()
        idle(500)
        // Ann's room is not joined and holds no request.
        assertFalse(annFriends.screen.isFinishing)
        // requesters stays null because Bob's screen sent no request.
        assertEquals(null, read(SDKRemoteDatabaseHelper.getSharedMatchRoomRef(code)).getValue(MatchRoom::class.java)!!.requesters)
        annFriends.screen.click(SdkR.id.iv_close)
        // Ann opens a private room again and goes back while its code is looked up.
        signIn(ann)
        // Creating Bob's Device signed him in, and tapTo left Ann's dashboard paused, so both are
        // undone before her next tap.
        annDevice.dashboard.resume()
        val again = tapTo(annDevice.dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001).screen
        again.click(SdkR.id.tv_create_room_action)
        again.onBackPressed()
        idle(500)
        val rooms = read(SDKRemoteDatabaseHelper.getSharedMatchRoomRef(code).parent!!).children
        // Every shared room is checked, so the room Ann closed earlier must be gone as well as the
        // one she left.
        assertFalse(rooms.any { it.getValue(MatchRoom::class.java)?.ownerPlayerInfo?.uid == annDevice.uid })
    }

    /** [name] asks to join the shared room [code], as read in [room]; its failures count in [failed]. */
    private fun join(code: String, room: MatchRoom, name: String, failed: AtomicInteger) =
        SharedRoomJoiner(room, PlayerInfo(name, name, null, 0, SelriVioSDK.SDK_VERSION, 0), object : SharedRoomJoinerCallback {
            // Declines are ignored; only onFail is counted.
            override fun declined() {}
            override fun onFail() { failed.incrementAndGet() }
            override fun startGame(match: MatchRoom) {}
        }).joinRoom(code)

    @Test
    fun twoRequestsForASharedRoomAreBothKeptAndAJoinTheOwnerNeverStartsFails() {
        // The room is written straight to the database, with no owner device behind it.
        val code = "room$tag"
        val ref = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(code)
        val owner = PlayerInfo("owner$tag", "Owner", null, 0, SelriVioSDK.SDK_VERSION, 0)
        ref.setValue(MatchRoom(code, owner, 0, 0))
        // The 3000 ms wait is set as a default before the joiners are built, and the finally block
        // fetches the config again afterwards.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("sdk_room_waiting_time" to 3000))
        val failed = AtomicInteger()
        // Each joiner gets its own fresh copy of the room with no requesters, as if both had read
        // it before either asked.
        try {
            // Both read the room before either asked.
            for (name in listOf(ann, bob)) join(code, MatchRoom(code, owner, 0, 0), name, failed)
        } finally {
            RemoteConfigHelper.fetchRemoteConfig()
        }
        idle(100)
        // Both names are keys in requesters, so neither request overwrote the other.
        assertEquals(setOf(ann, bob), read(ref).getValue(MatchRoom::class.java)!!.requesters.keys)
        // The owner takes Ann in (Bob is declined), but never sets the first turn: Ann's join fails after the wait.
        ref.child("toBeJoiner").setValue(PlayerInfo(ann, ann, null, 0, SelriVioSDK.SDK_VERSION, 0))
        idle(100)
        // Real time past the 3000 ms wait lets Ann's join give up. Bob's join is declined, which
        // is not counted, so failed ends at 1.
        Thread.sleep(3500)
        idle(100)
        assertEquals(1, failed.get())
    }

    /**
     * The second player sends a quick emoji and a typed message, and the first player sees both.
     * The first player then never moves: 40 s of looper time brings toasts at 30, 15 and 5 seconds
     * left, followed by a loss recorded for that player.
     */
    @Test
    fun chatReachesTheOpponentWhileTheTurnTimerWarnsAndRunsOut() {
        val (first, second) = quickMatch()
        val (a, b) = Pair(first.game, second.game)
        b.click(ViewIds.quickChatButton)
        val emoji = ArrayList<View>()
        b.view(R.id.badgeLayout).findViewsWithText(emoji, "Well played", View.FIND_VIEWS_WITH_TEXT)
        // single fails unless exactly one view in the badge layout shows that text.
        emoji.single().performClick()
        b.click(ViewIds.chatHistoryButton)
        b.findViewById<TextView>(ViewIds.chatInput).text = "Good luck"
        b.click(ViewIds.chatSendButton)
        idle(500)
        assertEquals(View.VISIBLE, b.view(ViewIds.myEmojiBubble).visibility)
        assertEquals(View.VISIBLE, a.view(ViewIds.opponentEmojiBubble).visibility)
        // The first player's screen shows the emoji in the opponent's bubble and the typed text in
        // the message view.
        assertEquals(listOf("Well played", "Good luck"), listOf(a.text(ViewIds.opponentEmojiText), a.text(R.id.chatMessageText)))

        // The first player never moves: warnings at 30, 15 and 5 seconds, then the game is lost.
        signIn(first.name)
        // The first player is signed in, so the timeout loss is recorded under that player's uid.
        idle(40000)
        for (left in listOf(30, 15, 5)) assertTrue(ShadowToast.showedToast("$left " + a.getString(StringIds.secondsLeft)))
        assertEquals(a.getString(StringIds.gameQuit), a.text(R.id.connectionLostText))
        assertEquals(listOf(SDKGameResult.LOSE), history(first).map { it.gameResult })
    }

    /**
     * After one move each there are two pieces, and then the first player leaves. The bot plays
     * that player's turn, making three pieces, and answers the second player's next move, making
     * five.
     */
    @Test
    fun whenTheOpponentLeavesMidGameTheBotPlaysOn() {
        val (first, second) = quickMatch()
        first.tap(3)
        second.tap(3)
        // The first player leaves: back, then the confirmation; the game counts as lost.
        signIn(first.name)
        first.game.click(ViewIds.backButton)
        // The back button only asks; OK on the confirmation leaves the game.
        first.game.click(R.id.buttonOk)
        idle(1000)
        assertTrue(first.game.isFinishing)
        assertEquals(listOf(SDKGameResult.LOSE), history(first).map { it.gameResult })
        // The bot takes the turn of the player who left, and answers each move of the one who stayed.
        assertEquals(second.game.getString(StringIds.botName), second.game.text(ViewIds.opponentNameText))
        val board = second.game.board!!
        idleUntil { board.pieceCount == 3 && board.currentTurn == Turn.PLAYER_ONE && board.isFinished }
        // No wait here: idleUntil runs the looper until both the tap's piece and the bot's answer
        // are on the board.
        second.tap(4, 0)
        idleUntil { board.pieceCount == 5 && board.currentTurn == Turn.PLAYER_ONE && board.isFinished }
    }
}

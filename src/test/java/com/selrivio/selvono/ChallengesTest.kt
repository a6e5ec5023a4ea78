/*
 * Runs the challenge feature end to end under Robolectric. Every test starts on a fresh database,
 * and each activity is built from the intent the previous screen started. List cards are measured
 * and laid out by hand so their views can be read and tapped. Results are read back through
 * ChallengeDao as win, lose and draw counts. Ads are reset by clearing AdManager's static state,
 * and the sync test writes server data through FirebaseDatabase and removes it afterwards. The
 * tests rest on the default set: two categories, the first titled First Steps with challenges
 * beginner_1 to beginner_3.
 */
package com.selrivio.selvono

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.database.SelriVioDatabase
import app.sync.UserDataManager
import com.google.firebase.database.FirebaseDatabase
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Category
import com.selrivio.selvono.model.game.CategoryStatus
import com.selrivio.selvono.model.game.Challenge
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.UserChallengeData
import com.selrivio.selvono.view.activity.CategoryListActivity
import com.selrivio.selvono.view.activity.ChallengePlayActivity
import com.selrivio.selvono.view.activity.ChallengesActivity
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** Challenges from the Dashboard: categories, a category's challenges, challenge play, results and their sync. */
@RunWith(RobolectricTestRunner::class)
class ChallengesTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs main-looper tasks due within the given time, moving the paused clock forward so that
     * delayed posts and animations finish.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** The first start (on a new database: its helper is a process-wide singleton) imports assets/default_challenges.txt. */
    @Before
    fun firstStart() {
        // Closing the old helper before clearing the field keeps an earlier test's database from
        // staying open, and with the field null the launcher meets no helper from before.
        ReflectionHelpers.getStaticField<SelriVioDatabase?>(SelriVioDatabase::class.java, "instance")?.close()
        ReflectionHelpers.setStaticField(SelriVioDatabase::class.java, "instance", null)
        // The launcher is set up only for its first-start work and then paused.
        Robolectric.buildActivity(LauncherActivity::class.java).setup().pause()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * nextStartedActivity takes the intent the from screen started last and consumes it, so each
     * follow must match exactly one start.
     */
    private fun <T : Activity> follow(from: Activity, type: Class<T>) =
        Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().also { idle(500) }

    /** A card of a list, once the list is laid out. */
    private fun card(screen: Activity, list: Int, position: Int): View {
        // Cards exist only after layout: measuring at exactly 480 by 2000 and laying out creates
        // holders for the positions that fit, and a position beyond that fails on the !!.
        val rv = screen.findViewById<RecyclerView>(list)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun tapCard(screen: Activity, list: Int, position: Int, id: Int) =
        card(screen, list, position).findViewById<View>(id).performClick()

    private fun cardText(screen: Activity, list: Int, position: Int, id: Int) =
        card(screen, list, position).findViewById<TextView>(id).text.toString()

    /**
     * Starts a game straight from an intent carrying the challenge id, skipping the list screens.
     */
    private fun play(id: String): ChallengePlayActivity =
        Robolectric.buildActivity(ChallengePlayActivity::class.java, Intent(app, ChallengePlayActivity::class.java)
            .putExtra(ChallengePlayActivity.challengeIdExtraKey, id)).setup().get().also { idle(500) }

    /** Waits (bounded) for the AI's answer on its executor. */
    private fun awaitUserTurn(game: ChallengePlayActivity) {
        // Up to 300 rounds of a 20 ms sleep and a 500 ms idle: the sleep gives the AI's executor
        // real time, and the idle runs whatever it hands back to the main thread; after about six
        // seconds of real time the wait fails.
        repeat(300) {
            if (game.board!!.currentTurn == Turn.PLAYER_ONE && game.board!!.isFinished) return
            Thread.sleep(20); idle(500)
        }
        error("the AI did not answer")
    }

    /**
     * Counts in the order win, lose, draw, as the tests compare them.
     */
    private fun data(id: String) = ChallengeDao.getUserChallengeData(id).let { listOf(it.winCount, it.loseCount, it.drawCount) }

    @Test
    fun aChallengeChosenFromItsCategoryIsWonByTapsAndMarkedOnItsCard() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.btnChallenges).performClick()
        val categoryScreen = follow(dashboard, CategoryListActivity::class.java)
        val categories = categoryScreen.get()
        // The default set has two categories; tapping the first opens its challenge list.
        assertEquals(2, categories.findViewById<RecyclerView>(R.id.categoryRecyclerView).adapter!!.itemCount)
        tapCard(categories, R.id.categoryRecyclerView, 0, R.id.category_cardview)
        // Read before any play: none of the category's three challenges is won yet.
        assertEquals("Completed 0/3", cardText(categories, R.id.categoryRecyclerView, 0, R.id.category_count_text_view))

        val challengeScreen = follow(categories, ChallengesActivity::class.java)
        val challenges = challengeScreen.get()
        assertEquals("First Steps", challenges.text(R.id.categoryTitleText))
        assertEquals(3, challenges.findViewById<RecyclerView>(R.id.challengeRecyclerView).adapter!!.itemCount)
        tapCard(challenges, R.id.challengeRecyclerView, 0, R.id.challenge_cardview)
        // An unplayed challenge shows no count at all rather than 0/0.
        assertEquals("", cardText(challenges, R.id.challengeRecyclerView, 0, R.id.challenge_count_text_view))

        // "Finish the Row": three in the bottom row, open at the left, one move allowed.
        val game = follow(challenges, ChallengePlayActivity::class.java).get()
        // One tap in column 0 completes the row, and the long idle runs the drop and brings up the
        // result screen.
        tap(game, 0)
        idle(5000)
        assertEquals(Turn.PLAYER_ONE, game.board!!.findWinner())
        assertEquals(app.getString(R.string.str_victory), game.text(R.id.tvResultText))
        // Stars are compared by drawable constant state, because each ImageView holds its own
        // Drawable instance.
        val starOn = app.getDrawable(R.drawable.ic_star_on)!!.constantState
        listOf(R.id.ivStarOne, R.id.ivStarTwo, R.id.ivStarThree).forEach {
            assertEquals(starOn, game.findViewById<ImageView>(it).drawable.constantState)
        }
        // The win is stored locally as one win, with no losses or draws.
        assertEquals(listOf(1, 0, 0), data("beginner_1"))

        // Pausing and resuming the list screens makes them show the new result.
        challengeScreen.pause().resume()
        assertEquals("1/1", cardText(challenges, R.id.challengeRecyclerView, 0, R.id.challenge_count_text_view))
        // A won challenge's card turns orange.
        assertEquals(app.getColor(R.color.orange), card(challenges, R.id.challengeRecyclerView, 0)
            .findViewById<CardView>(R.id.challenge_cardview).cardBackgroundColor.defaultColor)
        categoryScreen.pause().resume()
        assertEquals("Completed 1/3", cardText(categories, R.id.categoryRecyclerView, 0, R.id.category_count_text_view))

        // Next opens the following challenge of the category.
        assertEquals(app.getString(R.string.str_next), game.text(R.id.tvPlayAgainCTA))
        // Clicking Next starts an activity for the next challenge, and the idle lets that start go
        // through.
        game.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        idle(1000)
        assertEquals("beginner_2", shadowOf(game).nextStartedActivity.getStringExtra(ChallengePlayActivity.challengeIdExtraKey))
    }

    @Test
    fun thePresetIsOnTheBoardBeforeTheFirstTapAndTheMoveLimitEndsTheGame() {
        // Clears AdManager's singleton and its init flag, so initSdk runs again from scratch and
        // this test has its own ad state.
        ReflectionHelpers.setStaticField(AdManager::class.java, "instance", null)
        ReflectionHelpers.getStaticField<AtomicBoolean>(AdManager::class.java, "initStarted").set(false)
        AdManager.initSdk()
        idle(1000)
        var game = play("beginner_1")
        // The preset moves of beginner_1 as the database holds them.
        val preset = ChallengeDao.getChallenge("beginner_1")!!.playedMoves
        // Compared as column, row, player triples, so only the cells matter and not the piece
        // views.
        val cells = { list: List<Piece> -> list.map { listOf(it.column, it.row, it.playerId) } }
        assertEquals(cells(preset), cells(game.board!!.moveList()))
        // One piece view per preset move is already in the container before any tap.
        assertEquals(preset.size, game.findViewById<ViewGroup>(R.id.pieceContainer).childCount)
        assertEquals("Moves left: 1", game.text(R.id.tvMovesLeft))

        // Column 5 does not complete the row, and it uses up the only move.
        tap(game, 5)
        idle(5000)
        // The player's one move is spent without a win: the AI does not answer and the game is lost.
        assertEquals(preset.size + 1, game.board!!.moveCount)
        val piece = { p: Piece -> (p.pieceView as ImageView).drawable.constantState }
        val mine = piece(game.board!!.lastPiece())
        // Preset player-one pieces share the user's drawable and the others do not, so the preset
        // is drawn in each side's own piece.
        preset.indices.forEach { assertEquals(preset[it].player() == Turn.PLAYER_ONE, piece(game.board!!.moveList()[it]) == mine) }
        assertEquals(app.getString(R.string.str_defeat), game.text(R.id.tvResultText))
        assertEquals(listOf(0, 1, 0), data("beginner_1"))
        // The loss is marked to be sent to the server.
        assertTrue(ChallengeDao.getUserChallengeData("beginner_1").upSyncPending)

        // Replay starts the same challenge; the interstitial comes every challenge_ad_gap_count (1) replays.
        val ads = AdManager.getInstance()!!
        // Loaded after initSdk and the first game.
        assertTrue(ads.isInterstitialLoaded())
        game.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        // Still loaded after the first replay: that replay shows no ad and starts the next game at
        // once.
        assertTrue(ads.isInterstitialLoaded())
        assertEquals("beginner_1", shadowOf(game).nextStartedActivity.getStringExtra(ChallengePlayActivity.challengeIdExtraKey))
        game = play("beginner_1")
        tap(game, 5)
        idle(5000)
        game.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        // The second replay uses up the ad, and the next game starts only after an idle, not at
        // the click.
        assertFalse(ads.isInterstitialLoaded())
        assertNull(shadowOf(game).peekNextStartedActivity())
        idle(1000)
        assertEquals("beginner_1", shadowOf(game).nextStartedActivity.getStringExtra(ChallengePlayActivity.challengeIdExtraKey))
        // Two losses, one from each game that ran out of moves.
        assertEquals(listOf(0, 2, 0), data("beginner_1"))
    }

    @Test
    fun undoGivesBackTheMoveAndRestartOrLeavingCountsAsALoss() {
        // One reward point pays for the undo below.
        UserDataManager.addRewardPoints(app, 1)
        var game = play("beginner_2")
        // Snapshot of the preset cells, compared after the undo.
        val preset = game.board!!.cells.map { it.toList() }
        // The user's move in column 6 leaves the game open, so the AI answers.
        tap(game, 6)
        awaitUserTurn(game)
        // Six pieces: the preset plus the user's move and the AI's answer.
        assertEquals(6, game.board!!.moveCount)
        assertEquals("Moves left: 1", game.text(R.id.tvMovesLeft))
        game.findViewById<View>(R.id.undoButton).performClick()
        idle(2000)
        // Undo takes back both the AI's answer and the user's move, returning the board to the
        // preset.
        assertEquals(preset, game.board!!.cells.map { it.toList() })
        assertEquals("Moves left: 2", game.text(R.id.tvMovesLeft))
        // The undo spent the reward point.
        assertEquals(0, UserDataManager.getRewardPoints(app))

        // Restart asks for confirmation; OK records a loss and starts the same challenge again.
        game.findViewById<View>(R.id.ivRestart).performClick()
        game.findViewById<View>(R.id.buttonOk).performClick()
        idle(1000)
        assertEquals(listOf(0, 1, 0), data("beginner_2"))
        assertTrue(ChallengeDao.getUserChallengeData("beginner_2").upSyncPending)
        assertEquals("beginner_2", shadowOf(game).nextStartedActivity.getStringExtra(ChallengePlayActivity.challengeIdExtraKey))

        game = play("beginner_2")
        // Back followed by OK also records a loss, and it closes the game.
        game.findViewById<View>(R.id.ivBack).performClick()
        game.findViewById<View>(R.id.buttonOk).performClick()
        idle(1000)
        assertEquals(listOf(0, 2, 0), data("beginner_2"))
        assertTrue(game.isFinishing)
    }

    @Test
    fun withOneCategoryTheDashboardOpensItsChallenges() {
        // Marking tactics inactive and writing it back leaves only one active category.
        val tactics = ChallengeDao.getCategory("tactics")!!.apply { status = CategoryStatus.INACTIVE }
        ChallengeDao.insertCategories(listOf(tactics))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.btnChallenges).performClick()
        // With a single active category, the dashboard skips the category list.
        val challenges = follow(dashboard, ChallengesActivity::class.java).get()
        assertEquals("First Steps", challenges.text(R.id.categoryTitleText))
        // beginner_3 is last in its category, so it has no next challenge.
        assertNull(ChallengeDao.getNextChallengeId(ChallengeDao.getChallenge("beginner_3")!!))
    }

    @Test
    fun nextChallengeStepsThroughEqualPrioritiesToHigherOnes() {
        // Two challenges tie at priority 5 and one sits higher, all in category eq.
        ChallengeDao.insertChallenges(listOf("eq_a" to 5, "eq_b" to 5, "eq_c" to 6).map { (id, priority) ->
            Challenge.Builder().id(id).title(id).categoryId("eq").priority(priority).build() })
        // eq_a leads to its tie eq_b, eq_b to the higher eq_c, and eq_c, the last, to null.
        assertEquals(listOf("eq_b", "eq_c", null),
            listOf("eq_a", "eq_b", "eq_c").map { ChallengeDao.getNextChallengeId(ChallengeDao.getChallenge(it)!!) })
    }

    @Test
    fun theDashboardSendsPendingResultsAndFetchesNewerChallengesAndCategories() {
        val db = FirebaseDatabase.getInstance()
        // Signing in gives a user whose uid keys the server copy of the results.
        val user = SelriVioSDK.getInstance().completeSignIn("Cora", "cora-challenges@example.com")
        val mine = db.getReference("user_challenge_ref").child(user.uid)
        // remote_new and remote_cat carry this time and remote_old carries 5; only the first two
        // are expected to arrive locally.
        val newer = 1_700_000_000_000L + 1000
        try {
            // Server side: a win on beginner_2 that the device does not have yet.
            mine.child("beginner_2").setValue(UserChallengeData.Builder().id("beginner_2").winCount(1).isUnlocked(true).build())
            db.getReference("categories_ref").child("remote_cat").setValue(Category.Builder().id("remote_cat")
                .title("Remote").description("From the server").lastModificationTime(newer).build())
            db.getReference("challenges_ref").child("remote_new").setValue(Challenge.Builder().id("remote_new")
                .title("Remote").categoryId("beginner").priority(4).imageKey("remote.png").lastModificationTime(newer)
                .playedMoves(arrayListOf(Piece(3, 0, Turn.PLAYER_ONE))).build())
            db.getReference("challenges_ref").child("remote_old").setValue(Challenge.Builder().id("remote_old")
                .title("Old").categoryId("beginner").lastModificationTime(5).build())
            // Local side: two wins on beginner_1, marked for upload.
            ChallengeDao.insertUserChallengeData(null, UserChallengeData.Builder().id("beginner_1").winCount(2)
                .upSyncPending(true).isUnlocked(true).build())

            // Setting up the dashboard starts the sync.
            Robolectric.buildActivity(DashboardActivity::class.java).setup()
            var sent: UserChallengeData? = null
            // Up to 100 rounds, about two seconds of real time; once the server holds beginner_1,
            // the remaining rounds only read it again without sleeping or idling.
            repeat(100) {
                if (sent == null) { Thread.sleep(20); idle(200) }
                mine.child("beginner_1").get().result.getValue(UserChallengeData::class.java)?.let { sent = it }
            }
            // The local two wins reached the server.
            assertEquals(2, sent!!.winCount)
            // The upload cleared the pending flag.
            assertFalse(ChallengeDao.getUserChallengeData("beginner_1").upSyncPending)
            // The server's win was pulled into local data.
            assertEquals(listOf(1, 0, 0), data("beginner_2"))
            // The two default categories plus remote_cat.
            assertEquals(3L, ChallengeDao.getActiveCategoryCount())
            // remote_old was not taken in.
            assertNull(ChallengeDao.getChallenge("remote_old"))
            // remote_new arrived with its single preset move, in column 3.
            assertEquals(3, ChallengeDao.getChallenge("remote_new")!!.playedMoves.single().column)

            // Its image would come from Storage, offline here: the card keeps its plain square.
            val challenges = Robolectric.buildActivity(ChallengesActivity::class.java, Intent(app, ChallengesActivity::class.java)
                .putExtra(ChallengesActivity.getCategoryIdExtraKey(), "beginner")).setup().get()
            idle(500)
            // remote_new is the fourth card, after the category's three defaults.
            assertEquals("Remote", cardText(challenges, R.id.challengeRecyclerView, 3, R.id.challenge_title_text_view))
            assertNull(card(challenges, R.id.challengeRecyclerView, 3).findViewById<ImageView>(R.id.challenge_image_view).drawable)
        } finally {
            // Server data and the signed-in user are removed even when an assertion fails, so
            // later tests start without them.
            mine.removeValue()
            db.getReference("categories_ref").child("remote_cat").removeValue()
            listOf("remote_new", "remote_old").forEach { db.getReference("challenges_ref").child(it).removeValue() }
            // Clearing the SDK's user field leaves no one signed in for later tests.
            ReflectionHelpers.setField(SelriVioSDK.getInstance(), "user", null)
        }
    }
}

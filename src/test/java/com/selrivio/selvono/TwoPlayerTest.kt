/*
 * Plays two-player games on one device through the Dashboard and taps on the board. It checks the
 * turns, the win and draw results, the result popup and stepping through a finished game in
 * review. TwoPlayerScreen holds the helpers, which SavedGamesTest also uses. newProcess clears
 * static singletons that would otherwise carry over between tests in the shared JVM.
 * openTwoPlayerGame follows the Dashboard's button to the game screen, and tapColumn turns a
 * column into a touch and waits out the drop. The last test works on a LocalBoard directly to pin
 * down how history stepping counts.
 */
package com.selrivio.selvono

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.AdManager
import app.board.LocalBoard
import app.database.SelriVioDatabase
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.TwoPlayerScreen.idle
import com.selrivio.selvono.TwoPlayerScreen.openTwoPlayerGame
import com.selrivio.selvono.TwoPlayerScreen.shown
import com.selrivio.selvono.TwoPlayerScreen.tap
import com.selrivio.selvono.TwoPlayerScreen.tapColumn
import com.selrivio.selvono.TwoPlayerScreen.text
import com.selrivio.selvono.TwoPlayerScreen.verticalWin
import com.selrivio.selvono.TwoPlayerScreen.newProcess
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.MultiPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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

/** The screens of this job as a user reaches them: shared with [SavedGamesTest]. */
internal object TwoPlayerScreen {
    fun idle(seconds: Long = 5) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** As in a new process (tests share one JVM): no earlier test's database helper, ads not started. */
    fun newProcess() {
        // The helper is closed first, then dropped, so no test reuses one opened by an earlier
        // test.
        ReflectionHelpers.getStaticField<SelriVioDatabase?>(SelriVioDatabase::class.java, "instance")?.close()
        ReflectionHelpers.setStaticField(SelriVioDatabase::class.java, "instance", null)
        // These fields are read and written by name through reflection, so renaming instance or
        // isAdsInitialized makes this throw at run time instead of failing to compile.
        ReflectionHelpers.setStaticField(AdManager::class.java, "instance", null)
        ReflectionHelpers.setStaticField(AdManager::class.java, "isAdsInitialized", false)
    }

    fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * performClick runs the click listener even on a view that is not visible, which the review
     * test relies on to press hidden buttons.
     */
    fun Activity.tap(id: Int, seconds: Long = 5) { findViewById<View>(id).performClick(); idle(seconds) }

    /** Dashboard -> two players; the first-player popup closes by itself within the default wait. */
    fun openTwoPlayerGame(wait: Long = 5): MultiPlayerActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle(1)
        dashboard.findViewById<View>(R.id.btnMultiPlayer).performClick()
        val game = Robolectric.buildActivity(MultiPlayerActivity::class.java, shadowOf(dashboard).nextStartedActivity)
            .setup().get()
        // The default 5 s let the first-player popup close. The draw test passes 1 so it can read
        // the popup while it is still shown.
        idle(wait)
        return game
    }

    /** A finger on the middle of a column of the board, then the drop animation run out. */
    fun MultiPlayerActivity.tapColumn(column: Int) {
        val board = findViewById<View>(R.id.boardRoot)
        val at = IntArray(2).also { board.getLocationInWindow(it) }
        // This is the centre of the column: on a 700 px board, column 3 lands at 100 × 3.5 = 350
        // px. The y is fixed at mid-height.
        val x = at[0] + board.width / 7f * (column + 0.5f)
        val y = at[1] + board.height / 2f
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** Player one fills column 0 while player two answers in column 1: a win on the seventh move. */
    val verticalWin = listOf(0, 1, 0, 1, 0, 1, 0)
}

/** Two players on one device: turns, result, the result popup and the review of the finished game. */
@RunWith(RobolectricTestRunner::class)
class TwoPlayerTest {
    @Before
    fun setUp() = newProcess()

    @Test
    fun twoPlayersTakeTurnsByTapsUntilFourInARowWins() {
        val game = openTwoPlayerGame()
        assertEquals(Turn.PLAYER_ONE, game.board!!.currentTurn)
        // These are the first six moves. After an even index player one has just moved, so it is
        // player two's turn, and only the red cannon may show; after an odd index, only the yellow
        // one.
        verticalWin.dropLast(1).forEachIndexed { i, column ->
            game.tapColumn(column)
            val next = if (i % 2 == 0) Turn.PLAYER_TWO else Turn.PLAYER_ONE
            assertEquals(next, game.board!!.currentTurn)
            assertEquals(next == Turn.PLAYER_ONE, game.shown(R.id.imgCanonYellow))
            assertEquals(next == Turn.PLAYER_TWO, game.shown(R.id.imgCanonRed))
        }
        game.tapColumn(verticalWin.last())
        assertEquals("Player 1 wins!", game.text(R.id.tvResultText))
        for (id in listOf(R.id.tvPlayAgainCTA, R.id.tvViewBoard, R.id.tvReviewGame, R.id.tvSaveGame)) {
            assertTrue(game.shown(id))
        }
        game.tap(R.id.tvPlayAgainCTA)
        assertEquals(MultiPlayerActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
        assertTrue(game.isFinishing)
    }

    @Test
    fun theFirstPlayerIsShownAndAFullBoardWithoutALineIsADraw() {
        // A one-second wait reads the first-player popup before it closes, and the idle after it
        // lets the popup close.
        val game = openTwoPlayerGame(1)
        assertEquals("Player 1 plays first", game.text(R.id.tvWinText))
        idle()
        "356431200131264624654564622024550513103310".forEach { game.tapColumn(it - '0') }
        // Each digit of the string above is a column, so '3' - '0' gives 3. The 42 moves fill the
        // board, and the draw text shows that none of them made four in a row.
        assertEquals(42, game.board!!.moveList().size)
        assertEquals("It's a draw!", game.text(R.id.tvResultText))
    }

    @Test
    fun aFinishedGameIsViewedAndReviewedMoveByMove() {
        val game = openTwoPlayerGame()
        verticalWin.forEach { game.tapColumn(it) }
        val overlay = game.findViewById<View>(R.id.resultOverlay)
        val winLine = game.findViewById<ViewGroup>(R.id.highlightContainer)
        // The win line holds one child for each piece of the four in a row.
        assertEquals(4, winLine.childCount)

        game.tap(R.id.tvViewBoard)
        assertEquals(View.INVISIBLE, overlay.visibility)
        // Back from the board view brings the popup back instead of leaving the game.
        game.onBackPressed(); idle()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertFalse(game.isFinishing)

        game.tap(R.id.tvReviewGame)
        val pieces = game.findViewById<ViewGroup>(R.id.pieceContainer)
        // Review starts from an empty board, with no pieces and no win line.
        assertEquals(0, pieces.childCount)
        assertEquals(0, winLine.childCount)
        assertEquals("0 / 7", game.text(R.id.tvMoveCounter))
        assertFalse(game.shown(R.id.btnPrevious))
        // Pressed while hidden, the counter must still read 0, so the handler itself must stop at
        // the start, not just the hidden button.
        game.tap(R.id.btnPrevious)
        assertEquals("0 / 7", game.text(R.id.tvMoveCounter))

        repeat(3) { game.tap(R.id.btnNext) }
        assertEquals("3 / 7", game.text(R.id.tvMoveCounter))
        assertEquals(3, pieces.childCount)
        game.tap(R.id.btnPrevious)
        assertEquals("2 / 7", game.text(R.id.tvMoveCounter))
        assertEquals(2, pieces.childCount)

        // From 2, five steps forward reach 7, the last move.
        repeat(5) { game.tap(R.id.btnNext) }
        assertEquals("7 / 7", game.text(R.id.tvMoveCounter))
        assertFalse(game.shown(R.id.btnNext))
        // The same holds at the end: a hidden Next pressed anyway leaves the counter at 7.
        game.tap(R.id.btnNext)
        assertEquals("7 / 7", game.text(R.id.tvMoveCounter))
        assertEquals(7, pieces.childCount)
        assertTrue(game.shown(R.id.btnPrevious))
    }

    /** Stepping asks previousPiece() on every refresh: asking must not move, and neither end may be passed. */
    @Test
    fun reviewSteppingStopsAtBothEndsAndAskingDoesNotStep() {
        val context = RuntimeEnvironment.getApplication()
        // A bare board over a new FrameLayout, with no activity around it.
        val board = LocalBoard(1, Turn.PLAYER_ONE, context, FrameLayout(context))
        // The drop row is looked up before each add, so the second player-one piece stacks on the
        // first in column 0.
        for ((column, turn) in listOf(0 to Turn.PLAYER_ONE, 1 to Turn.PLAYER_TWO, 0 to Turn.PLAYER_ONE)) {
            board.addPiece(turn, board.findDropRow(column), column, View(context))
        }
        // Only the first mark is accepted. With it, the test expects 2 pieces counted, no previous
        // piece, and an undo that leaves nothing to redo.
        assertTrue(board.markHistoryBase(1))
        assertFalse(board.markHistoryBase(0))
        assertEquals(2, board.pieceCount)
        assertNull(board.previousPiece())
        board.undoMove()
        assertEquals(0, board.redoCount())

        // The test pins the counts the stepping below starts from: after three redo calls, a redo
        // count of 2 and no redo piece.
        repeat(3) { board.redoMove(View(context)) }
        assertEquals(2, board.redoCount())
        assertNull(board.redoPiece)
        val last = board.previousPiece()
        assertSame(last, board.previousPiece())
        assertEquals(2, board.redoCount())
        assertEquals(Turn.PLAYER_ONE, last!!.player())
        // Undoing steps back over exactly the piece previousPiece reported: the count drops from 2
        // to 1 and that piece becomes the redo piece.
        board.undoMove()
        assertEquals(1, board.redoCount())
        assertSame(last, board.redoPiece)
    }
}

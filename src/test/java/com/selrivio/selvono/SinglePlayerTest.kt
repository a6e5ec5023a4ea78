/*
 * Drives the single-player screens under Robolectric as a user would, with touches on the board
 * and clicks on buttons, and checks the board, the texts shown and what gets stored. The top-level
 * tap turns a column number into window coordinates of that column's bottom cell and runs the
 * looper until the drop is over. awaitUserTurn then waits for the computer's reply before the next
 * tap. Each screen is built from the intent the previous screen started, so its extras come from
 * the app itself, and results are read back through UserDataManager and the DAOs.
 */
package com.selrivio.selvono

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.sync.UserDataManager
import com.selrivio.selvono.database.dao.LevelScoreDao
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.BoardType
import com.selrivio.selvono.model.PieceType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.DifficultySelectionActivity
import com.selrivio.selvono.view.activity.SinglePlayerGamePlayActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Taps the bottom cell of a column in window coordinates, as a finger on the screen, and lets the drop run. */
internal fun tap(game: Activity, column: Int) {
    val root = game.findViewById<View>(R.id.boardRoot)
    val at = IntArray(2).also { root.getLocationInWindow(it) }
    // Cells are taken as square, one seventh of the root's width: for a 700 px root a cell is 100
    // px, so column 3's centre is 350 px from the left edge and row 5's centre is 550 px down.
    val cell = root.width / 7
    val x = (at[0] + column * cell + cell / 2).toFloat()
    val y = (at[1] + 5 * cell + cell / 2).toFloat()
    val t = SystemClock.uptimeMillis()
    // Sent to the window's decor view, so the touch passes down the whole view tree as a finger's
    // would, and anything lying over the board gets it first.
    game.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    game.window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    // Three seconds of looper time let the drop animation and what follows it run out before the
    // caller reads the board.
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS)
}

/** Single player against the AI, from the Dashboard, by taps. */
@RunWith(RobolectricTestRunner::class)
class SinglePlayerTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** Waits (bounded) for the AI's answer; false once the game is over. */
    private fun awaitUserTurn(game: SinglePlayerGamePlayActivity): Boolean {
        val board = game.board!!
        // At most 300 rounds of 20 ms of real sleep plus 500 ms of looper time, about 6 s of wall
        // clock. The sleep gives work on other threads time to run, and the idle runs what is
        // posted to the main looper.
        repeat(300) {
            if (board.findWinner() != Turn.NONE || board.isBoardFull()) return false
            // The game-over check runs first, so a game ended by the last move returns false even
            // on player one's turn. isFinished must also hold before the test taps.
            if (board.currentTurn == Turn.PLAYER_ONE && board.isFinished) return true
            Thread.sleep(20); idle(500)
        }
        error("the AI did not answer")
    }

    private fun startGame(): SinglePlayerGamePlayActivity {
        // Built with no extras, so the game uses the difficulty and choices the test stored
        // beforehand. The 3500 ms wait equals the 300 + 3200 ms the first test waits before its
        // first tap.
        val game = Robolectric.buildActivity(SinglePlayerGamePlayActivity::class.java).setup().get()
        idle(3500)
        return game
    }

    private fun text(game: android.app.Activity, id: Int) = game.findViewById<TextView>(id).text.toString()

    @Test
    fun aGameChosenOnTheDifficultyScreenIsPlayedByTapsAndItsResultCounted() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.btnSinglePlayer).performClick()
        val selection = Robolectric.buildActivity(DifficultySelectionActivity::class.java,
            shadowOf(dashboard).nextStartedActivity).setup()
        val difficulty = selection.get()
        difficulty.findViewById<View>(R.id.easyLevelLayout).performClick()
        assertEquals(1, UserDataManager.getSinglePlayerDifficulty(context))
        difficulty.findViewById<View>(R.id.playButton).performClick()

        val game = Robolectric.buildActivity(SinglePlayerGamePlayActivity::class.java,
            shadowOf(difficulty).nextStartedActivity).setup().get()
        idle(300)
        val board = game.board!!
        // Who starts is read from the board, so either opening passes as long as the matching line
        // is shown.
        val first = if (board.currentTurn == Turn.PLAYER_ONE) R.string.you_play_first else R.string.computer_plays_first
        assertEquals(context.getString(first), text(game, R.id.tvFirstTurn))
        idle(3200)

        var column = 0
        while (awaitUserTurn(game)) {
            // column only ever grows. A column found full stays full, and awaitUserTurn has
            // already ruled out a full board, so some column from here on still has room and the
            // search stops by column 6.
            while (board.findDropRow(column) == -1) column++
            val row = board.findDropRow(column)
            tap(game, column)
            // The row was taken before the tap, so this proves the tap landed in the intended
            // column and the piece fell to that row.
            assertEquals(Turn.PLAYER_ONE.id(), board.cells[row][column])
        }
        idle(5000)
        val score = LevelScoreDao.loadScore(-1)
        // The counts are in win, lose, draw order. A win, for example, must leave 1, 0, 0 at
        // difficulty 1, the level chosen with easyLevelLayout.
        val (result, counts) = when (board.findWinner()) {
            Turn.PLAYER_ONE -> R.string.you_won to listOf(1, 0, 0)
            Turn.PLAYER_TWO -> R.string.you_lost to listOf(0, 1, 0)
            else -> R.string.game_draw to listOf(0, 0, 1)
        }
        assertEquals(context.getString(result), text(game, R.id.tvResultText))
        assertEquals(counts, listOf(score.getWinCount(1), score.getLoseCount(1), score.getDrawCount(1)))

        // Pausing and resuming the difficulty screen, still alive behind the game, must refresh
        // its easy counts from the stored score.
        selection.pause().resume()
        assertEquals(counts.map { it.toString() }, listOf(R.id.easyWinCount, R.id.easyLoseCount,
            R.id.easyDrawCount).map { text(difficulty, it) })
        game.findViewById<View>(R.id.tvSaveGame).performClick()
        // The count of 1 expects that no game was saved before this click.
        assertEquals(1, SavedGameDao.loadAllGames().size)
        game.findViewById<View>(R.id.tvPlayAgainCTA).performClick()
        idle(1000)
        assertEquals(SinglePlayerGamePlayActivity::class.java.name, shadowOf(game).nextStartedActivity.component!!.className)
    }

    @Test
    fun undoTakesBackBothMovesForAPointAndAnAdRefillsThePoints() {
        UserDataManager.setSinglePlayerDifficulty(context, 2)
        UserDataManager.addRewardPoints(context, 1)
        val game = startGame()
        val board = game.board!!
        awaitUserTurn(game)
        // Rows are cloned one by one. The board's own arrays are compared after the undo, so a
        // shallow copy would share them and always match.
        val before = board.cells.map { it.clone() }.toTypedArray()
        tap(game, 3)
        awaitUserTurn(game)
        val undo = game.findViewById<View>(R.id.undoButton)
        assertEquals(View.VISIBLE, undo.visibility)
        undo.performClick()
        idle(2000)
        // One undo after the computer's reply takes back both the reply and the drop in column 3,
        // and spends the single point added above.
        assertArrayEquals(before, board.cells)
        assertEquals(0, UserDataManager.getRewardPoints(context))
        assertEquals("Undo\n0", text(game, R.id.tvUndo))

        tap(game, 3)
        awaitUserTurn(game)
        val moves = board.moveCount
        undo.performClick()
        idle(1000)
        // With 0 points left, the undo click must leave the move count unchanged.
        assertEquals(moves, board.moveCount)
        game.findViewById<View>(R.id.tvWatchVideo).performClick()
        idle(3000)
        assertEquals(5, UserDataManager.getRewardPoints(context))
        assertEquals("Undo\n5", text(game, R.id.tvUndo))

        // Leaving mid-game, by back and the exit dialog, counts as a loss.
        game.onBackPressed()
        game.findViewById<View>(R.id.buttonOk).performClick()
        idle(1000)
        // The loss is counted at difficulty 2, the level set at the start of this test.
        assertEquals(1, LevelScoreDao.loadScore(-1).getLoseCount(2))
        assertTrue(game.isFinishing)
    }

    @Test
    fun theChosenBoardAndPieceAreStoredAndShownByTheNextGame() {
        val difficulty = Robolectric.buildActivity(DifficultySelectionActivity::class.java).setup().get()
        difficulty.findViewById<View>(R.id.selectBoardPieceButton).performClick()
        val popup = difficulty.findViewById<View>(R.id.popupViewContainer)
        assertEquals(View.VISIBLE, popup.visibility)
        difficulty.findViewById<View>(R.id.btnNextBoard).performClick()
        difficulty.findViewById<View>(R.id.btnNextPiece).performClick()
        difficulty.findViewById<View>(R.id.btnClose).performClick()
        assertNotEquals(View.VISIBLE, popup.visibility)
        assertEquals(BoardType.BOARD2, BoardType.selectedBoardType())
        assertEquals(PieceType.PIECE2, PieceType.selectedPieceType())

        val game = startGame()
        // Robolectric's shadow keeps the resource id a drawable was created from, so each view's
        // image is compared by id with the chosen board and piece.
        fun resId(d: Drawable) = shadowOf(d).createdFromResId
        assertEquals(BoardType.BOARD2.background, resId(game.findViewById<View>(R.id.boardBackground).background))
        assertEquals(PieceType.PIECE2.canonRed(), resId(game.findViewById<ImageView>(R.id.canonRed).drawable))
        assertEquals(PieceType.PIECE2.yellowPiece(), resId(game.findViewById<ImageView>(R.id.ivYellowPiece).drawable))
    }
}

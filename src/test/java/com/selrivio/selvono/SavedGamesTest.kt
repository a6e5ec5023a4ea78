/*
 * Plays or writes finished games, then checks them through the saved-games list, the replay screen
 * and the JSON that SavedGameDao stores. Games are played with the TwoPlayerScreen helpers and
 * saved either with the game screen's save button or by calling saveGame or SavedGameDao.saveGame
 * directly. The list is reached from the dashboard button, as a user would reach it. Each test
 * starts from newProcess.
 */
package com.selrivio.selvono

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.database.SelriVioDatabase
import com.selrivio.selvono.TwoPlayerScreen.idle
import com.selrivio.selvono.TwoPlayerScreen.newProcess
import com.selrivio.selvono.TwoPlayerScreen.openTwoPlayerGame
import com.selrivio.selvono.TwoPlayerScreen.shown
import com.selrivio.selvono.TwoPlayerScreen.tap
import com.selrivio.selvono.TwoPlayerScreen.tapColumn
import com.selrivio.selvono.TwoPlayerScreen.text
import com.selrivio.selvono.TwoPlayerScreen.verticalWin
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameData
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.SavedGame
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.LauncherActivity
import com.selrivio.selvono.view.activity.SavedGameReviewActivity
import com.selrivio.selvono.view.activity.SavedGamesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Saving finished games, the saved-games list, replaying a saved game and deleting it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class SavedGamesTest {
    @Before
    fun setUp() = newProcess()

    private fun openSavedGames(): SavedGamesActivity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle(1)
        dashboard.findViewById<View>(R.id.btnSavedGames).performClick()
        // The list screen is built from the intent the dashboard button started, so the button's
        // wiring is exercised too.
        val list = Robolectric.buildActivity(SavedGamesActivity::class.java, shadowOf(dashboard).nextStartedActivity)
            .setup().get()
        idle(1)
        return list
    }

    /**
     * Reads only the recycler view's current child views, not the adapter's items; the first child
     * is a date header.
     */
    private fun SavedGamesActivity.rows(): List<View> =
        findViewById<ViewGroup>(R.id.recyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * The seven moves of verticalWin are saved, so the replay counts from 0 / 7 to 7 / 7, drawing
     * one piece per step and removing one on Previous. Deleting the only game empties the table
     * and shows the empty text in place of the list.
     */
    @Test
    fun aSavedGameIsListedReplayedToItsLastMoveAndDeleted() {
        val game = openTwoPlayerGame()
        verticalWin.forEach { game.tapColumn(it) }
        game.tap(R.id.tvSaveGame)
        // After saving, the save button is hidden.
        assertFalse(game.shown(R.id.tvSaveGame))

        val list = openSavedGames()
        // The destructuring needs at least two rows: the date header, then the game.
        val (header, row) = list.rows()
        assertTrue(header.text(R.id.date_view)!!.isNotEmpty())
        assertTrue(row.text(R.id.saved_game_title_text_view)!!.startsWith("LM_Player 1 won_"))
        assertEquals("Two players", row.text(R.id.mode_text_view))
        assertEquals("Player 1 wins", row.text(R.id.result_text_view))

        row.findViewById<View>(R.id.review_button).performClick()
        val intent = shadowOf(list).nextStartedActivity
        val replay = Robolectric.buildActivity(SavedGameReviewActivity::class.java, intent).setup().get()
        idle(1)
        assertEquals("0 / 7", replay.text(R.id.tvMoveCounter))
        repeat(7) { replay.tap(R.id.btnNext) }
        assertEquals("7 / 7", replay.text(R.id.tvMoveCounter))
        assertFalse(replay.shown(R.id.btnNext))
        val pieces = replay.findViewById<ViewGroup>(R.id.pieceContainer)
        assertEquals(7, pieces.childCount)
        replay.tap(R.id.btnPrevious)
        assertEquals("6 / 7", replay.text(R.id.tvMoveCounter))
        assertEquals(6, pieces.childCount)
        replay.onBackPressed()
        assertTrue(replay.isFinishing)

        row.findViewById<View>(R.id.delete_button).performClick()
        idle(1)
        assertTrue(SavedGameDao.loadAllGames().isEmpty())
        assertTrue(list.shown(R.id.emptyText))
        assertFalse(list.shown(R.id.recyclerView))
    }

    /**
     * The four saves run in the order CP (mode 1), LM (the save button), PM (mode 3) and OM (mode
     * 4), and the list shows them newest first. The regex strips the trailing date and time from
     * each title. Mode labels are compared only for the three rows after the online one.
     */
    @Test
    fun eachModeIsSavedUnderItsPrefixAndListedUnderItsLabel() {
        val game = openTwoPlayerGame()
        verticalWin.forEach { game.tapColumn(it) }
        game.saveGame(GameResult.PLAYER_ONE_WIN, 1)
        game.tap(R.id.tvSaveGame)
        game.saveGame(GameResult.DRAW, 3, "challenge")
        game.saveGame(GameResult.PLAYER_TWO_WIN, 4)

        // Newest first. The list names modes 1 to 3; an online game (mode 4) is told by its title.
        val rows = openSavedGames().rows().drop(1)
        assertEquals(listOf("OM_Player 2 won", "PM_Draw", "LM_Player 1 won", "CP_Player 1 won"),
            rows.map { it.text(R.id.saved_game_title_text_view)!!.replace(Regex("_\\d\\d_\\d\\d_\\d{4}_\\d\\d:\\d\\d$"), "") })
        assertEquals(listOf("Opponent wins", "It's a draw!", "Player 1 wins", "You win!"), rows.map { it.text(R.id.result_text_view) })
        assertEquals(listOf("Challenge", "Two players", "Computer"), rows.drop(1).map { it.text(R.id.mode_text_view) })
    }

    @Test
    fun aChallengeGameReplaysAboveItsPresetMoves() {
        Robolectric.buildActivity(LauncherActivity::class.java).create()
        val challenge = ChallengeDao.getActiveChallenges(ChallengeDao.getActiveCategories()[0].id)[0]
        val preset = challenge.playedMoves
        // Counts preset pieces per column so each played piece takes the next free row: with two
        // preset pieces in column 3, the two played there get rows 2 and 3.
        val heights = IntArray(7).also { h -> preset.forEach { h[it.column]++ } }
        // Turns alternate, starting with the player who did not make the last preset move.
        var turn = if (preset.last().player() == Turn.PLAYER_ONE) Turn.PLAYER_TWO else Turn.PLAYER_ONE
        val played = listOf(3, 3, 4).map { column ->
            Piece(column, heights[column]++, turn).also { turn = if (turn == Turn.PLAYER_ONE) Turn.PLAYER_TWO else Turn.PLAYER_ONE }
        }
        val moves = ArrayList(preset + played)
        SavedGameDao.saveGame(null, SavedGame(0, "PM_test", 3, challenge.id, GameData(moves, GameResult.PLAYER_ONE_WIN), 0, "Computer"))

        val intent = Intent(RuntimeEnvironment.getApplication(), SavedGameReviewActivity::class.java)
            .putExtra("extra_game_id", SavedGameDao.loadAllGames()[0].gameId)
        val replay = Robolectric.buildActivity(SavedGameReviewActivity::class.java, intent).setup().get()
        idle(1)
        val pieces = replay.findViewById<ViewGroup>(R.id.pieceContainer)
        // The preset pieces are drawn before any step, and the counter covers only the three
        // played moves.
        assertEquals(preset.size, pieces.childCount)
        assertEquals("0 / 3", replay.text(R.id.tvMoveCounter))
        assertFalse(replay.shown(R.id.btnPrevious))
        repeat(3) { replay.tap(R.id.btnNext) }
        assertEquals("3 / 3", replay.text(R.id.tvMoveCounter))
        // Four steps back from 3 / 3 stop at 0 / 3, and the preset pieces stay drawn.
        repeat(4) { replay.tap(R.id.btnPrevious) }
        assertEquals("0 / 3", replay.text(R.id.tvMoveCounter))
        assertEquals(preset.size, pieces.childCount)
    }

    /**
     * A piece carrying a View is saved in mode 4 with no challenge. The stored JSON must hold no
     * pieceView, and each piece's column, row and player, along with the other fields, come back
     * as saved.
     */
    @Test
    fun theMovesRoundTripThroughTheStoredJson() {
        val moves = arrayListOf(Piece(3, 0, Turn.PLAYER_ONE, View(RuntimeEnvironment.getApplication())),
            Piece(3, 1, Turn.PLAYER_TWO), Piece(6, 0, Turn.PLAYER_ONE))
        SavedGameDao.saveGame(null, SavedGame(0, "OM_t", 4, null, GameData(moves, GameResult.PLAYER_TWO_LEFT), 42L, "Ann"))
        val cursor = SelriVioDatabase.getInstance()!!.readableDatabase.rawQuery("select game_data from saved_game", null)
        val json = cursor.use { it.moveToFirst(); it.getString(0) }
        assertFalse(json.contains("pieceView"))

        val loaded = SavedGameDao.loadGame(SavedGameDao.loadAllGames()[0].gameId)
        assertNotNull(loaded)
        // Pieces are compared by cell and player only.
        fun Piece.cell() = Triple(column, row, player())
        assertEquals(moves.map { it.cell() }, loaded!!.gameData.moveHistory.map { it.cell() })
        assertEquals(GameResult.PLAYER_TWO_LEFT, loaded.gameData.gameResult)
        assertEquals(listOf("OM_t", 4, null, 42L, "Ann"),
            listOf(loaded.gameTitle, loaded.gameMode, loaded.challengeId, loaded.savedTime, loaded.playerTwoName))
    }
}

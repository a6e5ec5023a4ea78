/*
 * Checks each AI against hand-built positions under Robolectric. A Case pairs a name and search
 * level with factories for an AI and its board, so every position starts with a fresh board and a
 * fresh AI. answer places the drawn pieces, gives the move to the AI, calls search, and fails if
 * the search left the board changed. The tests then compare the column the AI chose.
 */
package com.selrivio.selvono

import android.view.View
import android.widget.FrameLayout
import app.ai.AiFactory
import app.ai.MinimaxAiPlayer
import app.ai.PatternAiPlayer
import app.ai.Searcher
import app.board.GameBoard
import app.board.LocalBoard
import com.selrivio.selvono.model.Turn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Each AI, on the board its level plays on, answering the positions a game puts to it. */
@RunWith(RobolectricTestRunner::class)
class AiTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Factories rather than instances, so one case can be asked many positions without state
     * carrying over between them.
     */
    private class Case(val name: String, val level: Int, val ai: () -> Searcher, val board: () -> GameBoard)

    /**
     * Levels 1 to 3 from AiFactory, then two named players at level 2; cases[0] is level 1, which
     * the second test relies on.
     */
    private val cases = (1..3).map { level ->
        Case("level $level", level, { AiFactory.createAi(level) },
            { AiFactory.createBoard(level, Turn.PLAYER_TWO, context, FrameLayout(context)) })
    } + listOf(
        Case("MinimaxAiPlayer", 2, { MinimaxAiPlayer() }, { LocalBoard(2, Turn.PLAYER_TWO, context, FrameLayout(context)) }),
        Case("PatternAiPlayer", 2, { PatternAiPlayer() }, { LocalBoard(2, Turn.PLAYER_TWO, context, FrameLayout(context)) }),
    )

    /** Rows top first: 'O' the user, 'X' the AI, '.' empty; the AI is to move. */
    private fun Case.answer(vararg rows: String): Int {
        val board = board()
        // Reversed so that the last string is row 0; characters give columns 0 to 6.
        for ((row, line) in rows.reversed().withIndex()) for ((column, ch) in line.withIndex()) {
            if (ch != '.') board.addPiece(if (ch == 'O') Turn.PLAYER_ONE else Turn.PLAYER_TWO, row, column, View(context))
        }
        // Set after all placements, so the AI is to move whatever the number of pieces drawn.
        board.currentTurn = Turn.PLAYER_TWO
        val before = board.cells.map { it.toList() }
        // The snapshot comparison fails the case if search leaves any cell changed.
        return ai().search(level, board).also { assertEquals(name, before, board.cells.map { it.toList() }) }
    }

    @Test
    fun eachAiTakesItsWinBlocksTheUsersAndLooksAhead() {
        for (case in cases) with(case) {
            // Its own win goes before blocking the user's.
            assertEquals(name, 6, answer(".O....X", ".O....X", ".O....X"))
            // O has three in column 5, while X's two in row 0 are no threat, so only column 5
            // saves the game.
            assertEquals(name, 5, answer(".....O.", ".....O.", ".XX..O."))
            // Column 0 would give the user the cell above it and four in row 1.
            assertNotEquals(name, 0, answer(".OOOX..", ".XOXO.."))
            // Two in a row with room on both sides become three, open at both ends.
            assertTrue(name, answer("......O", "..XX..O") in listOf(1, 4))
        }
    }

    /** Level 1 scores the falling diagonal too, and counts no run of its own through the user's piece. */
    @Test
    fun levelOneScoresEveryDirectionAndOnlyItsOwnRuns() {
        with(cases[0]) {
            // Row 2, column 1 would give the user three falling to a cell (row 3, column 0) not yet playable.
            assertEquals(1, answer("OXO....", "XXXOX.."))
            // Column 1 makes a dead three between the user's pieces; column 4 leaves a gap on a rising
            // diagonal, at row 2 of the empty column 5, that the user cannot fill.
            assertEquals(4, answer("X.....X", "O.....O", "X.....X", "O.....O", "X.....X", "O.XXO.O"))
        }
    }
}

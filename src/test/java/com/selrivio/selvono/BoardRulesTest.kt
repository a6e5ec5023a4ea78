/*
 * Checks GameBoard rules on a level-1 LocalBoard: wins in each direction, a line blocked by the
 * other side, a full board that is a draw, and full columns refusing moves. A last test covers
 * SecondAIBoard.copy. Pieces go in through addPiece at given cells with a bare View, so only the
 * touch check goes through the touch-to-column path.
 */
package com.selrivio.selvono

import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import app.board.GameBoard
import app.board.LocalBoard
import com.selrivio.selvono.model.Turn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import second.SecondAIBoard

/** The board rules a game against the AI rests on: four in a row, a full board, a full column. */
@RunWith(RobolectricTestRunner::class)
class BoardRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun newBoard(): GameBoard {
        // Laid out 700 wide for the seven columns, so x = column * 100 + 50 falls in the middle of
        // each column's share.
        val view = FrameLayout(context).apply { layout(0, 0, 700, 600) }
        return LocalBoard(1, Turn.PLAYER_ONE, context, view)
    }

    /**
     * Places a piece straight at a cell, with a bare View.
     */
    private fun GameBoard.put(turn: Turn, row: Int, column: Int) = addPiece(turn, row, column, View(context))

    @Test
    fun fourInARowThroughTheLastPieceWinsInEachDirection() {
        // Each line: its four cells (row, column), the third (the top one upright) placed last; the
        // other side fills the cells below.
        val lines = mapOf(
            "horizontal" to listOf(0 to 1, 0 to 2, 0 to 3, 0 to 4),
            "vertical" to listOf(0 to 5, 1 to 5, 2 to 5, 3 to 5),
            "rising" to listOf(0 to 0, 1 to 1, 2 to 2, 3 to 3),
            "falling" to listOf(3 to 2, 2 to 3, 1 to 4, 0 to 5),
        )
        for ((name, line) in lines) {
            val board = newBoard()
            // Fills each line cell's column with the other side up to just below that cell, so the
            // cell is the next to drop into; for example, rising (3, 3) first gets player two in
            // rows 0 to 2 of column 3.
            if (name != "vertical") for ((row, column) in line) for (below in board.findDropRow(column) until row) {
                board.put(Turn.PLAYER_TWO, below, column)
            }
            // Placing an inner cell last means the win needs pieces on both sides of the last
            // piece, not just on one side.
            val last = if (name == "vertical") line[3] else line[2]
            // line - last leaves the other three cells.
            for (cell in line - last) board.put(Turn.PLAYER_ONE, cell.first, cell.second)
            assertEquals(name, Turn.NONE, board.findWinner())
            board.put(Turn.PLAYER_ONE, last.first, last.second)
            assertEquals(name, Turn.PLAYER_ONE, board.findWinner())
            // winningPieces must hold exactly the four line cells and no others.
            assertEquals(name, line.toSet(), board.winningPieces!!.map { it.row to it.column }.toSet())
        }
        // A line broken by the other side's piece is no win.
        val board = newBoard()
        // Row 0 reads one, one, two, one, one: two pairs, never four.
        listOf(0, 1, 3, 4).forEach { board.put(Turn.PLAYER_ONE, 0, it) }
        board.put(Turn.PLAYER_TWO, 0, 2)
        assertEquals(Turn.NONE, board.findWinner())
    }

    @Test
    fun aFullBoardWithoutFourIsADrawAndAFullColumnTakesNoPiece() {
        val board = newBoard()
        // Fills row by row from the bottom, so every piece rests on the one below; the board must
        // not report full before the 42nd piece.
        for (row in 0 until 6) for (column in 0 until 7) {
            assertFalse(board.isBoardFull())
            // (column + row / 2) % 2 alternates along each row and every two rows up a column:
            // column 0 reads one, one, two, two, one, one from the bottom, so no line reaches
            // four.
            board.put(if ((column + row / 2) % 2 == 0) Turn.PLAYER_ONE else Turn.PLAYER_TWO, row, column)
        }
        assertTrue(board.isBoardFull())
        assertEquals(Turn.NONE, board.findWinner())

        for (column in 0 until 7) {
            // Every column is full, so each refusal path returns -1: the drop row, the AI move and
            // the touch.
            assertEquals(-1, board.findDropRow(column))
            assertEquals(-1, board.makeAiMove(column))
            val tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, column * 100f + 50f, 300f, 0)
            assertEquals(-1, board.getColumnFromTouch(tap))
        }
        // 42 = 6 rows × 7 columns; the refused moves added nothing.
        assertEquals(42, board.moveCount)
    }

    @Test
    fun theAiTriesItsMovesOnACopyAndLeavesTheGameBoardAlone() {
        // The AI thinks on a background thread while the screen holds the board.
        val board = SecondAIBoard(2, Turn.PLAYER_TWO, context, FrameLayout(context))
        // The copy's move must not reach this board: column 3 still drops into row 0, and
        // cells[0][3] holds NONE's id.
        board.copy().makeAiMove(3)
        assertEquals(0, board.findDropRow(3))
        assertEquals(Turn.NONE.id(), board.cells[0][3])
    }
}

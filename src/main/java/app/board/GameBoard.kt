/*
 * Mixes game state (turn, finished and input-lock flags, the cell grid, the move list and redo
 * state) with view-facing calls: addPiece and redoMove take the piece's View, and
 * getColumnFromTouch maps a MotionEvent to a column.
 */
package app.board

import android.view.MotionEvent
import android.view.View
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Piece

/**
 * A 6 x 7 board as the screens and the AI players see it. AbstractBoard implements it.
 */
interface GameBoard {

    val moveCount: Int

    var currentTurn: Turn

    val winningPieces: ArrayList<Piece>?

    val pieceCount: Int

    var isFinished: Boolean

    var isInputLocked: Boolean

    val cells: Array<IntArray>

    val redoPiece: Piece?

    fun markHistoryBase(baseIndex: Int): Boolean

    fun undoMove()

    fun clearCell(column: Int, row: Int)

    fun previousPiece(): Piece?

    fun findDropRow(column: Int): Int

    fun getColumnFromTouch(event: MotionEvent): Int

    /**
     * Returns a non-null Turn, so the no-winner result must itself be a Turn value.
     */
    fun findWinner(): Turn

    fun isBoardFull(): Boolean

    fun redoCount(): Int

    fun moveList(): ArrayList<Piece>

    fun lastPiece(): Piece

    fun canWinInColumn(column: Int, turn: Turn): Boolean

    fun switchTurn()

    fun redoMove(pieceView: View)

    fun addPiece(player: Turn, row: Int, column: Int, pieceView: View)

    fun makeAiMove(column: Int): Int

    fun copyPieces(): ArrayList<Piece>

    fun getCellSize(): Int

    fun removePiece(piece: Piece)

    fun getPieceSize(): Int

    /**
     * Typed as the interface, so callers copy a board without knowing its class.
     */
    fun copy(): GameBoard
}

/*
 * Extends the base board with a mirror of Cell objects and the CellLine objects built over them,
 * passing the shared LineStats into each line. Moves enter through makeAiMove and addPiece, which
 * set the cell only after the base class accepts them. clearCell and removePiece reset the cell to
 * NONE. copy hands the same slots, stats and lines to the new board, so copies share this mirror
 * instead of owning one.
 */
package second

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.board.AbstractBoard
import app.board.BoardSizeProvider
import app.board.GameBoard
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Piece
import java.util.Vector

class SecondAIBoard : AbstractBoard {

    /**
     * Slots are row-major: index = row * columns + column.
     */
    lateinit var slots: Array<Cell?>
    lateinit var lines: Vector<CellLine>

    var stats = LineStats()
        private set

    constructor(
        aiLevel: Int,
        firstTurn: Turn,
        context: Context,
        boardView: ViewGroup
    ) : super(aiLevel, firstTurn, context, boardView) {
        initLines()
    }

    constructor(
        aiLevel: Int,
        positions: Array<IntArray>,
        moveCount: Int,
        currentTurn: Turn,
        slots: Array<Cell?>,
        stats: LineStats,
        lines: Vector<CellLine>
    ) : super(aiLevel, positions, moveCount, currentTurn) {
        this.slots = slots
        this.stats = stats
        this.lines = lines
    }

    private fun slotAt(index: Int): Cell? {
        return slots[index]
    }

    private fun cellAt(row: Int, column: Int): Cell? {
        // Example: on a board 7 columns wide, row 2 column 3 maps to slot 17.
        return slotAt(row * BoardSizeProvider.columns + column)
    }

    private fun inBounds(row: Int, column: Int): Boolean {
        return row >= 0 && column >= 0 && row < BoardSizeProvider.rows && column < BoardSizeProvider.columns
    }

    private fun initLines() {
        slots = arrayOfNulls<Cell>(42)
        for (i in 0 until 42) {
            slots[i] = Cell()
        }

        // 84 is only the starting capacity, and the Vector grows if more lines are added.
        lines = Vector(84)

        var x2: Int
        var y2: Int
        // One line of four cells per start cell and direction, where all four cells lie on the board.
        for (y in 0 until BoardSizeProvider.rows) {
            for (x in 0 until BoardSizeProvider.columns) {
                for (dy in -1..1) {
                    for (dx in -1..1) {
                        // Only four directions are kept, namely down, right and the two rightward
                        // diagonals. Their opposites would describe the same four cells again.
                        if ((dy == 1 && dx == 0) || (dy == 1 && dx == 1) || (dy == 0 && dx == 1) || (dy == -1 && dx == 1)) {
                            x2 = 3 * dx + x
                            y2 = 3 * dy + y
                            // The start cell is always inside the loops, so in practice the end
                            // cell decides. For example, x + 3 * dx reaching columns skips that
                            // line.
                            if (!inBounds(y2, x2) || !inBounds(y, x))
                                continue
                            lines.addElement(
                                CellLine(
                                    cellAt(y, x)!!,
                                    cellAt(y + dy, x + dx)!!,
                                    cellAt(y + 2 * dy, x + 2 * dx)!!,
                                    cellAt(y2, x2)!!,
                                    stats
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The cell is reset before the base class removes the piece.
     */
    override fun removePiece(piece: Piece) {
        val cell = slots[piece.row * BoardSizeProvider.columns + piece.column]!!
        cell.setTurn(Turn.NONE)

        super.removePiece(piece)
    }

    /**
     * The cell is reset after the base class clears the position.
     */
    override fun clearCell(column: Int, row: Int) {
        super.clearCell(column, row)
        val cell = slots[row * BoardSizeProvider.columns + column]!!
        cell.setTurn(Turn.NONE)
    }

    override fun copy(): GameBoard {
        // Moves made on the copy update the same cells, lines and stats as this board.
        return SecondAIBoard(aiLevel, copyBoardState(), moveCount, currentTurn, slots, stats, lines)
    }

    override fun makeAiMove(column: Int): Int {
        // The turn is read before the base call so the cell records the side that was to move.
        val turn = currentTurn
        val row = super.makeAiMove(column)
        // -1 means the base class rejected the column, and the cell is left unchanged.
        if (row == -1) return -1

        val cell = slots[row * BoardSizeProvider.columns + column]!!
        cell.setTurn(turn)
        return row
    }

    override fun addPiece(player: Turn, row: Int, column: Int, pieceView: View) {
        val cell = slots[row * BoardSizeProvider.columns + column]!!
        // The base class refuses the piece once a line of four exists; the cell follows the board.
        val placed = winningPieces == null

        super.addPiece(player, row, column, pieceView)
        if (placed) cell.setTurn(player)
    }
}

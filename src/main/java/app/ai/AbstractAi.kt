/*
 * Shared base for column-choosing players. search copies the board and loads depth, turn and level
 * from it. It then returns an immediate winning column, then a column that blocks the opponent,
 * and otherwise defers to the subclass's chosenColumn, which can read those fields. randomColumn
 * picks uniformly among the columns that still have an empty row.
 */
package app.ai

import app.board.BoardSizeProvider
import app.board.GameBoard
import com.selrivio.selvono.model.Turn
import java.security.SecureRandom

abstract class AbstractAi : Searcher {
    lateinit var board: GameBoard
    var level: Int = 0
        private set
    var depth: Int = 0
        private set
    /**
     * Holds PLAYER_TWO only until the first search call replaces it with the board's current turn.
     */
    var turn: Turn = Turn.PLAYER_TWO
        private set

    /**
     * Column a subclass picks when no single move wins or blocks.
     */
    abstract val chosenColumn: Int

    /**
     * Returns -1 when every column is full; otherwise each open column is equally likely.
     */
    override fun randomColumn(board: GameBoard): Int {
        val availableMoves = listOpenColumns(board)

        if (availableMoves.size > 0) {
            val randomIndex = SecureRandom().nextInt(availableMoves.size)
            if (randomIndex < 0) return availableMoves[0]
            if (randomIndex >= availableMoves.size) return availableMoves[availableMoves.size - 1]
            return availableMoves[randomIndex]
        }

        return -1
    }

    /**
     * A column is open when findDropRow finds an empty row in it; the list is in ascending column
     * order.
     */
    private fun listOpenColumns(board: GameBoard): ArrayList<Int> {
        val openColumns = ArrayList<Int>()
        for (i in 0 until BoardSizeProvider.columns) {
            if (board.findDropRow(i) != -1) {
                openColumns.add(i)
            }
        }
        return openColumns
    }

    /**
     * Works on a copy because canWinInColumn writes cells while probing. An immediate win is tried
     * before blocking the opponent's win. The fields are set before chosenColumn is read.
     */
    override fun search(level: Int, board: GameBoard): Int {
        this.board = board.copy()
        // Depth comes from the level and, for level 4, also from the move count of the board
        // passed in.
        this.depth = AiFactory.getMaxDepth(level, board.moveCount)
        turn = board.currentTurn
        this.level = level
        // Columns are scanned left to right, so with two winning columns the lower index is
        // returned; a win of our own is preferred over a block.
        for (x in 0 until BoardSizeProvider.columns) {
            if (this.board.canWinInColumn(x, turn)) return x
        }
        for (x in 0 until BoardSizeProvider.columns) {
            if (this.board.canWinInColumn(x, turn.opponentTurn())) return x
        }
        return chosenColumn
    }
}

/*
 * Chooses a column by depth-limited minimax over the board, cast to SecondAIBoard. It tries each
 * column with makeAiMove, recurses, then undoes the move with clearCell. Every leaf is scored by
 * stats.evaluate from this player's own side (this.turn), whatever side is to move there. maxValue
 * and minValue receive the caller's best value so far as a bound and return early once a child
 * crosses it.
 */
package second

import app.ai.AbstractAi
import app.board.BoardSizeProvider
import com.selrivio.selvono.model.Turn

class MinimaxPlayer : AbstractAi() {
    override val chosenColumn: Int
        get() = rootSearch(depth)

    /**
     * Returns -1 when makeAiMove rejects every column.
     */
    private fun rootSearch(depth: Int): Int {
        var bestScore = Int.MIN_VALUE
        var score: Int
        var row: Int

        var bestColumn = -1
        for (column in 0 until BoardSizeProvider.columns) {
            row = (board as SecondAIBoard).makeAiMove(column)
            if (row == -1) continue

            // bestScore starts at Int.MIN_VALUE, so the first column is searched without cutoff.
            // Later columns stop as soon as a reply scores below the current best.
            score = minValue(turn.opponentTurn(), depth - 1, bestScore)

            // Each trial move is undone once its subtree has been scored.
            (board as SecondAIBoard).clearCell(column, row)

            if (score > bestScore) {
                bestScore = score
                bestColumn = column
            }
        }

        return bestColumn
    }

    private fun maxValue(turn: Turn, depth: Int, alpha: Int): Int {
        // The turn parameter only feeds opponentTurn for the next level, and scoring always uses
        // this.turn.
        if (depth == 0 || board.isBoardFull() || board.findWinner() != Turn.NONE) {
            return (board as SecondAIBoard).stats.evaluate(this.turn)
        }

        var score = Int.MIN_VALUE
        var value: Int
        for (column in 0 until BoardSizeProvider.columns) {
            val row = (board as SecondAIBoard).makeAiMove(column)
            if (row == -1) continue

            value = minValue(turn.opponentTurn(), depth - 1, score)

            (board as SecondAIBoard).clearCell(column, row)

            // alpha is the calling min node's lowest value so far. Any larger value cannot be
            // chosen there, so the rest is skipped once the trial move has been undone.
            if (value > alpha) return value

            if (value > score) score = value
        }

        return score
    }

    private fun minValue(turn: Turn, depth: Int, beta: Int): Int {
        if (depth == 0 || board.isBoardFull() || board.findWinner() != Turn.NONE) {
            return (board as SecondAIBoard).stats.evaluate(this.turn)
        }

        // Starting at Int.MAX_VALUE means the first child's maxValue can never cut off, because no
        // value exceeds the bound.
        var score = Int.MAX_VALUE
        var value: Int
        for (column in 0 until BoardSizeProvider.columns) {
            val row = (board as SecondAIBoard).makeAiMove(column)
            if (row == -1) continue

            value = maxValue(turn.opponentTurn(), depth - 1, score)

            (board as SecondAIBoard).clearCell(column, row)

            // Mirror of the cutoff in maxValue: the calling max node already has beta, so a
            // smaller value ends this node.
            if (value < beta) return value

            if (value < score) score = value
        }

        return score
    }
}

/*
 * Concrete board that adds only copying: copy builds a view-less board from cloned cells, the move
 * count and the current turn, which is the board AbstractAi.search probes. The copy starts with no
 * pieces, history or winning line.
 */
package app.board

import android.content.Context
import android.view.ViewGroup
import com.selrivio.selvono.model.Turn

class LocalBoard : AbstractBoard {

    constructor(
        aiLevel: Int,
        firstTurn: Turn,
        context: Context,
        boardView: ViewGroup
    ) : super(
        aiLevel,
        firstTurn,
        context,
        boardView
    )

    constructor(
        aiLevel: Int,
        positions: Array<IntArray>,
        moveCount: Int,
        currentTurn: Turn
    ) : super(
        aiLevel,
        positions,
        moveCount,
        currentTurn
    )

    override fun copy(): GameBoard {
        return LocalBoard(aiLevel, copyBoardState(), moveCount, currentTurn)
    }
}

/*
 * Board rebuilt from a saved game for display, at level 1 and with the first saved move's player
 * as first turn, so moveHistory must hold at least one move. copy returns this same instance
 * instead of a new board.
 */
package app.board

import android.content.Context
import android.view.ViewGroup
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.SavedGame

class SavedBoard(
    savedGame: SavedGame,
    context: Context,
    boardView: ViewGroup
) : AbstractBoard(
    1,
    savedGame.gameData.moveHistory[0].player(),
    context,
    boardView
) {
    /**
     * Only pieces is filled. cells, pieceGrid and moveCount stay empty.
     */
    init {
        for (savedPiece in savedGame.gameData.moveHistory) {
            val piece = Piece(savedPiece.column, savedPiece.row, savedPiece.player())
            pieces.add(piece)
        }
    }

    override fun copy(): GameBoard {
        return this
    }
}

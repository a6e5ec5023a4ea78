/*
 * Keeps a grid where pieces drop into columns and four in a column, row or diagonal wins. addPiece
 * records a Piece with its view in pieces and pieceGrid for the visible game. makeAiMove,
 * canWinInColumn and clearCell only touch cells, turn and move count, and serve view-less copies
 * during search. Every placement ends in findWinningLine, which sets winningPieces for findWinner
 * to read. A history list, fixed once by markHistoryBase, and historyIndex drive undo and redo.
 * Sizes and touch mapping use boardView and context, which only the first constructor sets.
 */
package app.board

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.ai.AiFactory
import app.ui.ErrorLogger
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Piece
import res.AdDimensions

abstract class AbstractBoard : GameBoard {

    /**
     * Acts only on the first call, while history is empty. It snapshots the current pieces without
     * views and sets both indexes to baseIndex. Later calls return false.
     */
    override fun markHistoryBase(baseIndex: Int): Boolean {
        if (history.size == 0) {
            historyIndex = baseIndex
            historyBase = baseIndex
            for (piece in pieces) {
                history.add(Piece(piece.column, piece.row, piece.player()))
            }
            return true
        }
        return false
    }

    /**
     * Raised by addPiece and makeAiMove, lowered by clearCell and removePiece; isBoardFull
     * compares it with maxCells.
     */
    final override var moveCount: Int = 0
        private set

    override var currentTurn: Turn = Turn.NONE

    /**
     * Non-null once a placement completes a line; addPiece ignores further pieces while it is set,
     * and clearCell and removePiece reset it.
     */
    final override var winningPieces: ArrayList<Piece>? = null
        private set

    private var boardView: ViewGroup? = null

    /**
     * Zero means not yet computed; getCellSize and getPieceSize fill these from the view width.
     */
    private var cachedCellSize = 0

    private var cachedPieceSize = 0

    /**
     * Counts pieces added beyond the history base; with a base of 3 and 5 pieces it is 2.
     */
    override val pieceCount: Int
        get() = pieces.size - historyBase

    override var isFinished: Boolean = false

    override var isInputLocked: Boolean = false

    val pieces = ArrayList<Piece>()

    /**
     * Indexed [row][column] with row 0 at the bottom: findDropRow fills rows upward and
     * isColumnFull checks the top row. Empty cells hold Turn.NONE's id.
     */
    final override var cells = Array(BoardSizeProvider.rows) { IntArray(BoardSizeProvider.columns) { Turn.NONE.id() } }
        private set

    private var context: Context? = null

    /**
     * Snapshot taken by markHistoryBase; historyIndex moves through it between historyBase and its
     * size for undo and redo.
     */
    private val history = ArrayList<Piece>()

    private var historyIndex = 0

    private var historyBase = 0

    var aiLevel = 1
        private set

    /**
     * Compared with moveCount, not with the grid size from BoardSizeProvider.
     */
    private val maxCells = 42

    /**
     * The piece that redoMove would restore next, or null when no entry lies ahead of
     * historyIndex.
     */
    override val redoPiece: Piece?
        get() = if (historyIndex < history.size) history[historyIndex] else null

    /**
     * Maps each cell to the Piece that addPiece placed there, so findWinningLine can return pieces
     * that carry their views.
     */
    private val pieceGrid = Array(BoardSizeProvider.rows) { arrayOfNulls<Piece>(BoardSizeProvider.columns) }

    constructor(
        aiLevel: Int,
        firstTurn: Turn,
        context: Context,
        boardView: ViewGroup
    ) {
        currentTurn = firstTurn
        this.context = context
        this.boardView = boardView
        this.aiLevel = aiLevel
    }

    /**
     * Builds a board without view or context, as copy does for search; positions is used as given,
     * not cloned.
     */
    constructor(
        aiLevel: Int,
        positions: Array<IntArray>,
        moveCount: Int,
        currentTurn: Turn
    ) {
        cells = positions
        this.moveCount = moveCount
        this.currentTurn = currentTurn
        this.aiLevel = aiLevel
    }

    /**
     * Steps back one history entry and detaches its view; at historyBase nothing changes.
     */
    override fun undoMove() {
        val piece = previousPiece()
        if (piece != null) {
            piece.pieceView = null
            historyIndex--
        }
    }

    /**
     * Reverses makeAiMove: empties the cell, switches the turn back, lowers moveCount and drops
     * any recorded line.
     */
    override fun clearCell(column: Int, row: Int) {
        cells[row][column] = Turn.NONE.id()
        switchTurn()
        moveCount--
        winningPieces = null
    }

    /**
     * Never steps below historyBase and returns null there.
     */
    override fun previousPiece(): Piece? {
        var piece: Piece? = null

        if (historyIndex > historyBase) {
            piece = history[historyIndex - 1]
        }
        return piece
    }

    /**
     * Returns the lowest empty row in the column, or -1 when every row holds a piece.
     */
    override fun findDropRow(column: Int): Int {
        for (i in 0 until BoardSizeProvider.rows) {
            if (
                isSameId(
                    Turn.NONE.id(),
                    cells[i][column]
                )
            ) {
                return i
            }
        }
        return -1
    }

    /**
     * Event coordinates are the window's, as the activity receives them, so the view's place in
     * the window is compared. A touch on the right edge
     * gives column == columns, which is clamped to the last column. A touch outside the view, or
     * on a full column, returns -1.
     */
    override fun getColumnFromTouch(event: MotionEvent): Int {
        var column = -1

        // boardView is set only by the view constructor; on a board built by the other constructor
        // the !! throws.
        boardView!!.run {
            // getLocationInWindow writes x then y into the array.
            val (x, y) = IntArray(2).also { getLocationInWindow(it) }.map { it.toFloat() }
            if (event.y >= y && event.y <= y + height) {
                if (event.x >= x && event.x <= x + width) {
                    // Example: with 7 columns and a 700 px wide view the cell size is 100, so a
                    // touch 350 px right of the view's left edge maps to column 3.
                    column = ((event.x - x).toInt()) / getCellSize()

                    if (column >= BoardSizeProvider.columns) {
                        column = BoardSizeProvider.columns - 1
                    } else if (column < 0) {
                        column = 0
                    }

                    if (isColumnFull(column)) {
                        column = -1
                    }
                }
            }
        }
        return column
    }

    /**
     * The winner is the owner of the first piece in winningPieces; with no line it is Turn.NONE.
     */
    override fun findWinner(): Turn {
        val winningLine = winningPieces
        var winner = Turn.NONE
        if (winningLine != null) {
            winner = winningLine[0].player()
        }
        return winner
    }

    override fun isBoardFull(): Boolean {
        return moveCount >= maxCells
    }

    /**
     * Clones each row so a copy's probes do not write into this board's cells.
     */
    open fun copyBoardState(): Array<IntArray> {
        return Array(cells.size) { cells[it].clone() }
    }

    /**
     * Distance of historyIndex above historyBase.
     */
    override fun redoCount(): Int {
        return historyIndex - historyBase
    }

    override fun moveList(): ArrayList<Piece> {
        return pieces
    }

    /**
     * Throws NoSuchElementException when no piece has been added.
     */
    override fun lastPiece(): Piece {
        return pieces.last()
    }

    /**
     * Places the piece temporarily, tests it without views, then restores the cell. It also clears
     * winningPieces, so a line recorded earlier on this board is lost after the call. A full
     * column returns false.
     */
    override fun canWinInColumn(column: Int, turn: Turn): Boolean {
        var result = false
        val row = findDropRow(column)
        if (row != -1) {
            cells[row][column] = turn.id()
            findWinningLine(turn, row, column, false)
            cells[row][column] = Turn.NONE.id()
            if (winningPieces != null) {
                result = true
            }
            winningPieces = null
        }
        return result
    }

    /**
     * Any turn other than PLAYER_ONE, including NONE, becomes PLAYER_ONE.
     */
    override fun switchTurn() {
        currentTurn = if (currentTurn === Turn.PLAYER_ONE)
            Turn.PLAYER_TWO
        else
            Turn.PLAYER_ONE
    }

    /**
     * Moves historyIndex forward and attaches the given view to the restored piece; does nothing
     * when redoPiece is null.
     */
    override fun redoMove(pieceView: View) {
        val piece = redoPiece
        if (piece != null) {
            piece.pieceView = pieceView
            historyIndex++
        }
    }

    /**
     * Does not switch the turn or check that row is the column's drop row; the caller handles
     * both. On a board with a recorded win the piece is only logged and not placed.
     */
    override fun addPiece(player: Turn, row: Int, column: Int, pieceView: View) {
        if (winningPieces != null) {
            ErrorLogger.logException(AbstractBoard::class.java.simpleName, Exception("addPiece"))
        } else {
            cells[row][column] = player.id()
            val piece = Piece(column, row, player, pieceView)
            pieces.add(piece)
            pieceGrid[row][column] = piece
            moveCount++
            findWinningLine(player, row, column, true)
        }
    }

    /**
     * Drops a piece for currentTurn into column and returns its row, or -1 for a full column, in
     * which case nothing changes. No Piece or pieceGrid entry is made, so the line check runs
     * without views. A recorded win is logged but the move still goes ahead.
     */
    override fun makeAiMove(column: Int): Int {
        if (winningPieces != null) {
            ErrorLogger.logException(AbstractBoard::class.java.simpleName, Exception("makeAIMove"))
        }
        val row = findDropRow(column)
        if (row != -1) {
            val turn = currentTurn
            cells[row][column] = turn.id()
            switchTurn()
            moveCount++
            findWinningLine(turn, row, column, false)
        }
        return row
    }

    /**
     * The copies carry no views.
     */
    override fun copyPieces(): ArrayList<Piece> {
        val cloned = ArrayList<Piece>()
        for (piece in pieces) {
            cloned.add(
                Piece(
                    piece.column,
                    piece.row,
                    piece.player()
                )
            )
        }
        return cloned
    }

    // Sets winningPieces to the first line of four through (row, column), or to null if there is none
    private fun findWinningLine(turn: Turn, row: Int, column: Int, withViews: Boolean) {
        // Vertical scan over up to three rows on either side of row, clipped to the grid; a run
        // restarts at any other id. If rows is 6 and row is 2, it checks rows 0 to 5.
        var verticalWin: ArrayList<Piece> = ArrayList<Piece>()

        for (i in max(row - 3, 0) until min(row + 4, BoardSizeProvider.rows)) {
            if (isSameId(turn.id(), cells[i][column])) {
                if (withViews) {
                    if (pieceGrid[i][column] == null) {
                        ErrorLogger.logException(
                            AbstractBoard::class.java.simpleName,
                            Exception("checkForGameResult piece null for ai ${AiFactory.getAiSetting(aiLevel)}")
                        )
                    }
                    // With views the pieces come from pieceGrid so the winning line can be drawn;
                    // a missing entry is logged, and the !! then throws.
                    verticalWin.add(pieceGrid[i][column]!!)
                } else {
                    verticalWin.add(Piece(column, i, turn))
                }
            } else {
                verticalWin = ArrayList<Piece>()
            }

            // The size check follows every cell, so a stored line always holds exactly four
            // pieces.
            if (verticalWin.size >= 4) {
                winningPieces = verticalWin
                return
            }
        }
        // Horizontal scan works the same way along row, over columns column-3 to column+3 clipped
        // to the grid.
        var horizontalWin: ArrayList<Piece> = ArrayList<Piece>()

        for (j in max(column - 3, 0) until min(column + 4, BoardSizeProvider.columns)) {
            if (isSameId(turn.id(), cells[row][j])) {
                if (withViews) {
                    if (pieceGrid[row][j] == null) {
                        ErrorLogger.logException(
                            AbstractBoard::class.java.simpleName,
                            Exception("checkForGameResult piece null for ai ${AiFactory.getAiSetting(aiLevel)}")
                        )
                    }
                    horizontalWin.add(pieceGrid[row][j]!!)
                } else {
                    horizontalWin.add(Piece(j, row, turn))
                }
            } else {
                horizontalWin = ArrayList<Piece>()
            }

            if (horizontalWin.size >= 4) {
                winningPieces = horizontalWin
                return
            }
        }
        // Both diagonals are walked together for offsets k from -4 to 3: slash through (row+k,
        // column+k), backslash through (row+k, column-k). Cells outside the grid are skipped
        // without breaking a run, and a mismatch resets only its own diagonal.
        var slashWin: ArrayList<Piece> = ArrayList<Piece>()
        var backslashWin: ArrayList<Piece> = ArrayList<Piece>()

        for (k in -4 until 4) {
            // The new cell is counted without reading cells, so it must already hold turn's
            // id.
            if (k == 0) {
                if (withViews) {
                    if (pieceGrid[row][column] == null) {
                        ErrorLogger.logException(
                            AbstractBoard::class.java.simpleName,
                            Exception("checkForGameResult piece null for ai ${AiFactory.getAiSetting(aiLevel)}")
                        )
                    }
                    slashWin.add(pieceGrid[row][column]!!)
                    backslashWin.add(pieceGrid[row][column]!!)
                } else {
                    slashWin.add(Piece(column, row, turn))
                    backslashWin.add(Piece(column, row, turn))
                }
            } else {
                val r1 = row + k
                val c1 = column + k

                if (isInBounds(r1, c1)) {
                    if (isSameId(turn.id(), cells[r1][c1])) {
                        if (withViews) {
                            if (pieceGrid[r1][c1] == null) {
                                ErrorLogger.logException(
                                    AbstractBoard::class.java.simpleName,
                                    Exception("checkForGameResult piece null for ai ${AiFactory.getAiSetting(aiLevel)}")
                                )
                            }
                            slashWin.add(pieceGrid[r1][c1]!!)
                        } else {
                            slashWin.add(Piece(c1, r1, turn))
                        }
                    } else {
                        slashWin = ArrayList()
                    }
                }
                val r2 = row + k
                val c2 = column - k
                if (isInBounds(r2, c2)) {
                    if (isSameId(turn.id(), cells[r2][c2])) {
                        if (withViews) {
                            if (pieceGrid[r2][c2] == null) {
                                ErrorLogger.logException(
                                    AbstractBoard::class.java.simpleName,
                                    Exception("checkForGameResult piece null for ai ${AiFactory.getAiSetting(aiLevel)}")
                                )
                            }
                            backslashWin.add(pieceGrid[r2][c2]!!)
                        } else {
                            backslashWin.add(Piece(c2, r2, turn))
                        }
                    } else {
                        backslashWin = ArrayList()
                    }
                }
            }
            if (slashWin.size >= 4) {
                winningPieces = slashWin
                return
            }
            if (backslashWin.size >= 4) {
                winningPieces = backslashWin
                return
            }
        }

        // Reached only when no direction has four, so a line stored by an earlier call is cleared
        // here.
        winningPieces = null
    }

    /**
     * Local integer helpers for the scan bounds.
     */
    private fun max(a: Int, b: Int): Int {
        return if (b > a) b else a
    }

    private fun min(a: Int, b: Int): Int {
        return if (a > b) b else a
    }

    /**
     * A column is full when its top row is taken.
     */
    private fun isColumnFull(column: Int): Boolean {
        return cells[BoardSizeProvider.rows - 1][column] != Turn.NONE.id()
    }

    private fun isInBounds(row: Int, column: Int): Boolean {
        return row >= 0 && row < BoardSizeProvider.rows && column >= 0 && column < BoardSizeProvider.columns
    }

    private fun isSameId(id1: Int, id2: Int): Boolean {
        return id1 == id2
    }

    /**
     * Computed from the view width on first use; while the view reports width 0 the result stays 0
     * and is recomputed on every call.
     */
    override fun getCellSize(): Int {
        if (cachedCellSize == 0) {
            cachedCellSize = boardView!!.width / BoardSizeProvider.columns
        }
        return cachedCellSize
    }

    /**
     * Removes a placed piece from cells, pieces and pieceGrid and clears any recorded line; the
     * turn is left unchanged.
     */
    override fun removePiece(piece: Piece) {
        cells[piece.row][piece.column] = Turn.NONE.id()
        pieces.remove(piece)
        pieceGrid[piece.row][piece.column] = null
        moveCount--
        winningPieces = null
    }

    /**
     * Piece size is the cell width minus the pieceMargin dimension; for a 100 px cell and a 10 px
     * margin it is 90. The result is cached once nonzero.
     */
    override fun getPieceSize(): Int {
        if (cachedPieceSize == 0) {
            cachedCellSize = boardView!!.width / BoardSizeProvider.columns
            val offsetSize = context!!.resources.getDimensionPixelSize(AdDimensions.pieceMargin)
            cachedPieceSize = cachedCellSize - offsetSize
        }
        return cachedPieceSize
    }
}

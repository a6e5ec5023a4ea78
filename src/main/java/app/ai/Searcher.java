package app.ai;

import app.board.GameBoard;

/**
 * Searches a GameBoard for a move, or picks a random one.
 */
public interface Searcher {

    /**
     * Search for the move on given GameBoard at the given level
     *
     * @return the column to play, or -1 when no column is playable
     */
    int search(int level, GameBoard b);

    /**
     * Pick a random playable column of given GameBoard object
     *
     * @return the column, or -1 when all columns are full
     */
    int randomColumn(GameBoard b);

}

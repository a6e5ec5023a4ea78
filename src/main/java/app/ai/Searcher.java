package app.ai;

import app.board.GameBoard;

/**
 * Searches a GameBoard for a move and evaluates GameBoard positions.
 */
public interface Searcher {

    /**
     * Search for the move on given GameBoard at certain depth
     *
     * @return Search value
     */
    int search(int depth, GameBoard b);

    /**
     * Evaluate the score of given GameBoard object
     *
     * @return Evaluation score
     */
    int evaluate(GameBoard b);

}

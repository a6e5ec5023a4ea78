package app.ai;

import app.board.BoardSizeProvider;
import com.selrivio.selvono.model.Turn;

/**
 * Alpha-beta search over a private column-major copy of the board, scored by counting four-cell
 * windows.
 */
public final class MinimaxAiPlayer extends AbstractAi {

    // Local game board used in search
    private int[][] searchCells;

    /**
     * searchCells is indexed [column][row] and starts with every cell at Turn.NONE's id.
     */
    public MinimaxAiPlayer() {
        searchCells = new int[BoardSizeProvider.INSTANCE.getColumns()][];
        for (int col = 0; col < searchCells.length; col++) {

            int[] column = new int[BoardSizeProvider.INSTANCE.getRows()];

            for (int row = 0; row < column.length; row++) {
                column[row] = Turn.NONE.id();
            }

            searchCells[col] = column;
        }
    }

    /**
     * Sums window scores for both sides from every cell in all 8 directions. Each line is visited
     * once from each end, so it counts twice.
     */
    private final int evaluateWindows(Turn whoAsked) {
        long opponentScore = 0, ownScore = 0;

        for (int c = 0; c < 7; c++) {
            for (int r = 0; r < 6; r++) {

                for (int i = -1; i < 2; i++) {
                    for (int j = -1; j < 2; j++) {

                        if (i == 0 && j == 0) {
                            continue;
                        }

                        opponentScore += countWindowMatches(c, r, i, j, getTurn().opponentTurn());
                        ownScore += countWindowMatches(c, r, i, j, getTurn());

                        if (Math.abs(ownScore - opponentScore) >= Integer.MAX_VALUE) {
                            if (whoAsked == getTurn().opponentTurn()) {
                                return clampScore(
                                        Integer.MIN_VALUE,
                                        Integer.MAX_VALUE,
                                        (ownScore - opponentScore / 2));
                            } else {
                                return clampScore(
                                        Integer.MIN_VALUE,
                                        Integer.MAX_VALUE,
                                        (ownScore / 2 - opponentScore));
                            }
                        }
                    }
                }
            }
        }

        // Only one total is halved, by integer division. With ownScore = 110 and
        // opponentScore = 50: asking for the opponent gives 110 - 25 = 85, otherwise 55 - 50 = 5.
        if (whoAsked == getTurn().opponentTurn()) {
            return clampScore(
                    Integer.MIN_VALUE, Integer.MAX_VALUE, (ownScore - opponentScore / 2));
        } else {
            return clampScore(
                    Integer.MIN_VALUE, Integer.MAX_VALUE, (ownScore / 2 - opponentScore));
        }
    }

    /**
     * Scores the four cells from (col, row) stepping by (cdiff, rdiff) for cmpturn.
     */
    private final int countWindowMatches(int col, int row, int cdiff, int rdiff, Turn cmpturn) {
        int r = 0, countem = 0;

        for (int i = 0; i < 4; i++) {
            int c = (cdiff * i + col);
            r = (rdiff * i + row);

            // A window that leaves the board scores 0, as does one containing an opposing piece.
            if (c >= BoardSizeProvider.INSTANCE.getColumns()
                    || c < 0
                    || r >= BoardSizeProvider.INSTANCE.getRows()
                    || r < 0) {
                return 0;
            }

            if (searchCells[c][r] == cmpturn.id()) {
                ++countem;
            }

            if (searchCells[c][r] == cmpturn.opponentTurn().id()) {
                return 0;
            }
        }

        // Example: three own pieces and one empty score 50; two score 5; one scores 1.
        if (countem == 4) return Integer.MAX_VALUE;
        else if (countem == 3) return 50;
        else if (countem == 2) return 5;
        else return countem;
    }

    /**
     * Returns the column with the highest search value for mpiece, or -1 when every column is
     * full.
     */
    private final int bestColumn(int howdeep, Turn mpiece) {
        int r;
        int maxSpot = -1, tmpHigh = Integer.MIN_VALUE, tmpValue;

        /* Loop through all colums */
        for (int i = 0; i < 7; i++) {

            /*  Find row to place piece in */
            r = getBoard().makeAiMove(i);

            /*  If valid */
            if (r != -1) {
                // 5 - r applies the same row reversal as the copy in getChosenColumn, so
                // searchCells and makeAiMove address one cell.
                searchCells[i][5 - r] = mpiece.id();
                tmpValue =
                        minimaxSearch(
                                howdeep - 1,
                                mpiece.opponentTurn(),
                                Integer.MIN_VALUE,
                                Integer.MAX_VALUE);
                getBoard().clearCell(i, r);
                // Clearing the trial piece keeps searchCells equal to the copied position for the
                // next column.
                searchCells[i][5 - r] = Turn.NONE.id();

                // maxSpot == -1 takes the first open column even if it scores Integer.MIN_VALUE.
                // The strict > keeps the lower column on ties.
                if (tmpValue > tmpHigh || (maxSpot == -1)) {
                    tmpHigh = tmpValue;
                    maxSpot = i;
                }
            }
        }

        return maxSpot;
    }

    /**
     * Own turn maximises and opponent minimises. With every column full, the starting MAX_VALUE or
     * MIN_VALUE is returned.
     */
    private final int minimaxSearch(int depth, Turn player, int alpha, int beta) {
        int bestVal;

        // Reached end of depth, return the evaluation of this position
        if (depth == 0) {
            // Evaluated for the side that made the last move.
            return evaluateWindows(player.opponentTurn());

        } else {
            // Enter recursion if depth != 0
            if (player == getTurn().opponentTurn()) {
                bestVal = Integer.MAX_VALUE;
            } else {
                bestVal = Integer.MIN_VALUE;
            }

            // Loop through board
            for (int col = 0; col < 7; col++) {
                int r = getBoard().makeAiMove(col);
                if (r == -1) {
                    continue;
                }

                searchCells[col][5 - r] = player.id();

                // Both boards are restored before the early return so callers see an unchanged
                // position.
                if (getBoard().findWinner() != Turn.NONE) {
                    getBoard().clearCell(col, r);
                    searchCells[col][5 - r] = Turn.NONE.id();
                    return player == getTurn() ? Integer.MAX_VALUE : Integer.MIN_VALUE;
                }

                // Call minimax once deeper
                int nodeVal = minimaxSearch(depth - 1, player.opponentTurn(), alpha, beta);

                getBoard().clearCell(col, r);
                searchCells[col][5 - r] = Turn.NONE.id();

                // Perform checks for cutoff of search
                if (player == getTurn().opponentTurn() && nodeVal < alpha) {
                    // Comparisons are strict, so a value equal to alpha or beta does not cut off.
                    return nodeVal;
                }
                if (player == getTurn() && nodeVal > beta) {
                    return nodeVal;
                }

                if (player == getTurn() && nodeVal > alpha) {
                    alpha = nodeVal;
                }

                if (player == getTurn().opponentTurn() && nodeVal < beta) {
                    beta = nodeVal;
                }

                if ((player == getTurn() && nodeVal > bestVal)
                        || (player == getTurn().opponentTurn() && nodeVal < bestVal)) {
                    // New "best" value, best for computers potential to maximize, best for players
                    // potential to minimize
                    bestVal = nodeVal;
                }
            }
        }

        return bestVal;
    }

    private final int clampScore(int min, int max, long score) {
        if (score > max) {
            return max;
        }
        if (score < min) {
            return min;
        }
        return (int) score;
    }

    /**
     * Copies getCells()[i][j] into searchCells[j][5 - i], e.g. getCells()[0][2] goes to
     * searchCells[2][5]. The fixed bounds need searchCells to be at least 7 columns by 6 rows.
     */
    @Override
    public int getChosenColumn() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                searchCells[j][5 - i] = getBoard().getCells()[i][j];
            }
        }

        return bestColumn(getDepth(), getTurn());
    }
}

package app.ai;

import com.selrivio.selvono.model.Turn;

import java.security.SecureRandom;

import kotlin.Pair;

/**
 * Alpha beta pruning player written in negamax form.
 * The game grid takes up 6 rows and 7 columns within a 2D array.
 * Every playable column is tried and searched recursively; at the search horizon the board is scored
 * by the runs of pieces the players have in horizontal, vertical and diagonal formations.
 * The column with the highest search value is played.
 */
public final class AlphaBetaPlayer extends AbstractAi {

    /**
     * Used as the starting alpha and best and negated to pass a window down, so it must stay
     * negatable; negating Integer.MIN_VALUE would overflow.
     */
    private final int INFINITY = 32000;

    /**
     * Returned by negamax at once, with no evaluation, when the board reports a turn other than
     * Turn.NONE.
     */
    private final int terminalScore = 9999;

    /**
     * Scoring algorithm for vertical search.
     * Adds up depending on how many consecutive chips are in the vertical match.
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     * @return a pair containing the score of this search (item 0), and whether four or more pieces are connected (item 1).
     */
    private final Pair scoreVertical(int y, int x, Turn ply) {
        // A full column's cells are scored too; one of the other player's is in none of ply's runs.
        if (getBoard().getCells()[y][x] == ply.opponentTurn().id()) return new Pair(0, false);
        // Starts at 1 to count the cell at (y, x) itself; only cells with a smaller y are scanned.
        int runLength = 1;
        while (y > 0) {
            y--;

            if (getBoard().getCells()[y][x] == ply.id()) {
                runLength++;
            } else if (getBoard().getCells()[y][x] != ply.id()) {
                break;
            }
        }

        int score = 0;
        // Three in a column scores whether or not the run is open, unlike the other directions.
        if (runLength == 3) {
            score = (ply == Turn.PLAYER_TWO)
                    ? 30
                    : -30;
        } else if (runLength >= 4) {
            if (ply == Turn.PLAYER_TWO) {
                return new Pair(100, true);
            }
            return new Pair(-100, true);

        }
        return new Pair(score, false);
    }

    /**
     * Scoring algorithm for anti-diagonal search.
     * Adds up depending on how many consecutive chips are in the anti-diagonal match.
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     * @return a pair containing the score of this search, and whether four or more pieces are connected.
     */
    private final Pair scoreAntiDiagonal(int y, int x, Turn ply) {
        if (getBoard().getCells()[y][x] == ply.opponentTurn().id()) return new Pair(0, false);
        Pair outAsc;
        // At column 6 there is nothing up and to the right, and the scan would index past the last
        // column.
        if (x == 6) outAsc = new Pair(0, false);
        else outAsc = scanAntiDiagonalUp(y, x, ply);

        Pair outDesc;
        // At column 0 there is nothing down and to the left.
        if (x == 0) outDesc = new Pair(0, false);
        else outDesc = scanAntiDiagonalDown(y, x, ply);

        // Both sides plus the cell itself; for example 1 up, 2 down and the cell give 4, which
        // scores 100 or -100.
        int runLength = ((Number) outAsc.getFirst()).intValue() + ((Number) outDesc.getFirst()).intValue() + 1;
        int score = 0;
        if (runLength == 3) {
            // A run of three scores only if at least one end reached an empty cell.
            if ((Boolean) outAsc.getSecond() || (Boolean) outDesc.getSecond()) {
                score = (ply == Turn.PLAYER_TWO)
                        ? 30
                        : -30;
            }
        } else if (runLength >= 4) {
            if (ply == Turn.PLAYER_TWO) {
                return new Pair(100, true);
            }
            return new Pair(-100, true);
        }

        return new Pair(score, false);
    }

    /**
     * Counts the player's pieces going up and right from (y, x).
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanAntiDiagonalUp(int y, int x, Turn ply) {
        int count = 0;

        // The y guard keeps y at 0 or above; the caller must ensure x is below 6 on entry.
        while (y != 0) {
            y--;
            x++;

            // An empty cell ends the run with the flag set, marking an open end.
            if (getBoard().getCells()[y][x] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][x] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][x] != ply.id()) {
                break;
            }

            // Checked after each step so the next step stays inside rows 0 to 5 and columns 0 to
            // 6.
            if (y <= 0 || x >= 6) {
                break;
            }
        }

        return new Pair(count, false);
    }

    /**
     * Counts the player's pieces going down and left from (y, x).
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     *
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanAntiDiagonalDown(int y, int x, Turn ply) {
        int count = 0;

        // The y guard keeps y at 5 or below; the caller must ensure x is above 0 on entry.
        while (y != 5) {
            y++;
            x--;

            if (getBoard().getCells()[y][x] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][x] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][x] != ply.id()) {
                break;
            }

            if (y >= 5 || x <= 0) {
                break;
            }
        }

        return new Pair(count, false);
    }

    /**
     * Scoring algorithm for diagonal search.
     * Adds up depending on how many consecutive chips are in the diagonal match.
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     * @return a pair containing the score of this search, and whether four or more pieces are connected.
     */
    private final Pair scoreDiagonal(int y, int x, Turn ply) {
        if (getBoard().getCells()[y][x] == ply.opponentTurn().id()) return new Pair(0, false);
        Pair outAsc;
        // At column 0 there is nothing up and to the left.
        if (x == 0) {
            outAsc = new Pair(0, false);
        } else {
            outAsc = scanDiagonalUp(y, x, ply);
        }

        Pair outDesc;
        // At column 6 there is nothing down and to the right.
        if (x == 6) outDesc = new Pair(0, false);
        else outDesc = scanDiagonalDown(y, x, ply);

        int runLength = ((Number) outAsc.getFirst()).intValue() + ((Number) outDesc.getFirst()).intValue() + 1;
        int score = 0;
        if (runLength == 3) {
            if ((Boolean) outAsc.getSecond() || (Boolean) outDesc.getSecond()) {
                score = (ply == Turn.PLAYER_TWO)
                        ? 30
                        : -30;
            }
        } else if (runLength >= 4) {
            if (ply == Turn.PLAYER_TWO) {
                return new Pair(100, true);
            }
            return new Pair(-100, true);

        }

        return new Pair(score, false);
    }

    /**
     * Counts the player's pieces going up and left from (y, x).
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanDiagonalUp(int y, int x, Turn ply) {
        int count = 0;

        while (y != 0) {
            y--;
            x--;

            if (getBoard().getCells()[y][x] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][x] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][x] != ply.id()) {
                break;
            }

            if (y <= 0 || x <= 0) {
                break;
            }
        }

        return new Pair(count, false);
    }

    /**
     * Counts the player's pieces going down and right from (y, x).
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanDiagonalDown(int y, int x, Turn ply) {
        int count = 0;

        while (y != 5) {
            y++;
            x++;

            if (getBoard().getCells()[y][x] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][x] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][x] != ply.id()) {
                break;
            }

            if (y >= 5 || x >= 6) {
                break;
            }
        }

        return new Pair(count, false);
    }

    /**
     * Scoring algorithm for horizontal search.
     * Adds up depending on how many consecutive chips are in the horizontal match.
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     * @return a pair containing the score of this search, and whether four or more pieces are connected.
     */
    private final Pair scoreHorizontal(int y, int x, Turn ply) {
        if (getBoard().getCells()[y][x] == ply.opponentTurn().id()) return new Pair(0, false);
        Pair outLeft;
        if (x == 0) outLeft = new Pair(0, false);
        else {
            // Arguments go x first, y second, to match the parameter order of scanLeft.
            outLeft = scanLeft(x, y, ply);
        }
        Pair outRight;
        if (x == 6) outRight = new Pair(0, false);
        else {
            outRight = scanRight(y, x, ply);
        }
        // For example, 2 to the left, 0 to the right and the cell give 3, which scores only if
        // either end is empty.
        int runLength = ((Number) outLeft.getFirst()).intValue() + ((Number) outRight.getFirst()).intValue() + 1;
        int score = 0;
        if (runLength == 3) {
            if ((Boolean) outLeft.getSecond() || (Boolean) outRight.getSecond()) {
                score = (ply == Turn.PLAYER_TWO)
                        ? 30
                        : -30;
            }
        } else if (runLength >= 4) {
            if (ply == Turn.PLAYER_TWO) {
                return new Pair(100, true);
            }
            return new Pair(-100, true);
        }
        return new Pair(score, false);
    }

    /**
     * Counts the player's pieces to the left of (y, x).
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanLeft(int x, int y, Turn ply) {
        int count = 0;
        // Walks from x - 1 down to column 0.
        for (int i = x - 1; -1 < i; i--) {
            if (getBoard().getCells()[y][i] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][i] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][i] != ply.id()) {
                break;
            }

        }
        return new Pair(count, false);
    }

    /**
     * Counts the player's pieces to the right of (y, x).
     * @param y   Parameter for the Y Axis check
     * @param x   Parameter for the X Axis check
     * @param ply Parameter for which player is searched for
     *
     * @return a pair of the count and whether the run ends at an empty cell.
     */
    private final Pair scanRight(int y, int x, Turn ply) {
        int count = 0;
        // Walks from x + 1 up to column 6.
        for (int i = x + 1; i < 7; i++) {
            if (getBoard().getCells()[y][i] == Turn.NONE.id()) {
                return new Pair(count, true);
            }

            if (getBoard().getCells()[y][i] == ply.id()) {
                count++;
            } else if (getBoard().getCells()[y][i] != ply.id()) {
                break;
            }
        }
        return new Pair(count, false);
    }

    private final int findBestColumn(int depth) {
        int bestScore = Integer.MIN_VALUE;
        // Returned as -1 when no column gives a row other than -1.
        int bestColumn = -1;
        int alpha = -INFINITY;

        // Returns a column from 0 to 4 without searching; columns 5 and 6 are never picked on this
        // path.
        if (getBoard().getMoveCount() == 0)
            return new SecureRandom().nextInt(5);

        for (int x = 0; x < 7; x++) {
            int y = getBoard().makeAiMove(x);
            if (y != -1) {
                // The child's value is from the other side, so it is negated; the current alpha,
                // negated, becomes the child's beta.
                int value = -this.negamax(depth - 1, (-1 * alpha));
                if (value > alpha) {
                    alpha = value;
                }
                getBoard().clearCell(x, y);
                // Strict comparison keeps the lowest column on equal scores.
                if (value > bestScore) {
                    bestColumn = x;
                    bestScore = value;
                }
            }
        }

        return bestColumn;
    }

    private final int negamax(int depth, int beta) {
        int best = -INFINITY;

        for (int x = 0; x < 7; x++) {
            int y = getBoard().makeAiMove(x);
            if (y != -1) {

                // This check runs on the first playable column, before any recursion or
                // evaluation.
                if (getBoard().findWinner() != Turn.NONE) {
                    getBoard().clearCell(x, y);
                    return (terminalScore);
                }

                // At depth 0 the board is scored instead of searched; otherwise the child's beta
                // is the negated best so far. The sum favours PLAYER_TWO, so it is multiplied by the
                // id of the side to move next (1 or -1) to score it for the side that just moved.
                int value = (depth <= 0)
                        ? getBoard().getCurrentTurn().id() * evaluateBoard(getBoard().getCurrentTurn())
                        : -this.negamax(depth - 1, (-1 * best));

                getBoard().clearCell(x, y);


                if (value > best) {
                    // Beta cutoff: the first value at or above beta is returned, and the remaining
                    // columns are not searched.
                    if (value >= beta) {
                        return (value);
                    }
                    best = value;
                }
            }
        }
        // Stays -INFINITY when no column gives a row other than -1.
        return best;
    }

    private final int evaluateBoard(Turn ply) {
        int sum = 0;

        for (int column = 0; column < 7; column++) {
            for (int row = getBoard().findDropRow(column); row < 6; row++) {
                // Negative rows are skipped and the scan goes on from row 0.
                if (row <= -1) continue;
                search:
                for (int z = 0; z < 4; z++) {
                    Pair plyOut, opponentOut;
                    switch (z) {
                        case 0:
                            plyOut = scoreHorizontal(row, column, ply);
                            opponentOut = scoreHorizontal(row, column, ply.opponentTurn());
                            // Scores carry a fixed sign (positive for PLAYER_TWO), so both
                            // players' terms add into one sum that favours PLAYER_TWO when
                            // positive.
                            sum += ((Number) plyOut.getFirst()).intValue() + ((Number) opponentOut.getFirst()).intValue();
                            // Once either player has four or more through this cell, the remaining
                            // directions for this cell are skipped.
                            if ((Boolean) plyOut.getSecond() || (Boolean) opponentOut.getSecond()) {
                                break search;
                            }
                            break;
                        case 1:
                            plyOut = scoreVertical(row, column, ply);
                            opponentOut = scoreVertical(row, column, ply.opponentTurn());
                            sum += ((Number) plyOut.getFirst()).intValue() + ((Number) opponentOut.getFirst()).intValue();
                            if ((Boolean) plyOut.getSecond() || (Boolean) opponentOut.getSecond()) {
                                break search;
                            }
                            break;
                        case 2:
                            plyOut = scoreDiagonal(row, column, ply);
                            opponentOut = scoreDiagonal(row, column, ply.opponentTurn());
                            sum += ((Number) plyOut.getFirst()).intValue() + ((Number) opponentOut.getFirst()).intValue();
                            if ((Boolean) plyOut.getSecond() || (Boolean) opponentOut.getSecond()) {
                                break search;
                            }
                            break;
                        case 3:
                            plyOut = scoreAntiDiagonal(row, column, ply);
                            opponentOut = scoreAntiDiagonal(row, column, ply.opponentTurn());
                            sum += ((Number) plyOut.getFirst()).intValue() + ((Number) opponentOut.getFirst()).intValue();
                            if ((Boolean) plyOut.getSecond() || (Boolean) opponentOut.getSecond()) {
                                break search;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return sum;
    }


    @Override
    public int getChosenColumn() {
        // Returns the chosen column index, or -1 when no column is playable.
        return findBestColumn(getDepth());
    }

}

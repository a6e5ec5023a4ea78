/*
 * Picks a column by alpha-beta minimax played directly on the shared board from getBoard().
 * getChosenColumn tries each column with makeAiMove, and then minValue and maxValue call each
 * other. Each one places a trial piece, recurses or scores, and removes the piece with clearCell
 * before trying the next column, so every call leaves the board as it found it. Search stops when
 * isFinished reports true or the depth counter reaches getDepth(). evaluateBoard scores each
 * position from counts of two- and three-piece patterns in four-cell windows for both sides, and
 * higher getLevel() values enable more of those terms.
 */
package app.ai;

import com.selrivio.selvono.model.Turn;

/**
 * Cells are read as getCells()[row][column], and every loop here has fixed bounds of 6 rows and 7
 * columns. A board of any other size would index out of range or leave cells unscanned.
 */
public final class PatternAiPlayer extends AbstractAi {

    /**
     * Counts diagonal four-cell windows with exactly two of turn's pieces and two empty cells.
     * Read from the start cell, only three layouts count: empty-empty-own-own, own-empty-empty-own
     * and own-own-empty-empty. Other mixes, such as own-empty-own-empty, are not counted. Each
     * start cell with split 0 to 3 gives one window, so all 12 rising and 12 falling diagonals are
     * checked once each.
     */
    private final int countOpenDiagonals(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {

                // Start rows 0 to 2 step toward higher rows and start rows 3 to 5 step toward
                // lower rows, which keeps every index within 0..5. For example, r = 1, split = 2
                // checks [1][2], [2][3], [3][4], [4][5], while r = 3, split = 0 checks [3][0],
                // [2][1], [1][2], [0][3].
                if (r < 3) {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 3][split + 3] == Turn.NONE.id())) {
                        solutions += 1;
                    }
                } else {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 3][split + 3] == Turn.NONE.id())) {
                        solutions += 1;
                    }
                }
            }
        }

        return solutions;
    }

    /**
     * Counts diagonal windows, laid out as in countOpenDiagonals, that hold three of turn's pieces
     * and one empty cell, with the empty cell in any of the four positions. Unlike
     * countPlayableDiagonals, it does not look at the cells beneath the window.
     */
    private final int countDiagonalThreats(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {

                if (r < 3) {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == Turn.NONE.id())) {
                        solutions += 1;
                    }
                } else {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == Turn.NONE.id())) {
                        solutions += 1;
                    }
                }
            }
        }

        return solutions;
    }

    /**
     * Matches the same three-plus-one-empty diagonal windows as countDiagonalThreats. A window is
     * kept only when the cell one row lower in each of its columns is filled, the same test
     * countPlayableHorizontalThrees uses on rows. The result is one of the terms isWinningPosition
     * adds up.
     */
    private final int countPlayableDiagonals(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {

                if (r < 3) {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r + 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r + 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r + 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r + 3][split + 3] == Turn.NONE.id())) {

                        // For rising windows, the cells one row lower are [r-1][split],
                        // [r][split+1], [r+1][split+2] and [r+2][split+3]. At r = 0 the first
                        // window cell has no row below it, so only the other three are tested. Any
                        // empty one skips the window, because continue moves straight to the next
                        // split.
                        if (r > 0) {
                            if (getBoard().getCells()[r - 1][split] == Turn.NONE.id()
                                    || getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                    || getBoard().getCells()[r + 1][split + 2] == Turn.NONE.id()
                                    || getBoard().getCells()[r + 2][split + 3] == Turn.NONE.id()) {

                                continue;
                            }
                        } else if (getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                || getBoard().getCells()[r + 1][split + 2] == Turn.NONE.id()
                                || getBoard().getCells()[r + 2][split + 3] == Turn.NONE.id()) {

                            continue;
                        }

                        solutions += 1;
                    }
                } else {
                    if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == Turn.NONE.id()
                                    && getBoard().getCells()[r - 3][split + 3] == turn.id())
                            || (getBoard().getCells()[r][split] == turn.id()
                                    && getBoard().getCells()[r - 1][split + 1] == turn.id()
                                    && getBoard().getCells()[r - 2][split + 2] == turn.id()
                                    && getBoard().getCells()[r - 3][split + 3] == Turn.NONE.id())) {

                        // Falling windows rest on [r-1][split], [r-2][split+1], [r-3][split+2] and
                        // [r-4][split+3]. At r = 3 the last window cell is in row 0, so only three
                        // are tested; r = 3, split = 0 tests [2][0], [1][1] and [0][2].
                        if (r > 3) {
                            if (getBoard().getCells()[r - 1][split] == Turn.NONE.id()
                                    || getBoard().getCells()[r - 2][split + 1] == Turn.NONE.id()
                                    || getBoard().getCells()[r - 3][split + 2] == Turn.NONE.id()
                                    || getBoard().getCells()[r - 4][split + 3] == Turn.NONE.id()) {

                                continue;
                            }
                        } else if (getBoard().getCells()[r - 1][split] == Turn.NONE.id()
                                || getBoard().getCells()[r - 2][split + 1] == Turn.NONE.id()
                                || getBoard().getCells()[r - 3][split + 2] == Turn.NONE.id()) {

                            continue;
                        }

                        solutions += 1;
                    }
                }
            }
        }

        return solutions;
    }

    /**
     * Adds a fixed weight for every cell holding turn's piece. The weights are symmetric across
     * both axes and rise toward the middle, from 3 in the corners to 13 at [2][3] and [3][3]. Each
     * of the 42 cells matches exactly one branch, so each piece adds once; pieces at [0][3] and
     * [2][2] give 7 + 11 = 18.
     */
    private final int scorePositions(Turn turn) {
        int score = 0;

        // Cells nearer the centre of the board are worth more
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 7; c++) {

                if (getBoard().getCells()[r][c] == turn.id()) {
                    if ((r == 0 && c == 0) || (r == 0 && c == 6)
                            || (r == 5 && c == 0)
                            || (r == 5 && c == 6)) {

                        score += 3;
                    } else if ((r == 1 && c == 0)
                            || (r == 4 && c == 0)
                            || (r == 0 && c == 1)
                            || (r == 5 && c == 1)
                            || (r == 0 && c == 5)
                            || (r == 5 && c == 5)
                            || (r == 1 && c == 6)
                            || (r == 4 && c == 6)) {

                        score += 4;
                    } else if ((r == 2 && c == 0)
                            || (r == 3 && c == 0)
                            || (r == 0 && c == 2)
                            || (r == 5 && c == 2)
                            || (r == 0 && c == 4)
                            || (r == 5 && c == 4)
                            || (r == 2 && c == 6)
                            || (r == 3 && c == 6)) {
                        score += 5;
                    } else if ((r == 1 && c == 1)
                            || (r == 4 && c == 1)
                            || (r == 1 && c == 5)
                            || (r == 4 && c == 5)) {
                        score += 6;
                    } else if ((r == 0 && c == 3)
                            || (r == 5) && c == 3) {
                        // The test above groups as (r == 5 && c == 3) because && binds tighter
                        // than ||, so it matches like the bracketed clause before it. The
                        // weight-10 and weight-13 tests read the same way.
                        score += 7;
                    } else if ((r == 2 && c == 1)
                            || (r == 3 && c == 1)
                            || (r == 1 && c == 2)
                            || (r == 4 && c == 2)
                            || (r == 2 && c == 5)
                            || (r == 3 && c == 5)
                            || (r == 1 && c == 4)
                            || (r == 4 && c == 4)) {
                        score += 8;
                    } else if ((r == 1 && c == 3)
                            || (r == 4) && c == 3) {
                        score += 10;
                    } else if ((r == 2 && c == 2)
                            || (r == 3 && c == 2)
                            || (r == 2 && c == 4)
                            || (r == 3 && c == 4)) {
                        score += 11;
                    } else if ((r == 2 && c == 3)
                            || (r == 3) && c == 3) {
                        score += 13;
                    }
                }
            }
        }

        return score;
    }

    /**
     * Sum of the two-piece window counts over diagonals, rows and columns. evaluateBoard weights
     * this by 20, and only when getLevel() is above 1.
     */
    private final int countPotentialLines(Turn turn) {
        return countOpenDiagonals(turn) + countHorizontalPairs(turn) + countVerticalPairs(turn);
    }

    /**
     * Sum of the three-piece window counts in all three directions, without the filled-below test.
     * evaluateBoard weights this by 200 at every level.
     */
    private final int countPotentialThrees(Turn turn) {
        return countDiagonalThreats(turn) + countHorizontalThrees(turn) + countVerticalThrees(turn);
    }

    /**
     * True when turn has two or more windows in total among vertical threes, horizontal threes
     * with filled cells below and diagonal threes with filled cells below. The total is checked
     * after each count. One vertical three plus one playable horizontal three gives 2 and returns
     * before the diagonals are scanned. Counts are never negative, so returning early gives the
     * same answer as summing all three.
     */
    private final boolean isWinningPosition(Turn turn) {
        int score = 0;
        score += countVerticalThrees(turn);
        if (score > 1) return true;

        score += countPlayableHorizontalThrees(turn);
        if (score > 1) return true;

        score += countPlayableDiagonals(turn);
        if (score > 1) return true;

        return false;
    }

    /**
     * Counts horizontal windows [r][split..split+3] holding two of turn's pieces and two empty
     * cells in the same three layouts as countOpenDiagonals. Six rows times four start columns
     * gives 24 windows.
     */
    private final int countHorizontalPairs(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {
                if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 2] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 3] == Turn.NONE.id())) {
                    solutions += 1;
                }
            }
        }

        return solutions;
    }

    /**
     * Counts horizontal windows with three of turn's pieces and one empty cell anywhere in the
     * window, without testing the row below.
     */
    private final int countHorizontalThrees(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {
                if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == Turn.NONE.id())) {
                    solutions += 1;
                }
            }
        }

        return solutions;
    }

    /**
     * Uses the same windows as countHorizontalThrees. Above row 0, a window counts only if all
     * four cells in row r-1 beneath it are filled; row 0 windows count with no such test.
     */
    private final int countPlayableHorizontalThrees(Turn turn) {
        int solutions = 0;

        for (int r = 0; r < 6; r++) {
            for (int split = 0; split < 4; split++) {
                if ((getBoard().getCells()[r][split] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == Turn.NONE.id()
                                && getBoard().getCells()[r][split + 3] == turn.id())
                        || (getBoard().getCells()[r][split] == turn.id()
                                && getBoard().getCells()[r][split + 1] == turn.id()
                                && getBoard().getCells()[r][split + 2] == turn.id()
                                && getBoard().getCells()[r][split + 3] == Turn.NONE.id())) {
                    if (r > 0) {
                        if (getBoard().getCells()[r - 1][split] == Turn.NONE.id()
                                || getBoard().getCells()[r - 1][split + 1] == Turn.NONE.id()
                                || getBoard().getCells()[r - 1][split + 2] == Turn.NONE.id()
                                || getBoard().getCells()[r - 1][split + 3] == Turn.NONE.id()) {
                            // Moves on to the next split, so a window with any empty cell beneath
                            // it adds nothing.
                            continue;
                        }
                    }
                    solutions += 1;
                }
            }
        }

        return solutions;
    }

    /**
     * Counts columns with turn's pieces at row and row+1 and empty cells at row+2 and row+3. Only
     * this order matches. Start rows 0 to 2 keep row+3 within 5, giving 21 windows.
     */
    private final int countVerticalPairs(Turn turn) {
        int solutions = 0;

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 7; col++) {
                if ((getBoard().getCells()[row][col] == turn.id()
                        && getBoard().getCells()[row + 1][col] == turn.id()
                        && getBoard().getCells()[row + 2][col] == Turn.NONE.id()
                        && getBoard().getCells()[row + 3][col] == Turn.NONE.id())) {
                    solutions += 1;
                }
            }
        }

        return solutions;
    }

    /**
     * Matches only turn's pieces at row, row+1 and row+2 with the empty cell at row+3. A gap lower
     * in the window is not matched.
     */
    private final int countVerticalThrees(Turn turn) {
        int solutions = 0;

        /*
          Searches for case: 3 adjacent pieces lined vertically and 1 open spot have no offsets
        */
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 7; col++) {
                if ((getBoard().getCells()[row][col] == turn.id()
                        && getBoard().getCells()[row + 1][col] == turn.id()
                        && getBoard().getCells()[row + 2][col] == turn.id()
                        && getBoard().getCells()[row + 3][col] == Turn.NONE.id())) {
                    solutions += 1;
                }
            }
        }

        return solutions;
    }

    /**
     * Scores the board from getTurn()'s side. It adds ±100000 when winner is getTurn() or its
     * opponent, and 200 for each own three-piece window minus 200 for each opponent one. Above
     * level 1 it adds 20 per difference in two-piece windows, and above level 2 ±10000 for
     * isWinningPosition. At level 3 with no winner, 2 own lines and 1 own three against the
     * opponent's 1 line and no threes, and no winning position, the result is 40 - 20 + 200 = 220.
     */
    private final int evaluateBoard(Turn winner) {
        int returnVal = 0;

        if (winner == getTurn()) {
            returnVal += 100000;
        } else if (winner == getTurn().opponentTurn()) {
            returnVal -= 100000;
        } else {
            getBoard().isFinished();
        }

        if (getLevel() > 1) {
            returnVal += countPotentialLines(getTurn()) * 20;
            returnVal -= countPotentialLines(getTurn().opponentTurn()) * 20;
        }

        returnVal += countPotentialThrees(getTurn()) * 200;
        returnVal -= countPotentialThrees(getTurn().opponentTurn()) * 200;

        // Positional scores are computed but not added to the result
        int scoreFor = scorePositions(getTurn());
        int scoreAgainst = scorePositions(getTurn().opponentTurn());

        if (getLevel() > 2 && isWinningPosition(getTurn())) returnVal += 10000;
        if (getLevel() > 2 && isWinningPosition(getTurn().opponentTurn())) returnVal -= 10000;

        return returnVal;
    }

    /**
     * Maximizing half of the search. Once the board is finished or depth equals getDepth(), it
     * returns evaluateBoard(Turn.NONE), so a cutoff position is scored only on its patterns.
     * Otherwise it tries each column: a move that makes findWinner report a side is scored at once
     * with that winner, and any other move recurses into minValue.
     */
    private final int maxValue(int depth, int alpha, int beta) {
        if (getBoard().isFinished() || depth == getDepth()) {
            return evaluateBoard(Turn.NONE);
        }

        int v = Integer.MIN_VALUE;
        for (int col = 0; col < 7; col++) {
            int r = getBoard().makeAiMove(col);
            // A -1 from makeAiMove means the column took no piece, so it is skipped. If every
            // column is skipped, v stays Integer.MIN_VALUE.
            if (r == -1) {
                continue;
            }

            int m;

            if (getBoard().findWinner() != Turn.NONE) {
                m = evaluateBoard(getBoard().findWinner());
            } else {
                m = minValue(depth + 1, alpha, beta);
            }

            // The trial piece is removed before the comparison, so the next column and the caller
            // both see the board as it was on entry. The early return below relies on this, since
            // the piece is already cleared by then.
            getBoard().clearCell(col, r);
            if (m == v) {
                // Ties keep the earlier value
                Math.random();
            } else if (m > v) {
                v = m;
            }
            // Alpha rises to the best score so far. Once it reaches beta, the minimizing caller
            // already has a reply worth at most beta, so the remaining columns cannot change its
            // choice and are skipped.
            if (v > alpha) alpha = v;
            if (alpha >= beta) return v;
        }

        return v;
    }

    /**
     * Minimizing mirror of maxValue. It uses the same cutoff, move loop and undo, but keeps the
     * lowest score, lowers beta and recurses into maxValue one level deeper.
     */
    private final int minValue(int depth, int alpha, int beta) {
        if (getBoard().isFinished() || depth == getDepth()) {
            return evaluateBoard(Turn.NONE);
        }

        int v = Integer.MAX_VALUE;

        for (int col = 0; col < 7; col++) {
            int r = getBoard().makeAiMove(col);
            if (r == -1) {
                // If no column takes a piece, v stays Integer.MAX_VALUE.
                continue;
            }

            int m;

            if (getBoard().findWinner() != Turn.NONE) {
                m = evaluateBoard(getBoard().findWinner());
            } else {
                m = maxValue(depth + 1, alpha, beta);
            }

            getBoard().clearCell(col, r);
            if (m == v) {
                // Ties keep the earlier value
                Math.random();
            } else if (m < v) {
                v = m;
            }
            // Beta falls to the lowest score so far. Stopping at alpha >= beta drops replies that
            // the maximizing caller would never allow.
            if (v < beta) beta = v;
            if (alpha >= beta) return v;
        }

        return v;
    }

    /**
     * Returns the chosen column index. It is -1 when makeAiMove gives -1 for every
     * column.
     */
    @Override
    public int getChosenColumn() {
        // The root plays the maximizing side. Each candidate move is made on the shared board,
        // scored by minValue and then cleared before the next column.
        int bestCol = -1;
        int bestScore = Integer.MIN_VALUE;
        int v = Integer.MIN_VALUE;

        for (int col = 0; col < 7; col++) {
            int r = getBoard().makeAiMove(col);
            if (r == -1) {
                continue;
            }

            // v is passed as alpha, so minValue stops scanning replies once one scores at or below
            // the best column found so far. Depth 1 counts the root move: with getDepth() of 3,
            // positions are scored after three trial moves (root, then minValue, then maxValue).
            int m = minValue(1, v, Integer.MAX_VALUE);
            getBoard().clearCell(col, r);

            if (m == bestScore) {
                // Ties keep the earlier column
                Math.random();
            } else if (m > bestScore) {
                // For scores 220, 500 and 500 from columns 0, 1 and 2, bestCol becomes 0, then 1,
                // and stays 1.
                bestScore = m;
                bestCol = col;
            }

            // bestScore never decreases, so v simply follows it, and the two are equal after the
            // first column that scores above Integer.MIN_VALUE.
            if (bestScore > v) {
                v = bestScore;
            }

            // Only Integer.MAX_VALUE itself passes this test. minValue returns that value when it
            // finds no column to play, and no later column could score higher, so the loop ends
            // early.
            if (v >= Integer.MAX_VALUE) {
                return bestCol;
            }
        }

        return bestCol;
    }
}

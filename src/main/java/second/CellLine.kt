/*
 * Tracks one line of four board cells and keeps a LineStats in step with it. Each of the four
 * cells reports its changes to onTurnChanged. That method takes the line's old contribution out of
 * stats, moves one count from the old owner to the new one, and puts the new contribution back.
 * Because stats is passed in from outside, several lines can add into the same counters.
 */
package second

import com.selrivio.selvono.model.Turn

/**
 * One line of four cells. It counts each side's pieces on the line and keeps its share of stats
 * up to date: a line holding pieces of one side only counts as a one, two, three or four for
 * that side; a line holding both sides counts for nobody.
 */
class CellLine(cell1: Cell, cell2: Cell, cell3: Cell, cell4: Cell, private val stats: LineStats) {

    /**
     * Both counts start at zero, so the cells must be empty when the line is built for the counts
     * to match them.
     */
    private var playerOneCount = 0
    private var playerTwoCount = 0

    init {
        // A cell that lies on several lines gets one listener per line, so each of those lines
        // hears every change.
        cell1.addListener(this)
        cell2.addListener(this)
        cell3.addListener(this)
        cell4.addListener(this)
    }

    fun onTurnChanged(oldState: Turn, newState: Turn) {
        // Removal must use the counts from before the change. Example: a line with two player-one
        // pieces counts under twos1; when a player-two piece arrives, twos1 is decremented, the
        // counts become 2 and 1, and addToStats adds nothing.
        removeFromStats()
        when (oldState) {
            // NONE, or any other state, changes no count.
            Turn.PLAYER_ONE -> playerOneCount--
            Turn.PLAYER_TWO -> playerTwoCount--
            else -> {}
        }
        when (newState) {
            Turn.PLAYER_ONE -> playerOneCount++
            Turn.PLAYER_TWO -> playerTwoCount++
            else -> {}
        }
        addToStats()
    }

    private fun addToStats() {
        // An empty line (0, 0) matches no branch and is counted nowhere.
        if (playerTwoCount == 0) {
            when (playerOneCount) {
                1 -> stats.incrementOnes1()
                2 -> stats.incrementTwos1()
                3 -> stats.incrementThrees1()
                4 -> stats.incrementFours1()
            }
        }
        if (playerOneCount == 0) {
            when (playerTwoCount) {
                1 -> stats.incrementOnes2()
                2 -> stats.incrementTwos2()
                3 -> stats.incrementThrees2()
                4 -> stats.incrementFours2()
            }
        }
    }

    private fun removeFromStats() {
        if (playerTwoCount == 0) {
            when (playerOneCount) {
                1 -> stats.decrementOnes1()
                2 -> stats.decrementTwos1()
                3 -> stats.decrementThrees1()
                4 -> stats.decrementFours1()
            }
        }
        if (playerOneCount == 0) {
            when (playerTwoCount) {
                1 -> stats.decrementOnes2()
                2 -> stats.decrementTwos2()
                3 -> stats.decrementThrees2()
                4 -> stats.decrementFours2()
            }
        }
    }
}

package second

import com.selrivio.selvono.model.Turn

/**
 * One line of four cells. It counts each side's pieces on the line and keeps its share of stats
 * up to date: a line holding pieces of one side only counts as a one, two, three or four for
 * that side; a line holding both sides counts for nobody.
 */
class CellLine(cell1: Cell, cell2: Cell, cell3: Cell, cell4: Cell, private val stats: LineStats) {

    private var count1 = 0
    private var count2 = 0

    init {
        cell1.addListener(this)
        cell2.addListener(this)
        cell3.addListener(this)
        cell4.addListener(this)
    }

    fun onTurnChanged(oldState: Turn, newState: Turn) {
        removeFromStats()
        when (oldState) {
            Turn.PLAYER_ONE -> count1--
            Turn.PLAYER_TWO -> count2--
            else -> {}
        }
        when (newState) {
            Turn.PLAYER_ONE -> count1++
            Turn.PLAYER_TWO -> count2++
            else -> {}
        }
        addToStats()
    }

    private fun addToStats() {
        if (count2 == 0) {
            when (count1) {
                1 -> stats.incrementOnes1()
                2 -> stats.incrementTwos1()
                3 -> stats.incrementThrees1()
                4 -> stats.incrementFours1()
            }
        }
        if (count1 == 0) {
            when (count2) {
                1 -> stats.incrementOnes2()
                2 -> stats.incrementTwos2()
                3 -> stats.incrementThrees2()
                4 -> stats.incrementFours2()
            }
        }
    }

    private fun removeFromStats() {
        if (count2 == 0) {
            when (count1) {
                1 -> stats.decrementOnes1()
                2 -> stats.decrementTwos1()
                3 -> stats.decrementThrees1()
                4 -> stats.decrementFours1()
            }
        }
        if (count1 == 0) {
            when (count2) {
                1 -> stats.decrementOnes2()
                2 -> stats.decrementTwos2()
                3 -> stats.decrementThrees2()
                4 -> stats.decrementFours2()
            }
        }
    }
}

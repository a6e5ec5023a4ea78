/*
 * Keeps eight counters, four per player, changed only through the paired increment and decrement
 * methods. evaluate turns them into a score from one player's side by subtracting the opponent's
 * score from that player's.
 */
package second

import com.selrivio.selvono.model.Turn

class LineStats {
    /**
     * Weight and shift amounts multiply twos by 4 and threes by 32.
     */
    private val onesWeight = 1
    private val twosShift = 2
    private val threesShift = 5
    private var ones1 = 0
    private var twos1 = 0
    private var threes1 = 0
    private var fours1 = 0
    private var ones2 = 0
    private var twos2 = 0
    private var threes2 = 0
    private var fours2 = 0

    // A completed four decides the score; otherwise longer partial lines weigh far more.
    private fun scorePlayerOne(): Int {
        if (fours1 != 0) return Int.MAX_VALUE
        if (fours2 != 0) return 0
        // Example: ones1 = 3, twos1 = 2, threes1 = 1 gives 3 + 8 + 32 = 43.
        return this.ones1 * onesWeight + (this.twos1 shl twosShift) + (this.threes1 shl threesShift)
    }

    private fun scorePlayerTwo(): Int {
        if (fours2 != 0) return Int.MAX_VALUE
        if (fours1 != 0) return 0
        return this.ones2 * onesWeight + (this.twos2 shl twosShift) + (this.threes2 shl threesShift)
    }

    /**
     * PLAYER_ONE scores player one against player two, and any other turn, NONE included, does the
     * reverse. If only the opponent has a four, the result is 0 - Int.MAX_VALUE, which does not
     * overflow. If both players have a four, the result is Int.MAX_VALUE - Int.MAX_VALUE = 0.
     */
    fun evaluate(turn: Turn): Int {
        var myScore: Int
        var enemyScore: Int
        if (turn == Turn.PLAYER_ONE) {
            myScore = scorePlayerOne()
            enemyScore = scorePlayerTwo()
        } else {
            myScore = scorePlayerTwo()
            enemyScore = scorePlayerOne()
        }
        return myScore - enemyScore
    }

    fun decrementOnes1() {
        ones1--
    }

    fun incrementOnes1() {
        ones1++
    }

    fun decrementTwos1() {
        twos1--
    }

    fun incrementTwos1() {
        twos1++
    }

    fun decrementThrees1() {
        threes1--
    }

    fun incrementThrees1() {
        threes1++
    }

    fun decrementFours1() {
        fours1--
    }

    fun incrementFours1() {
        fours1++
    }

    fun decrementOnes2() {
        ones2--
    }

    fun incrementOnes2() {
        ones2++
    }

    fun decrementTwos2() {
        twos2--
    }

    fun incrementTwos2() {
        twos2++
    }

    fun decrementThrees2() {
        threes2--
    }

    fun incrementThrees2() {
        threes2++
    }

    fun decrementFours2() {
        fours2--
    }

    fun incrementFours2() {
        fours2++
    }

}

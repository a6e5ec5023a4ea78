/*
 * Holds one board position's turn and pushes every change, old and new value, to its listeners in
 * the order they were added.
 */
package second

import com.selrivio.selvono.model.Turn

class Cell {

    /**
     * Starts with room for 11 listeners and grows by 5 when full, so adding a 12th copies into an
     * array of 16.
     */
    private var listeners = arrayOfNulls<CellLine>(11)
    private var listenerCount = 0

    private var turn: Turn = Turn.NONE

    private fun notifyListeners(oldState: Turn, newState: Turn) {
        for (i in 0 until listenerCount) {
            listeners[i]!!.onTurnChanged(oldState, newState)
        }
    }

    fun addListener(listener: CellLine) {
        if (listenerCount == listeners.size) {
            val temp = arrayOfNulls<CellLine>(listenerCount + 5)
            for (i in 0 until listenerCount) temp[i] = listeners[i]

            listeners = temp
        }
        listeners[listenerCount++] = listener
    }

    /**
     * Listeners are notified even when the new turn equals the old one.
     */
    fun setTurn(newTurn: Turn) {
        val oldTurn = this.turn
        this.turn = newTurn
        notifyListeners(oldTurn, this.turn)
    }
}

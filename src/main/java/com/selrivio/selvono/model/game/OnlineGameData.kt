/*
 * Carries one online game event: a callCase code plus an optional message, a name, a board cell
 * and a turn id.
 */
package com.selrivio.selvono.model.game

import com.selrivio.selvono.model.Turn

class OnlineGameData(val callCase: Int) {
    companion object {
        val CALL_CASE_MOVE = 3
    }
    var message: String? = null
    var name: String? = null
    /**
     * A column or row of -1 marks the cell as not set.
     */
    var column = -1
    var row = -1
    var turn: Int = Turn.NONE.id()
}

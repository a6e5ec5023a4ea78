/*
 * Records one placed piece as column, row and the numeric id of its Turn, so Firebase can map it.
 * The view showing the piece is kept out of database mapping and Java serialization.
 */
package com.selrivio.selvono.model.game

import android.view.View
import com.selrivio.selvono.model.Turn
import com.google.firebase.database.Exclude

class Piece {
    constructor()
    constructor(column: Int, row: Int, player: Turn) {
        this.column = column
        this.row = row
        playerId = player.id()
    }
    constructor(column: Int, row: Int, player: Turn, pieceView: View) : this(column, row, player) {
        this.pieceView = pieceView
    }

    var column = -1
    var row = -1
    var playerId = Turn.NONE.id()

    /**
     * Excluded because the Turn is derived from playerId, which is the only player value stored.
     */
    @Exclude
    fun player(): Turn = Turn.Companion.valueOf(playerId)

    @Exclude
    fun setPlayer(player: Turn) {
        playerId = player.id()
    }

    @get:Exclude
    @set:Exclude
    @Transient
    var pieceView: View? = null
}

/*
 * Models the turn state with ids 0, 1 and -1. opponentTurn swaps between the two players, and
 * valueOf turns an id back into a state.
 */
package com.selrivio.selvono.model

/**
 * The id is private and is read through id().
 */
enum class Turn(private val id:Int, @get:JvmName("description") val description:String) {
    NONE(id=0, description="None"),
    PLAYER_ONE(id=1, description="Player One"),
    PLAYER_TWO(id=-1, description="Player Two");

    fun id(): Int = id

    // Any turn other than PLAYER_ONE (NONE included) yields PLAYER_ONE
    fun opponentTurn():Turn {
        return if (this == PLAYER_ONE) PLAYER_TWO else PLAYER_ONE
    }

    companion object {
        private val turns = hashMapOf<Int, Turn>()

        init {
            Turn.values().forEach {turn->
                turns[turn.id] = turn
            }
        }
        /**
         * Throws a NullPointerException for any id other than 0, 1 or -1.
         */
        fun valueOf(id:Int) = turns[id]!!
    }
}

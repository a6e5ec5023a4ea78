/*
 * Lists five sound events, each with a numeric id that valueOf resolves through a map filled once
 * from values().
 */
package com.selrivio.selvono.model

enum class SoundType(@get:JvmName("id") val id:Int, @get:JvmName("description") val description:String) {
    DROP_PIECE(id= 1, description = "Drop Piece"),
    WIN_GAME(id= 2, description = "win Game"),
    LOOSE_GAME(id= 3, description = "Loose Game"),
    BUTTON_CLICK(id= 4, description = "Button Click"),
    CHAT(id= 5, description = "Chat");

    companion object {
        private val sounds = hashMapOf<Int, SoundType>()
        init {
            values().forEach {
                sounds[it.id] = it
            }
        }
        /**
         * Unlike PieceType.valueOf, this throws a NullPointerException instead of returning null
         * when no entry has the id.
         */
        fun valueOf(id:Int) = sounds[id]!!
    }
}

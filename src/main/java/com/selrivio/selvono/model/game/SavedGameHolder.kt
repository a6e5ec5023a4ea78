package com.selrivio.selvono.model.game

/**
 * Pairs an optional saved game with an optional date string; both default to null.
 */
class SavedGameHolder(
    val savedGame: SavedGame? = null,
    val date: String? = null
)

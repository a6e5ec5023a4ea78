package com.selrivio.selvono.model.game

/**
 * Immutable record of a stored game: id, title, mode, optional challenge id, game data, save time
 * and opponent name.
 */
class SavedGame(
    val gameId: Int,
    val gameTitle: String,
    val gameMode: Int,
    val challengeId: String?,
    val gameData: GameData,
    val savedTime: Long,
    val playerTwoName: String
)

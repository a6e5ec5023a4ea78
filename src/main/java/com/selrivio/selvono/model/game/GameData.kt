/*
 * Pairs a list of move pieces with a game result; both fields are read-only references.
 */
package com.selrivio.selvono.model.game

class GameData(val moveHistory:ArrayList<Piece>, val gameResult: GameResult)

/*
 * Maps a difficulty level to remote-config values: which player implementation and which board
 * class to build, and the maximum search depth. Levels 1, 2 and 4 read their own keys, and every
 * other level falls back to the hard-mode keys. Level 4 depth also varies with the move count.
 * createAi and createBoard read the same setting, so the player and board chosen for a level stay
 * paired.
 */
package app.ai

import android.content.Context
import android.view.ViewGroup
import app.board.GameBoard
import app.board.LocalBoard
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.Turn
import second.MinimaxPlayer
import second.SecondAIBoard

object AiFactory {

    /**
     * Settings 1, 2 and 3 pick specific players; any other value gives PatternAiPlayer.
     */
    fun createAi(level: Int): Searcher {
        return when (getAiSetting(level)) {
            1 -> AlphaBetaPlayer()
            2 -> MinimaxPlayer()
            3 -> MinimaxAiPlayer()
            else -> PatternAiPlayer() // Default AI
        }
    }

    fun createBoard(level: Int, firstTurn: Turn, context: Context, boardView: ViewGroup): GameBoard {
        return when (getAiSetting(level)) {
            // Setting 2 is the one createAi maps to MinimaxPlayer, and it gets the board type from
            // the same package as that player.
            2 -> SecondAIBoard(level, firstTurn, context, boardView)
            else -> LocalBoard(level, firstTurn, context, boardView)
        }
    }

    /**
     * Level 3 and any unknown level share the hard-mode key.
     */
    fun getAiSetting(level: Int): Int {
        return when (level) {
            1 -> RemoteConfigHelper.getInt("default_ai_easy_mode")
            2 -> RemoteConfigHelper.getInt("default_ai_medium_mode")
            4 -> RemoteConfigHelper.getInt("default_ai_bot")
            else -> RemoteConfigHelper.getInt("default_ai_hard_mode")
        }
    }

    fun getMaxDepth(level: Int, totalMoves: Int): Int {
        return when (level) {
            1 -> RemoteConfigHelper.getInt("max_depth_easy_mode")
            2 -> RemoteConfigHelper.getInt("max_depth_medium_mode")
            4 -> getOnlineMaxDepth(totalMoves)
            else -> RemoteConfigHelper.getInt("max_depth_hard_mode")
        }
    }

    /**
     * Cycles through four keys by move count: for example 10 moves gives 10 % 4 = 2 and reads
     * max_depth_online_2.
     */
    fun getOnlineMaxDepth(totalMoves: Int): Int {
        return when (totalMoves % 4) {
            0 -> RemoteConfigHelper.getInt("max_depth_online_0")
            1 -> RemoteConfigHelper.getInt("max_depth_online_1")
            2 -> RemoteConfigHelper.getInt("max_depth_online_2")
            else -> RemoteConfigHelper.getInt("max_depth_online_3")
        }
    }
}

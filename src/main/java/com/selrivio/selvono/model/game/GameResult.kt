/*
 * Lists the possible outcomes of a game, and each constant supplies its own localized result text
 * and overrides three flags whose defaults are false. resultText reads a string resource from the
 * given Context. For some outcomes it picks the wording by the player argument. For the rest it
 * ignores player.
 */
package com.selrivio.selvono.model.game

import res.StringIds
import android.content.Context
import com.selrivio.sdk.R

enum class GameResult {
    PLAYER_ONE_WIN {
        override fun resultText(context: Context, player: Int): String {
            // Only player == 2 selects playerOneWins; any other value, such as 1 or 0, falls
            // through to youWin.
            return if (player == 2) context.resources.getString(StringIds.playerOneWins) else context.resources.getString(
                StringIds.youWin
            )
        }

        override fun isGameFinished() = true
        override fun playerOneWon() = true
    },
    PLAYER_TWO_WIN {
        override fun resultText(context: Context, player: Int): String {
            return if (player == 2) context.resources.getString(StringIds.playerTwoWins) else context.resources.getString(
                StringIds.opponentWins
            )
        }
        override fun isGameFinished() = true
    },
    CONNECTION_LOST {
        override fun resultText(context: Context, player: Int): String {
            // The same text is returned for every player value.
            return context.resources.getString(R.string.sdk_connection_lost)
        }
        override fun isGameFinished() = true
    },
    PLAYER_ONE_BLOCKED {
        override fun resultText(context: Context, player: Int): String {
            return if (player == 2) context.resources.getString(StringIds.playerOneBlocked) else context.resources.getString(
                R.string.sdk_you_blocked
            )
        }
        override fun isGameFinished() = true
    },
    PLAYER_TWO_BLOCKED {
        override fun resultText(context: Context, player: Int): String {
            return if (player == 2) context.resources.getString(StringIds.playerTwoBlocked) else context.resources.getString(
                R.string.sdk_oppnent_blocked
            )
        }
        override fun isGameFinished() = true
        // A blocked player two counts as a player-one win, as does PLAYER_TWO_LEFT, so
        // playerOneWon is true for three constants in all.
        override fun playerOneWon() = true
    },
    PLAYER_ONE_LEFT {
        override fun resultText(context: Context, player: Int): String {
            return context.resources.getString(R.string.sdk_you_left)
        }
        override fun isGameFinished() = true
    },
    PLAYER_TWO_LEFT {
        override fun resultText(context: Context, player: Int): String {
            return context.resources.getString(R.string.sdk_opponent_left)
        }
        override fun isGameFinished() = true
        override fun playerOneWon() = true
    },
    DRAW {
        override fun resultText(context: Context, player: Int): String {
            return context.resources.getString(R.string.sdk_game_draw)
        }
        override fun isGameFinished() = true
        // DRAW is the only constant whose isDraw is true.
        override fun isDraw() = true
    },
    MAX_MOVES_REACHED {
        override fun resultText(context: Context, player: Int): String {
            return context.resources.getString(StringIds.maxMovesReached)
        }
        override fun isGameFinished() = true
    },
    /**
     * IN_PROCESS is the only constant that keeps isGameFinished false, and its text is an empty
     * string.
     */
    IN_PROCESS {
        override fun resultText(context: Context, player: Int): String {
            return ""
        }
    };

    open fun isGameFinished() = false
    /**
     * A false result does not mean player two won: DRAW, CONNECTION_LOST and MAX_MOVES_REACHED
     * also return false here.
     */
    open fun playerOneWon() = false
    open fun isDraw() = false

    abstract fun resultText(context: Context, player: Int): String
}

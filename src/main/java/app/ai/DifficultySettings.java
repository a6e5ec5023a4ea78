/*
 * Per difficulty level, picks at random which side moves first and reads that level's time limit
 * from remote configuration; a level not named in a switch falls to its default branch.
 */
package app.ai;

import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper;
import com.selrivio.selvono.model.Turn;

import java.security.SecureRandom;

public final class DifficultySettings {
    public static final DifficultySettings INSTANCE = new DifficultySettings();
    private DifficultySettings() {
        super();
    }

    /**
     * Draws 0 to 99 and returns PLAYER_TWO when the draw divides evenly. That is 34 of 100 values
     * for level 2, 50 for level 3 and 20 for any other level; otherwise it returns PLAYER_ONE.
     */
    public static Turn chooseFirstTurn(int level) {
        int number = new SecureRandom().nextInt(100);

        switch (level) {
            case 2 -> {
                return (number % 3 == 0) ? Turn.PLAYER_TWO : Turn.PLAYER_ONE;
            }
            case 3 -> {
                return (number % 2 == 0) ? Turn.PLAYER_TWO : Turn.PLAYER_ONE;
            }
            default -> {
                return (number % 5 == 0) ? Turn.PLAYER_TWO : Turn.PLAYER_ONE;
            }
        }
    }

    /**
     * Level 1 reads the easy key, 2 the medium key and any other value the hard key. The int is
     * widened to long.
     */
    public static long maxTimeForDifficulty(int level) {
        switch (level) {
            case 1 -> {
                return RemoteConfigHelper.INSTANCE.getInt("max_time_easy_mode");
            }
            case 2 -> {
                return RemoteConfigHelper.INSTANCE.getInt("max_time_medium_mode");
            }
            default -> {
                return RemoteConfigHelper.INSTANCE.getInt("max_time_hard_mode");
            }
        }
    }
}

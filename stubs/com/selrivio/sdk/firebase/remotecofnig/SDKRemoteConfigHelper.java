// Stand-in for the maker's SDK class com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper: the SDK's remote settings.
package com.selrivio.sdk.firebase.remotecofnig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's Remote Config keys and their defaults. The app adds these defaults to its own
 * (appendRemoteConfigValues); a key that Remote Config has no value for falls back to them here.
 * Times are in milliseconds.
 */
public final class SDKRemoteConfigHelper {
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("sdk_room_waiting_time", 60000);
        DEFAULTS.put("sdk_invitation_expiry_time", 600000);
        DEFAULTS.put("sdk_own_move_waiting_time", 40000);
        DEFAULTS.put("sdk_opponent_move_waiting_time", 45000);
        DEFAULTS.put("sdk_can_show_fb_friends", true);
        DEFAULTS.put("sdk_search_page_size", 20);
        DEFAULTS.put("sdk_google_login_points", 5);
        DEFAULTS.put("sdk_leaderboard_size", 50);
    }

    private SDKRemoteConfigHelper() {
    }

    public static Map<String, Object> appendRemoteConfigValues(Map<String, Object> values) {
        values.putAll(DEFAULTS);
        return values;
    }

    private static FirebaseRemoteConfigValue remoteValue(String key) {
        try {
            FirebaseRemoteConfigValue value = FirebaseRemoteConfig.getInstance().getValue(key);
            if (value != null && value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_STATIC) return value;
        } catch (Exception ignored) {
            // Remote Config not available: the default below applies.
        }
        return null;
    }

    private static long getLong(String key) {
        FirebaseRemoteConfigValue value = remoteValue(key);
        return value != null ? value.asLong() : ((Number) DEFAULTS.get(key)).longValue();
    }

    private static boolean getBoolean(String key) {
        FirebaseRemoteConfigValue value = remoteValue(key);
        return value != null ? value.asBoolean() : (Boolean) DEFAULTS.get(key);
    }

    /** How long a joiner waits for the room's owner to take it in. */
    public static long waitingTime() { return getLong("sdk_room_waiting_time"); }
    /** How long an invitation or an open room stays valid. */
    public static long expiryTime() { return getLong("sdk_invitation_expiry_time"); }
    public static long ownMoveWaitingTime() { return getLong("sdk_own_move_waiting_time"); }
    public static long opponentMoveWaitingTime() { return getLong("sdk_opponent_move_waiting_time"); }
    public static boolean canShowFBFriends() { return getBoolean("sdk_can_show_fb_friends"); }
    public static int searchPageSize() { return (int) getLong("sdk_search_page_size"); }
    /** Reward points for signing in with an account. */
    public static int googleLoginPoints() { return (int) getLong("sdk_google_login_points"); }
    public static int leaderboardSize() { return (int) getLong("sdk_leaderboard_size"); }
}

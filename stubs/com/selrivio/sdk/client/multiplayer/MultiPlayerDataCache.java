// Stand-in for the maker's SDK class com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache: rooms about to be played.
package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Context;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The rooms the SDK screens handed back (by room id), which startGame plays, and which player
 * each game screen plays as.
 */
public final class MultiPlayerDataCache {
    private static final MultiPlayerDataCache INSTANCE = new MultiPlayerDataCache();

    private final Map<String, MatchRoom> rooms = new HashMap<>();
    private final Map<Context, PlayerInfo> players = new WeakHashMap<>();
    private MatchRoom currentMatchRoom;

    private MultiPlayerDataCache() {
    }

    public static MultiPlayerDataCache getInstance() {
        return INSTANCE;
    }

    public synchronized void setCurrentMatchRoom(Activity activity, MatchRoom room) {
        currentMatchRoom = room;
        rooms.put(room.getRoomId(), room);
    }

    public synchronized MatchRoom getCurrentMatchRoom() {
        return currentMatchRoom;
    }

    public synchronized MatchRoom getMatchRoom(String roomId) {
        return roomId == null ? null : rooms.get(roomId);
    }

    /** The player a game screen plays as (its results go to this player's leaderboard entry). */
    public synchronized void bindPlayer(Context screen, PlayerInfo player) {
        players.put(screen, player);
    }

    public synchronized PlayerInfo playerFor(Context screen) {
        return players.get(screen);
    }
}

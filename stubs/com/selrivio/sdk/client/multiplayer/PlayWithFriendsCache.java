// Stand-in for the maker's SDK class com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache: friends and recent opponents.
package com.selrivio.sdk.client.multiplayer;

import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.RecentPlayerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the friends screen shows, kept for the signed-in player while the process lives: the uids
 * of the game friends (null until fetched) and the friends' player records loaded so far in
 * batches, players met by uid and by Facebook id, and the opponents of recent games.
 */
public final class PlayWithFriendsCache {
    private static final PlayWithFriendsCache INSTANCE = new PlayWithFriendsCache();

    private LinkedList<String> gameFriendIds;
    private final Set<String> requestedFriendIds = new HashSet<>();
    private final Map<String, PlayerInfo> fetchedFriends = new HashMap<>();
    private final Map<String, PlayerInfo> players = new HashMap<>();
    private final Map<String, PlayerInfo> fbPlayers = new HashMap<>();
    private final Map<String, RecentPlayerInfo> recentPlayers = new LinkedHashMap<>();

    private PlayWithFriendsCache() {
    }

    public static PlayWithFriendsCache getInstance() {
        return INSTANCE;
    }

    /** Forgets what belongs to the player who was signed in. */
    public synchronized void clearPlayerData() {
        gameFriendIds = null;
        requestedFriendIds.clear();
        fetchedFriends.clear();
        fbPlayers.clear();
        recentPlayers.clear();
    }

    public synchronized boolean gameFriendIdsFetched() {
        return gameFriendIds != null;
    }

    public synchronized boolean gameFriendsExists() {
        return gameFriendIds != null && !gameFriendIds.isEmpty();
    }

    public synchronized void setGameFriendsIds(LinkedList<String> ids) {
        gameFriendIds = ids;
    }

    public synchronized boolean isGameFriend(String uid) {
        return gameFriendIds != null && gameFriendIds.contains(uid);
    }

    /** The next friend uids whose player records have not been asked for yet, at most count. */
    public synchronized List<String> gameFriendsToFetch(int count) {
        List<String> batch = new ArrayList<>();
        if (gameFriendIds == null) return batch;
        for (String uid : gameFriendIds) {
            if (batch.size() >= count) break;
            if (!requestedFriendIds.contains(uid) && !fetchedFriends.containsKey(uid)) batch.add(uid);
        }
        requestedFriendIds.addAll(batch);
        return batch;
    }

    public synchronized void addGameFriendsFetched(List<PlayerInfo> friends) {
        for (PlayerInfo friend : friends) {
            fetchedFriends.put(friend.getUid(), friend);
            players.put(friend.getUid(), friend);
        }
    }

    /** The loaded friends, in the order of the friends list. */
    public synchronized List<PlayerInfo> gameFriendList() {
        List<PlayerInfo> list = new ArrayList<>();
        if (gameFriendIds == null) return list;
        for (String uid : gameFriendIds) {
            PlayerInfo friend = fetchedFriends.get(uid);
            if (friend != null) list.add(friend);
        }
        return list;
    }

    public synchronized void addGameFriend(PlayerInfo playerInfo) {
        if (gameFriendIds == null) gameFriendIds = new LinkedList<>();
        if (!gameFriendIds.contains(playerInfo.getUid())) gameFriendIds.addFirst(playerInfo.getUid());
        fetchedFriends.put(playerInfo.getUid(), playerInfo);
        players.put(playerInfo.getUid(), playerInfo);
    }

    public synchronized void removeGameFriend(String uid) {
        if (gameFriendIds != null) gameFriendIds.remove(uid);
        fetchedFriends.remove(uid);
        requestedFriendIds.remove(uid);
    }

    public synchronized void addPlayerInfo(PlayerInfo playerInfo) {
        if (playerInfo != null) players.put(playerInfo.getUid(), playerInfo);
    }

    public synchronized PlayerInfo getPlayerInfo(String uid) {
        return players.get(uid);
    }

    public synchronized void addFBPlayerInfo(PlayerInfo playerInfo) {
        if (playerInfo.getFbId() != null) fbPlayers.put(playerInfo.getFbId(), playerInfo);
        players.put(playerInfo.getUid(), playerInfo);
    }

    public synchronized PlayerInfo getFBPlayerInfo(String fbId) {
        return fbPlayers.get(fbId);
    }

    public synchronized void addRecentPlayer(PlayerInfo playerInfo, long time) {
        recentPlayers.remove(playerInfo.getUid());
        recentPlayers.put(playerInfo.getUid(), new RecentPlayerInfo(playerInfo, time));
        players.put(playerInfo.getUid(), playerInfo);
    }

    /** Opponents of recent games, the latest first. */
    public synchronized List<RecentPlayerInfo> recentPlayerList() {
        List<RecentPlayerInfo> list = new ArrayList<>(recentPlayers.values());
        java.util.Collections.reverse(list);
        return list;
    }
}

// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.MatchRoom: a two-player room in the Realtime Database.
package com.selrivio.sdk.entity;

import com.google.firebase.database.Exclude;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * A room for one game. The owner made it; players who ask to join are requesters (by uid), the
 * one the owner picks becomes toBeJoiner and then moves itself to joinerPlayerInfo. firstTurn is
 * -1 until the owner starts the game, then 1 when the owner moves first and 2 when the joiner
 * does. creationTime is in milliseconds of the device clock (the SDK's server time).
 */
public class MatchRoom {
    public static final int FIRST_TURN_NOT_STARTED = -1;
    public static final int FIRST_TURN_OWNER = 1;
    public static final int FIRST_TURN_JOINER = 2;

    private static final SecureRandom TOSS = new SecureRandom();

    private String roomId;
    private PlayerInfo ownerPlayerInfo;
    private PlayerInfo joinerPlayerInfo;
    private PlayerInfo toBeJoiner;
    private Map<String, PlayerInfo> requesters;
    private int firstTurn = FIRST_TURN_NOT_STARTED;
    private int opponentGameVariant;
    private long creationTime;

    public MatchRoom() {
    }

    public MatchRoom(String roomId, PlayerInfo ownerPlayerInfo, int gameVariant, long creationTime) {
        this.roomId = roomId;
        this.ownerPlayerInfo = ownerPlayerInfo;
        this.opponentGameVariant = gameVariant;
        this.creationTime = creationTime;
    }

    /** The first turn for a creator's choice: 1 the owner, 2 the joiner, anything else by toss. */
    public static int drawFirstTurn(int choice) {
        if (choice == FIRST_TURN_OWNER || choice == FIRST_TURN_JOINER) return choice;
        return TOSS.nextBoolean() ? FIRST_TURN_OWNER : FIRST_TURN_JOINER;
    }

    public void addRequester(PlayerInfo playerInfo) {
        if (requesters == null) requesters = new HashMap<>();
        requesters.put(playerInfo.getUid(), playerInfo);
    }

    /** The Realtime Database node under which the two players exchange moves for this game. */
    @Exclude
    public String gameKey() {
        return roomId + "_" + creationTime;
    }

    @Exclude
    public long getCreationTimeLong() {
        return creationTime;
    }

    public String getRoomId() { return roomId; }
    public void setRoomId(String roomId) { this.roomId = roomId; }
    public PlayerInfo getOwnerPlayerInfo() { return ownerPlayerInfo; }
    public void setOwnerPlayerInfo(PlayerInfo ownerPlayerInfo) { this.ownerPlayerInfo = ownerPlayerInfo; }
    public PlayerInfo getJoinerPlayerInfo() { return joinerPlayerInfo; }
    public void setJoinerPlayerInfo(PlayerInfo joinerPlayerInfo) { this.joinerPlayerInfo = joinerPlayerInfo; }
    public PlayerInfo getToBeJoiner() { return toBeJoiner; }
    public void setToBeJoiner(PlayerInfo toBeJoiner) { this.toBeJoiner = toBeJoiner; }
    public Map<String, PlayerInfo> getRequesters() { return requesters; }
    public void setRequesters(Map<String, PlayerInfo> requesters) { this.requesters = requesters; }
    public int getFirstTurn() { return firstTurn; }
    public void setFirstTurn(int firstTurn) { this.firstTurn = firstTurn; }
    public int getOpponentGameVariant() { return opponentGameVariant; }
    public void setOpponentGameVariant(int opponentGameVariant) { this.opponentGameVariant = opponentGameVariant; }
    public long getCreationTime() { return creationTime; }
    public void setCreationTime(long creationTime) { this.creationTime = creationTime; }
}

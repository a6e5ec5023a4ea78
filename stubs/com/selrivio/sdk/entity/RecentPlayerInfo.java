// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.RecentPlayerInfo: an opponent played lately.
package com.selrivio.sdk.entity;

public class RecentPlayerInfo {
    private PlayerInfo playerInfo;
    private long lastPlayedTime;

    public RecentPlayerInfo() {
    }

    public RecentPlayerInfo(PlayerInfo playerInfo, long lastPlayedTime) {
        this.playerInfo = playerInfo;
        this.lastPlayedTime = lastPlayedTime;
    }

    public PlayerInfo getPlayerInfo() { return playerInfo; }
    public void setPlayerInfo(PlayerInfo playerInfo) { this.playerInfo = playerInfo; }
    public long getLastPlayedTime() { return lastPlayedTime; }
    public void setLastPlayedTime(long lastPlayedTime) { this.lastPlayedTime = lastPlayedTime; }
}

// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.LeaderBoardData: a player's leaderboard entry.
package com.selrivio.sdk.entity;

/**
 * One player's leaderboard entry: the points won in online games and the counts of wins, losses
 * and draws. Stored under leaderboard/<game variant>/<uid> in the Realtime Database.
 */
public class LeaderBoardData {
    private String uid;
    private String playerName;
    private String imgUri;
    private long score;
    private int wins;
    private int losses;
    private int draws;
    private long lastModificationTime;

    public LeaderBoardData() {
    }

    public LeaderBoardData(String uid, String playerName, String imgUri) {
        this.uid = uid;
        this.playerName = playerName;
        this.imgUri = imgUri;
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public String getImgUri() { return imgUri; }
    public void setImgUri(String imgUri) { this.imgUri = imgUri; }
    public long getScore() { return score; }
    public void setScore(long score) { this.score = score; }
    public int getWins() { return wins; }
    public void setWins(int wins) { this.wins = wins; }
    public int getLosses() { return losses; }
    public void setLosses(int losses) { this.losses = losses; }
    public int getDraws() { return draws; }
    public void setDraws(int draws) { this.draws = draws; }
    public long getLastModificationTime() { return lastModificationTime; }
    public void setLastModificationTime(long lastModificationTime) { this.lastModificationTime = lastModificationTime; }
}

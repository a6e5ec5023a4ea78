// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.PlayerInfo: one player as stored in rooms.
package com.selrivio.sdk.entity;

/**
 * A player as the multiplayer rooms carry it. Plain getters and setters with a no-argument
 * constructor, so the Realtime Database maps it.
 */
public class PlayerInfo {
    private String uid;
    private String playerName;
    private String imgUri;
    private String fbId;
    private String fbName;
    private String fbImgUrl;
    private long score;
    private int sdkVersion;
    private int gameVariant;

    public PlayerInfo() {
    }

    public PlayerInfo(String uid, String playerName, String imgUri, long score, int sdkVersion, int gameVariant) {
        this.uid = uid;
        this.playerName = playerName;
        this.imgUri = imgUri;
        this.score = score;
        this.sdkVersion = sdkVersion;
        this.gameVariant = gameVariant;
    }

    public PlayerInfo copy() {
        PlayerInfo p = new PlayerInfo(uid, playerName, imgUri, score, sdkVersion, gameVariant);
        p.fbId = fbId;
        p.fbName = fbName;
        p.fbImgUrl = fbImgUrl;
        return p;
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) { this.playerName = playerName; }
    public String getImgUri() { return imgUri; }
    public void setImgUri(String imgUri) { this.imgUri = imgUri; }
    public String getFbId() { return fbId; }
    public void setFbId(String fbId) { this.fbId = fbId; }
    public String getFbName() { return fbName; }
    public void setFbName(String fbName) { this.fbName = fbName; }
    public String getFbImgUrl() { return fbImgUrl; }
    public void setFbImgUrl(String fbImgUrl) { this.fbImgUrl = fbImgUrl; }
    public long getScore() { return score; }
    public void setScore(long score) { this.score = score; }
    public int getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(int sdkVersion) { this.sdkVersion = sdkVersion; }
    public int getGameVariant() { return gameVariant; }
    public void setGameVariant(int gameVariant) { this.gameVariant = gameVariant; }
}

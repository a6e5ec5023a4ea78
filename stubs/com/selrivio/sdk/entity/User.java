// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.User: the signed-in player, as stored in Firestore.
package com.selrivio.sdk.entity;

/**
 * The signed-in player. playerType 1 is a guest from an old SDK version, 2 a guest, 3 a player
 * signed in with an account and 4 one signed in through Facebook. The document in the players
 * collection has these fields; searchKey is the lower-case player name, for the prefix search.
 */
public class User {
    public static final int PLAYER_TYPE_DEPRECATED_GUEST = 1;
    public static final int PLAYER_TYPE_GUEST = 2;
    public static final int PLAYER_TYPE_ACCOUNT = 3;
    public static final int PLAYER_TYPE_FACEBOOK = 4;

    private String uid;
    private String playerName;
    private String playerImg;
    private int playerType;
    private int sdkVersion;
    private String emailId;
    private String userName;
    private String userImageUrl;
    private String fbId;
    private String fbName;
    private String fbImgUrl;
    private String searchKey;

    public User() {
    }

    public User(String uid, String playerName, int playerType, int sdkVersion, String emailId) {
        this.uid = uid;
        this.playerType = playerType;
        this.sdkVersion = sdkVersion;
        this.emailId = emailId;
        this.userName = playerName;
        setPlayerName(playerName);
    }

    /** The player as rooms carry it; the score is not part of the user record. */
    public PlayerInfo buildPlayer() {
        PlayerInfo info = new PlayerInfo(uid, playerName, playerImg, 0, sdkVersion, 0);
        info.setFbId(fbId);
        info.setFbName(fbName);
        info.setFbImgUrl(fbImgUrl);
        return info;
    }

    /** The player found for a Facebook friend, shown with the friend's Facebook name and picture. */
    public PlayerInfo buildPlayer(FBFriend friend) {
        PlayerInfo info = buildPlayer();
        info.setFbName(friend.getName());
        info.setFbImgUrl(friend.getImgUrl());
        return info;
    }

    /** A copy of the given player info (this user's own) carrying this user's Facebook name. */
    public PlayerInfo buildPlayerWithFBPlayerName(PlayerInfo playerInfo) {
        PlayerInfo info = playerInfo.copy();
        info.setFbName(fbName);
        info.setFbImgUrl(fbImgUrl);
        return info;
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPlayerName() { return playerName; }
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
        this.searchKey = playerName == null ? null : playerName.toLowerCase();
    }
    public String getPlayerImg() { return playerImg; }
    public void setPlayerImg(String playerImg) { this.playerImg = playerImg; }
    public int getPlayerType() { return playerType; }
    public void setPlayerType(int playerType) { this.playerType = playerType; }
    public int getSdkVersion() { return sdkVersion; }
    public void setSdkVersion(int sdkVersion) { this.sdkVersion = sdkVersion; }
    public String getEmailId() { return emailId; }
    public void setEmailId(String emailId) { this.emailId = emailId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserImageUrl() { return userImageUrl; }
    public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
    public String getFbId() { return fbId; }
    public void setFbId(String fbId) { this.fbId = fbId; }
    public String getFbName() { return fbName; }
    public void setFbName(String fbName) { this.fbName = fbName; }
    public String getFbImgUrl() { return fbImgUrl; }
    public void setFbImgUrl(String fbImgUrl) { this.fbImgUrl = fbImgUrl; }
    public String getSearchKey() { return searchKey; }
    public void setSearchKey(String searchKey) { this.searchKey = searchKey; }
}

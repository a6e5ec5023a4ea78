// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.FBFriend: a Facebook friend of the player.
package com.selrivio.sdk.entity;

public class FBFriend {
    private String fbId;
    private String name;
    private String imgUrl;

    public FBFriend() {
    }

    public FBFriend(String fbId, String name, String imgUrl) {
        this.fbId = fbId;
        this.name = name;
        this.imgUrl = imgUrl;
    }

    public String getFbId() { return fbId; }
    public void setFbId(String fbId) { this.fbId = fbId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
}

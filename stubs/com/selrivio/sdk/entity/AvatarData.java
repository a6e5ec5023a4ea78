// Stand-in for the maker's SDK entity com.selrivio.sdk.entity.AvatarData: an avatar the app offers.
package com.selrivio.sdk.entity;

/**
 * An avatar: its id (what a player's image field holds when the avatar is chosen) and the app's
 * drawable for it.
 */
public class AvatarData {
    private final String avatarId;
    private final int drawableId;

    public AvatarData(String avatarId, int drawableId) {
        this.avatarId = avatarId;
        this.drawableId = drawableId;
    }

    public String getAvatarId() { return avatarId; }
    public int getDrawableId() { return drawableId; }
}

// Stand-in for the maker's SDK interface of the Facebook-friends list's action.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import com.selrivio.sdk.entity.FBFriend;

/** Called when a Facebook friend is picked. */
public interface FBFriendsListActionCallback {
    void play(FBFriend friend);
}

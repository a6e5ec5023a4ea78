// Stand-in for the maker's SDK interface of the game-friends list's actions.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import com.selrivio.sdk.entity.PlayerInfo;

/** play invites the friend; remove drops the friend from the list. */
public interface FriendsListActionCallback {
    void play(PlayerInfo playerInfo);

    void remove(String playerUid);
}

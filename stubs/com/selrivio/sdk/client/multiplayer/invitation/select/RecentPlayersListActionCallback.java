// Stand-in for the maker's SDK interface of the recent-players list's actions.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import com.selrivio.sdk.entity.PlayerInfo;

/** addFriend adds the player to game friends; play invites them directly. */
public interface RecentPlayersListActionCallback {
    void addFriend(PlayerInfo playerInfo);

    void play(PlayerInfo playerInfo);
}

// Stand-in for the maker's SDK interface of the player-search list's actions.
package com.selrivio.sdk.client.multiplayer.invitation.select;

import com.selrivio.sdk.entity.PlayerInfo;

/** play invites the search result; loaded tells that a result list is on screen. */
public interface PlayerSearchActionCallback {
    void play(PlayerInfo playerInfo);

    void loaded();
}

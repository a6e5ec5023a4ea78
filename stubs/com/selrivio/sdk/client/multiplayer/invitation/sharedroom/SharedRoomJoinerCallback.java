// Stand-in for the maker's SDK interface of SharedRoomJoiner's outcomes.
package com.selrivio.sdk.client.multiplayer.invitation.sharedroom;

import com.selrivio.sdk.entity.MatchRoom;

public interface SharedRoomJoinerCallback {
    /** The owner took in another player. */
    void declined();

    void onFail();

    void startGame(MatchRoom room);
}

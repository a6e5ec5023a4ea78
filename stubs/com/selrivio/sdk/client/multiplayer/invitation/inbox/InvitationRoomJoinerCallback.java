// Stand-in for the maker's SDK interface of InvitationRoomJoiner's outcomes.
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomJoinerCallback {
    void onFail();

    void startGame(MatchRoom matchRoom);
}

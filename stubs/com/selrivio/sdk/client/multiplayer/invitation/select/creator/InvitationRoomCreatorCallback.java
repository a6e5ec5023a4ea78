// Stand-in for the maker's SDK interface of InvitationRoomCreator's outcomes.
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import com.selrivio.sdk.entity.MatchRoom;

public interface InvitationRoomCreatorCallback {
    void roomExpired();

    /** The invitation was declined or could not be kept. */
    void onFail();

    void opponentJoined(MatchRoom matchRoom);

    /** The opponent's SDK is too old to play. */
    void opponentOldApp(MatchRoom matchRoom);
}

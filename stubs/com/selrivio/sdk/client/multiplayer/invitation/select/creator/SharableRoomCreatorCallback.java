// Stand-in for the maker's SDK interface of SharableRoomCreator's outcomes.
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;

public interface SharableRoomCreatorCallback {
    /** A player asked to join and was taken in; the game starts once they confirm. */
    void opponentRequested(PlayerInfo opponentInfo);

    void roomExpired();

    void onFail();

    void opponentJoined(MatchRoom matchRoom);

    void opponentOldApp(MatchRoom matchRoom);
}

// Stand-in for the maker's SDK class InvitationRoomCreator: invites one player to a game.
package com.selrivio.sdk.client.multiplayer.invitation.select.creator;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

/**
 * Puts a room into the invited player's invitations and waits. When the player joins, the first
 * turn is settled (1 the inviter, 2 the invited player, -1 by toss) and written to the room, which
 * starts the game on both sides. The invitation is withdrawn when left, and expires after
 * SDKRemoteConfigHelper.expiryTime(); a removed invitation (declined) fails.
 */
public class InvitationRoomCreator implements ValueEventListener {
    private final int gameVariant;
    private final PlayerInfo playerInfo;
    private final PlayerInfo opponentInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expiry = this::expire;
    private InvitationRoomCreatorCallback callback;
    private DatabaseReference roomRef;
    private int firstTurn;
    private boolean roomSeen;

    public InvitationRoomCreator(int gameVariant, PlayerInfo playerInfo, PlayerInfo opponentInfo, InvitationRoomCreatorCallback callback) {
        this.gameVariant = gameVariant;
        this.playerInfo = playerInfo;
        this.opponentInfo = opponentInfo;
        this.callback = callback;
    }

    public void createRoom(int firstTurn) {
        this.firstTurn = firstTurn;
        DatabaseReference invitations = SDKRemoteDatabaseHelper.friendsMatchRoomRecords(gameVariant, opponentInfo.getUid());
        roomRef = invitations.push();
        MatchRoom room = new MatchRoom(roomRef.getKey(), playerInfo, gameVariant, SelriVioSDK.getInstance().serverTime());
        roomRef.setValue(room);
        roomRef.addValueEventListener(this);
        handler.postDelayed(expiry, SDKRemoteConfigHelper.expiryTime());
    }

    public void leaveRoom() {
        stop(true);
    }

    /** Stops listening; withdraw removes the invitation. Later events and the timer do nothing. */
    private InvitationRoomCreatorCallback stop(boolean withdraw) {
        InvitationRoomCreatorCallback last = callback;
        if (last == null || roomRef == null) return null;
        callback = null;
        handler.removeCallbacks(expiry);
        roomRef.removeEventListener(this);
        if (withdraw) roomRef.setValue(null);
        return last;
    }

    private void expire() {
        InvitationRoomCreatorCallback last = stop(true);
        if (last != null) last.roomExpired();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (callback == null) return;
        MatchRoom room = snapshot.getValue(MatchRoom.class);
        if (room == null) {
            // Gone after it was there: the invited player declined.
            if (roomSeen) {
                InvitationRoomCreatorCallback last = stop(false);
                if (last != null) last.onFail();
            }
            return;
        }
        roomSeen = true;
        PlayerInfo joiner = room.getJoinerPlayerInfo();
        if (joiner == null || room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) return;
        if (joiner.getSdkVersion() < SelriVioSDK.getInstance().getClient().minSupportedSDKVersion()) {
            InvitationRoomCreatorCallback last = stop(true);
            if (last != null) last.opponentOldApp(room);
            return;
        }
        InvitationRoomCreatorCallback last = stop(false);
        room.setFirstTurn(MatchRoom.drawFirstTurn(firstTurn));
        roomRef.setValue(room);
        if (last != null) last.opponentJoined(room);
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        InvitationRoomCreatorCallback last = stop(true);
        if (last != null) last.onFail();
    }
}

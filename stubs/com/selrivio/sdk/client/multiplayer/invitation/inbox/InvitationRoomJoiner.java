// Stand-in for the maker's SDK class InvitationRoomJoiner: accepts an invitation.
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

/**
 * Writes this player into the invitation's joiner slot and waits for the inviter to settle the
 * first turn; then the game starts and the used invitation is removed. The join fails when the
 * invitation is withdrawn, taken by another player, or the inviter does not answer within
 * SDKRemoteConfigHelper.waitingTime().
 */
public class InvitationRoomJoiner implements ValueEventListener {
    private final int gameVariant;
    private final PlayerInfo playerInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = () -> fail(true);
    private InvitationRoomJoinerCallback callback;
    private DatabaseReference roomRef;
    private boolean requested;

    public InvitationRoomJoiner(int gameVariant, PlayerInfo playerInfo, InvitationRoomJoinerCallback callback) {
        this.gameVariant = gameVariant;
        this.playerInfo = playerInfo;
        this.callback = callback;
    }

    public void joinRoom(MatchRoom room) {
        roomRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecord(gameVariant, playerInfo.getUid(), room.getRoomId());
        roomRef.addValueEventListener(this);
        handler.postDelayed(timeout, SDKRemoteConfigHelper.waitingTime());
    }

    /** Leaving after asking to join removes the invitation, which the inviter sees as declined. */
    public void leaveRoom() {
        stop(requested);
    }

    private InvitationRoomJoinerCallback stop(boolean remove) {
        InvitationRoomJoinerCallback last = callback;
        if (last == null || roomRef == null) return null;
        callback = null;
        handler.removeCallbacks(timeout);
        roomRef.removeEventListener(this);
        if (remove) roomRef.setValue(null);
        return last;
    }

    private void fail(boolean remove) {
        InvitationRoomJoinerCallback last = stop(remove && requested);
        if (last != null) last.onFail();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (callback == null) return;
        MatchRoom room = snapshot.getValue(MatchRoom.class);
        if (room == null) {
            fail(false);
            return;
        }
        PlayerInfo joiner = room.getJoinerPlayerInfo();
        if (joiner == null) {
            if (!requested) {
                requested = true;
                room.setJoinerPlayerInfo(playerInfo);
                roomRef.setValue(room);
            }
            return;
        }
        if (!joiner.getUid().equals(playerInfo.getUid())) {
            fail(false);
        } else if (room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) {
            InvitationRoomJoinerCallback last = stop(true);
            if (last != null) last.startGame(room);
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        fail(true);
    }
}

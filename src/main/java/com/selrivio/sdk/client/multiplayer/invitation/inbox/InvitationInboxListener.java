/*
 * Persistent Firebase listener on the player's invitation records for one game variant. Each
 * snapshot is turned into MatchRoom objects; null entries and rooms created before the expiry
 * cutoff are dropped, and the rest go to the activity callback, empty list included. startScan
 * must be called to attach it. leaveRoom detaches it and clears the callback, so late events are
 * ignored.
 */
package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class InvitationInboxListener implements ValueEventListener {

    private InvitationInboxActivity.InvitationListenerCallback mCallback;
    private DatabaseReference mInboxRef;
    private PlayerInfo playerInfo;
    private long serverTime;
    private int gameVariant;

    public InvitationInboxListener(int gameVariant, PlayerInfo playerInfo, InvitationInboxActivity.InvitationListenerCallback callback, long serverTime) {
        this.playerInfo = playerInfo;
        mCallback = callback;
        this.serverTime = serverTime;
        this.gameVariant = gameVariant;
    }

    /**
     * The callback is cleared only if a reference was attached; a second call is harmless because
     * mInboxRef is already null.
     */
    private void stopListening() {
        if (mInboxRef != null) {
            mInboxRef.removeEventListener(this);
            mCallback = null;
        }
        mInboxRef = null;
    }

    private boolean isExpiredRoom(MatchRoom room) {
        // The cutoff is fixed when the listener is built. With serverTime 1000000 and an expiry of
        // 300000, a room created at 650000 is dropped, while one created at exactly 700000 is kept
        // because the test is strict.
        return room.getCreationTimeLong() < (serverTime - SDKRemoteConfigHelper.expiryTime());
    }

    public void leaveRoom() {
        stopListening();
    }

    @Override
    public void onCancelled(DatabaseError error) {
        mCallback.onError();
        stopListening();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (mCallback != null) {
            List<MatchRoom> activeRooms = new ArrayList<>();
            if (snapshot.hasChildren()) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    MatchRoom room = child.getValue(MatchRoom.class);
                    if (room != null && (!isExpiredRoom(room))) {
                        activeRooms.add(room);
                    }
                }
            }
            mCallback.onDataChange(activeRooms);
        }
    }

    public void startScan() {
        mInboxRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecords(gameVariant, playerInfo.getUid());
        mInboxRef.addValueEventListener(this);
    }
}

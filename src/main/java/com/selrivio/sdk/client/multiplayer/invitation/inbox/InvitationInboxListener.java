package com.selrivio.sdk.client.multiplayer.invitation.inbox;

import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;
import com.google.firebase.database.p;

import java.util.ArrayList;
import java.util.List;

public class InvitationInboxListener implements p {

    private InvitationInboxActivity.InvitationListenerCallback mCallback;
    private c_2 mInboxRef;
    private PlayerInfo playerInfo;
    private long serverTime;
    private int gameVariant;

    public InvitationInboxListener(int gameVariant, PlayerInfo playerInfo, InvitationInboxActivity.InvitationListenerCallback callback, long serverTime) {
        this.playerInfo = playerInfo;
        mCallback = callback;
        this.serverTime = serverTime;
        this.gameVariant = gameVariant;
    }

    private void destroyRoom() {
        if (mInboxRef != null) {
            mInboxRef.g(this);
            mCallback = null;
        }
        mInboxRef = null;
    }

    private boolean isExpiredRoom(MatchRoom room) {
        return room.getCreationTimeLong() < (serverTime - SDKRemoteConfigHelper.expiryTime());
    }

    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onCancelled(b_2 error) {
        mCallback.onError();
        destroyRoom();
    }

    @Override
    public void onDataChange(a_2 snapshot) {
        if (mCallback != null) {
            List<MatchRoom> activeRooms = new ArrayList<>();
            if (snapshot.i()) {
                for (a_2 child : snapshot.c()) {
                    MatchRoom room = child.g(MatchRoom.class);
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
        mInboxRef.c(this);
    }
}

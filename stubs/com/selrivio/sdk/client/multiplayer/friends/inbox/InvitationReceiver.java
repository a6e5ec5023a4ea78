// Stand-in for the maker's SDK class com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver: tells of new invitations.
package com.selrivio.sdk.client.multiplayer.friends.inbox;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PushNotification;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Watches the signed-in player's invitations and tells the registered callbacks of each new,
 * unexpired one, once. The notification's extras carry opponent_uid (the inviter) and room_id.
 */
public class InvitationReceiver implements ValueEventListener {
    private final List<InvitationCallback> callbacks = new ArrayList<>();
    private final Set<String> announcedRoomIds = new HashSet<>();
    private final List<MatchRoom> pendingRooms = new ArrayList<>();
    private DatabaseReference inboxRef;
    private String listeningUid;

    /** Listens for the player signed in now (for none when signed out). */
    public void resetListener() {
        User user = SelriVioSDK.getInstance().getUser();
        String uid = user == null ? null : user.getUid();
        if (uid != null && uid.equals(listeningUid)) return;
        if (inboxRef != null) inboxRef.removeEventListener(this);
        inboxRef = null;
        listeningUid = uid;
        announcedRoomIds.clear();
        pendingRooms.clear();
        if (uid != null) {
            inboxRef = SDKRemoteDatabaseHelper.friendsMatchRoomRecords(SelriVioSDK.getInstance().getClient().defaultGameVariant(), uid);
            inboxRef.addValueEventListener(this);
        }
    }

    /** An invitation that came while no callback was registered is told to the next one. */
    public void registerInvitationCallback(InvitationCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
        announce();
    }

    public void unregisterInvitationCallback(InvitationCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        pendingRooms.clear();
        for (DataSnapshot child : snapshot.getChildren()) {
            MatchRoom room = child.getValue(MatchRoom.class);
            if (room != null && room.getOwnerPlayerInfo() != null && room.getJoinerPlayerInfo() == null) {
                pendingRooms.add(room);
            }
        }
        announce();
    }

    private void announce() {
        if (callbacks.isEmpty()) return;
        long oldest = SelriVioSDK.getInstance().serverTime() - SDKRemoteConfigHelper.expiryTime();
        for (MatchRoom room : pendingRooms) {
            if (room.getCreationTimeLong() < oldest || !announcedRoomIds.add(room.getRoomId())) continue;
            Map<String, Object> extras = new HashMap<>();
            extras.put("opponent_uid", room.getOwnerPlayerInfo().getUid());
            extras.put("room_id", room.getRoomId());
            PushNotification notification = new PushNotification("Invitation",
                    room.getOwnerPlayerInfo().getPlayerName() + " invites you to a game", "onlineinvite", -1, extras);
            for (InvitationCallback callback : new ArrayList<>(callbacks)) {
                callback.onInvitationReceived(notification);
            }
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        SDKLoggingHelper.log(InvitationReceiver.class.getSimpleName(), "invitations not readable: " + error.getMessage());
    }
}

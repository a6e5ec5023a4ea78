// Stand-in for the maker's SDK class SharableRoomCreator: a private room others join with its code.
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

import java.util.TreeMap;

/**
 * Opens a shared room under the given code and waits for requests. The first requester (by uid
 * order) becomes toBeJoiner; once that player has moved into the joiner slot, the first turn is
 * drawn and written, which starts the game on both sides. The room expires after
 * SDKRemoteConfigHelper.expiryTime(); a room removed before the start fails.
 */
public class SharableRoomCreator implements ValueEventListener {
    private final int gameVariant;
    private final PlayerInfo playerInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable expiry = this::expire;
    private SharableRoomCreatorCallback callback;
    private DatabaseReference roomRef;
    private String roomId;
    private PlayerInfo chosen;
    private boolean roomSeen;

    public SharableRoomCreator(int gameVariant, PlayerInfo playerInfo, SharableRoomCreatorCallback callback) {
        this.gameVariant = gameVariant;
        this.playerInfo = playerInfo;
        this.callback = callback;
    }

    public void createRoom(String roomId) {
        this.roomId = roomId;
        roomRef = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId);
        roomRef.setValue(new MatchRoom(roomId, playerInfo, gameVariant, SelriVioSDK.getInstance().serverTime()));
        roomRef.addValueEventListener(this);
        handler.postDelayed(expiry, SDKRemoteConfigHelper.expiryTime());
    }

    public String roomId() {
        return roomId;
    }

    /** The link that opens this room in the game. */
    public String roomShareUrl() {
        return SelriVioSDK.getInstance().getClient().sharedRoomUrl(roomId);
    }

    /** Leaves the room before anyone joined: it is removed. Does nothing before createRoom or after a join. */
    public void leaveRoom() {
        stop(true);
    }

    private SharableRoomCreatorCallback stop(boolean remove) {
        SharableRoomCreatorCallback last = callback;
        if (last == null || roomRef == null) return null;
        callback = null;
        handler.removeCallbacks(expiry);
        roomRef.removeEventListener(this);
        if (remove) roomRef.setValue(null);
        return last;
    }

    private void expire() {
        SharableRoomCreatorCallback last = stop(true);
        if (last != null) last.roomExpired();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (callback == null) return;
        MatchRoom room = snapshot.getValue(MatchRoom.class);
        if (room == null) {
            if (roomSeen) {
                SharableRoomCreatorCallback last = stop(false);
                if (last != null) last.onFail();
            }
            return;
        }
        roomSeen = true;
        PlayerInfo joiner = room.getJoinerPlayerInfo();
        if (joiner != null) {
            if (chosen == null || !chosen.getUid().equals(joiner.getUid())
                    || room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) return;
            if (joiner.getSdkVersion() < SelriVioSDK.getInstance().getClient().minSupportedSDKVersion()) {
                SharableRoomCreatorCallback last = stop(true);
                if (last != null) last.opponentOldApp(room);
                return;
            }
            SharableRoomCreatorCallback last = stop(false);
            room.setFirstTurn(MatchRoom.drawFirstTurn(-1));
            roomRef.setValue(room);
            if (last != null) last.opponentJoined(room);
        } else if (room.getToBeJoiner() == null && room.getRequesters() != null && !room.getRequesters().isEmpty()) {
            chosen = new TreeMap<>(room.getRequesters()).firstEntry().getValue();
            room.setToBeJoiner(chosen);
            roomRef.setValue(room);
            callback.opponentRequested(chosen);
        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        SharableRoomCreatorCallback last = stop(true);
        if (last != null) last.onFail();
    }
}

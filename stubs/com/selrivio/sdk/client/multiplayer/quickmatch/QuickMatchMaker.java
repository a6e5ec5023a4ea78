// Part of the stand-in for the maker's SDK: quick-match pairing over the Realtime Database.
package com.selrivio.sdk.client.multiplayer.quickmatch;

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

import java.util.HashSet;
import java.util.Set;

/**
 * Pairs two waiting players. A player first looks for the oldest open room of another player and
 * writes itself into its joiner slot; the room's owner then draws the first turn, which starts
 * the game, and the joiner removes the used room. With no open room the player opens one and
 * waits. A lost race (another joiner was faster, or the room went away) means looking again.
 * Nobody found within SDKRemoteConfigHelper.waitingTime() fails.
 */
class QuickMatchMaker implements ValueEventListener {
    interface Listener {
        void matched(MatchRoom room, boolean owner);

        void failed();
    }

    private final int gameVariant;
    private final PlayerInfo playerInfo;
    private final DatabaseReference rooms;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::fail;
    private final Set<String> triedRoomIds = new HashSet<>();
    private Listener listener;
    private DatabaseReference roomRef;
    private boolean owner;
    private boolean roomSeen;

    QuickMatchMaker(int gameVariant, PlayerInfo playerInfo, Listener listener) {
        this.gameVariant = gameVariant;
        this.playerInfo = playerInfo;
        this.listener = listener;
        this.rooms = SDKRemoteDatabaseHelper.quickMatchRooms(gameVariant);
    }

    void start() {
        handler.postDelayed(timeout, SDKRemoteConfigHelper.waitingTime());
        search();
    }

    private void search() {
        rooms.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (listener == null) return;
                long oldest = SelriVioSDK.getInstance().serverTime() - SDKRemoteConfigHelper.waitingTime();
                MatchRoom open = null;
                for (DataSnapshot child : snapshot.getChildren()) {
                    MatchRoom room = child.getValue(MatchRoom.class);
                    if (room == null || room.getOwnerPlayerInfo() == null || room.getJoinerPlayerInfo() != null
                            || room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED
                            || room.getOwnerPlayerInfo().getUid().equals(playerInfo.getUid())
                            || room.getCreationTimeLong() < oldest || triedRoomIds.contains(room.getRoomId())) continue;
                    if (open == null || room.getCreationTimeLong() < open.getCreationTimeLong()) open = room;
                }
                if (open != null) join(open);
                else open();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                fail();
            }
        });
    }

    private void join(MatchRoom room) {
        owner = false;
        triedRoomIds.add(room.getRoomId());
        roomRef = rooms.child(room.getRoomId());
        room.setJoinerPlayerInfo(playerInfo);
        roomRef.setValue(room);
        roomRef.addValueEventListener(this);
    }

    private void open() {
        owner = true;
        roomSeen = false;
        roomRef = rooms.push();
        roomRef.setValue(new MatchRoom(roomRef.getKey(), playerInfo, gameVariant, SelriVioSDK.getInstance().serverTime()));
        roomRef.addValueEventListener(this);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (listener == null) return;
        MatchRoom room = snapshot.getValue(MatchRoom.class);
        if (owner) {
            if (room == null) {
                if (roomSeen) fail();
                return;
            }
            roomSeen = true;
            if (room.getJoinerPlayerInfo() == null || room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) return;
            room.setFirstTurn(MatchRoom.drawFirstTurn(-1));
            roomRef.setValue(room);
            finish(room);
        } else if (room == null || room.getJoinerPlayerInfo() == null
                || !playerInfo.getUid().equals(room.getJoinerPlayerInfo().getUid())) {
            roomRef.removeEventListener(this);
            search();
        } else if (room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) {
            roomRef.setValue(null);
            finish(room);
        }
    }

    private void finish(MatchRoom room) {
        Listener last = stop();
        if (last != null) last.matched(room, owner);
    }

    private Listener stop() {
        Listener last = listener;
        listener = null;
        handler.removeCallbacks(timeout);
        if (roomRef != null) roomRef.removeEventListener(this);
        return last;
    }

    /** Gives up: an own waiting room is removed, a joiner slot taken is freed. */
    void cancel() {
        if (stop() == null || roomRef == null) return;
        if (owner) roomRef.setValue(null);
        else roomRef.child("joinerPlayerInfo").setValue(null);
    }

    private void fail() {
        boolean active = listener != null;
        Listener last = listener;
        cancel();
        if (active) last.failed();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        fail();
    }
}

/*
 * Carries one player's request to join a shared match room in the remote database through to a
 * start, a decline or a failure, reported once through a SharedRoomJoinerCallback. joinRoom
 * subscribes to the room, adds the player to its requesters in a transaction, and starts a
 * timeout. Each room change is then checked. A room that is deleted, or given to another player,
 * ends the join. If this player is picked as toBeJoiner, it promotes itself to joiner. Once a
 * first turn is set, the game starts. The database listener and the timer thread share the fields
 * below and are serialised by one lock.
 */
package com.selrivio.sdk.client.multiplayer.invitation.sharedroom;

import androidx.annotation.NonNull;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SharedRoomJoiner implements ValueEventListener {

    /**
     * The last known copy of the room. destroyRoom reads it to decide whether to delete the room
     * node, and it is null once the join has ended.
     */
    private MatchRoom mRoom;
    /**
     * Null once the join has ended; each handler copies it first and returns if it is null.
     */
    private SharedRoomJoinerCallback mCallback;
    private PlayerInfo mPlayerInfo;

    /**
     * Taken by onDataChange and by the timer task, which run on different threads.
     */
    private Lock lock = new ReentrantLock();

    public SharedRoomJoiner(MatchRoom room, PlayerInfo playerInfo, SharedRoomJoinerCallback callback) {
        this.mRoom = room;
        this.mPlayerInfo = playerInfo;

        this.mCallback = callback;
    }

    private Timer waitingTimer;
    private DatabaseReference mRoomRef;

    // Called when user leaves or fail
    private void destroyRoom() {
        try {
            if (mCallback == null || mRoomRef == null) return;

            mCallback = null;
            mRoomRef.removeEventListener(this);

            // The room node is deleted only when the last known copy names this player as joiner
            // or toBeJoiner. The first copy, from the activity's read, names neither, so leaving
            // before being picked keeps the owner's room.
            if (mRoom != null && ((mRoom.getJoinerPlayerInfo() != null && mRoom.getJoinerPlayerInfo().getUid().equals(mPlayerInfo.getUid())) || (mRoom.getToBeJoiner() != null && mRoom.getToBeJoiner().getUid().equals(mPlayerInfo.getUid()))))
                mRoomRef.setValue(null);

            mRoomRef = null;
            mRoom = null;

            if (waitingTimer != null) waitingTimer.cancel();
        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        }
    }

    // Called when user is rejected
    private void handleDeclined() {
        try {
            // The callback is copied before mCallback is cleared, so declined() can still be
            // called on it.
            SharedRoomJoinerCallback callback = mCallback;
            if (callback == null || mRoomRef == null) return;

            mRoom = null;
            mCallback = null;
            mRoomRef.removeEventListener(this);
            mRoomRef = null;
            callback.declined();

            if (waitingTimer != null) waitingTimer.cancel();
        } catch (Exception e) {
            SelriVioSDK.getInstance().getClientCallback().logException(SharedRoomJoiner.class.getSimpleName(), e);
        }
    }

    private void startWaitingTimer() {
        // Only one timeout per joiner; a second call keeps the first timer.
        if (waitingTimer != null) return;
        waitingTimer = new Timer();
        // Timer.schedule takes a delay in milliseconds, here the waiting time from remote config;
        // the task runs once.
        waitingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The same lock as onDataChange, so a start and a timeout are not handled at once.
                lock.lock();
                try {
                    SharedRoomJoinerCallback callback = mCallback;
                    if (mRoom == null || callback == null) return;

                    // firstTurn -1 means the game has not started. destroyRoom cancels the timer,
                    // which ends its thread after this task. onFail runs on the Timer thread, not
                    // the UI thread.
                    if (mRoom.getFirstTurn() == MatchRoom.FIRST_TURN_NOT_STARTED && mRoomRef != null) {
                        destroyRoom();
                        callback.onFail();
                    }


                } catch (Exception e) {
                    SDKLoggingHelper.logException(SharedRoomJoiner.class.getSimpleName(), e);
                } finally {
                    lock.unlock();
                }
            }
        }, SDKRemoteConfigHelper.waitingTime());
    }

    public void joinRoom(String roomId) {
        mRoomRef = SDKRemoteDatabaseHelper.getSharedMatchRoomRef(roomId);
        mRoomRef.addValueEventListener(this);
        // Only the local copy is changed here; the database write is the transaction below.
        mRoom.addRequester(mPlayerInfo);
        // Only this requester is added, to the room as it is now, so other requesters and the
        // owner's changes stay. A room deleted meanwhile stays deleted.
        mRoomRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // An absent node yields null, and the transaction leaves it absent. Otherwise only
                // requesters/<uid> is set, so concurrent requesters from other players are kept.
                if (currentData.getValue() != null) currentData.child("requesters").child(mPlayerInfo.getUid()).setValue(mPlayerInfo);
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
            }
        });
        // Started after the request is sent. If no first turn has been set by the time it fires,
        // the join fails.
        startWaitingTimer();
    }


    public void leaveRoom() {
        destroyRoom();
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // The callback is copied before destroyRoom clears it, so onFail can still be reported.
        SharedRoomJoinerCallback callback = mCallback;
        destroyRoom();
        callback.onFail();
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
        try {
            this.lock.lock();
            MatchRoom room = dataSnapshot.getValue(MatchRoom.class);
            if (mRoomRef == null) return;
            SharedRoomJoinerCallback callback = mCallback;
            if (callback == null) return;

            // A null value means the room node was deleted, for example by the owner or after a
            // finished start, so the join fails.
            if (room == null) {
                destroyRoom();
                callback.onFail();
            } else {
                if (room.getJoinerPlayerInfo() != null) {
                    if (room.getJoinerPlayerInfo().getUid().equals(mPlayerInfo.getUid())) {
                        // While the first turn is still FIRST_TURN_NOT_STARTED, nothing happens
                        // and later changes are awaited; a set first turn means the game has
                        // started.
                        if (room.getFirstTurn() != MatchRoom.FIRST_TURN_NOT_STARTED) {
                            mRoom = room;

                            if (mCallback != null) {
                                mCallback.startGame(room);
                                mCallback = null;
                            }

                            mRoomRef.removeEventListener(this);
                            // After a start, the shared room node is removed from the database;
                            // the room stays available through the callback.
                            mRoomRef.setValue(null);
                            mRoomRef = null;
                            if (waitingTimer != null) {
                                waitingTimer.cancel();
                            }

                            SDKLoggingHelper.log(SharedRoomJoiner.class.getSimpleName(), "Found match, onComplete");
                        }
                    } else {
                        // A joiner other than this player means another requester was accepted.
                        mRoom = room;
                        handleDeclined();
                    }
                } else if (room.getToBeJoiner() != null) {
                    if (room.getToBeJoiner().getUid().equals(mPlayerInfo.getUid())) {
                        mRoom = room;
                        // mRoom and room are the same object here, so the copy that destroyRoom
                        // checks now names this player as joiner.
                        room.setToBeJoiner(null);
                        room.setJoinerPlayerInfo(mPlayerInfo);
                        // This write raises another change event; it reaches the joiner branch and
                        // waits there for the first turn.
                        mRoomRef.setValue(mRoom);
                    } else {
                        handleDeclined();
                    }
                }
            }
        } finally {
            if(lock != null){
                lock.unlock();
            }
        }


    }

}

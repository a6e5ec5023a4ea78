// Stand-in for the maker's SDK class com.selrivio.sdk.client.multiplayer.game.GamePlayManager: one online game in progress.
package com.selrivio.sdk.client.multiplayer.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.SDKViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One game between the two players of a room, over the node games/<room id>_<creation time>:
 * players/<uid> holds each side's state (ready, finished, left), moves/m0000... the moves in
 * order, chat/<push id> the chat lines. The room's firstTurn says who moves first; turns then
 * alternate. Each turn has a time limit: when the player's own time runs out the SDK leaves the
 * game for them (quitGame), when the opponent's does the opponent counts as gone (opponentLeft).
 */
public class GamePlayManager implements ValueEventListener {
    static final String STATE_READY = "ready";
    static final String STATE_FINISHED = "finished";
    static final String STATE_LEFT = "left";

    private final MatchRoom room;
    private final PlayerInfo myInfo;
    private final PlayerInfo opponentInfo;
    private final boolean firstMoveMine;
    private final DatabaseReference gameRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private final Set<String> handledChats = new HashSet<>();
    private GamePlayCallback callback;
    private int handledMoves;
    private int unconfirmedMoves;
    private long startTime;
    private long turnStartTime;
    private boolean opponentReady;
    private boolean opponentGone;
    private boolean gameFinished;
    private boolean left;
    private boolean stopped;
    private View chatView;
    private int chatParentVisibility;

    GamePlayManager(MatchRoom room, PlayerInfo myInfo, GamePlayCallback callback) {
        this.room = room;
        this.callback = callback;
        boolean owner = room.getOwnerPlayerInfo().getUid().equals(myInfo.getUid());
        this.myInfo = owner ? room.getOwnerPlayerInfo() : room.getJoinerPlayerInfo();
        this.opponentInfo = owner ? room.getJoinerPlayerInfo() : room.getOwnerPlayerInfo();
        this.firstMoveMine = owner == (room.getFirstTurn() == MatchRoom.FIRST_TURN_OWNER);
        this.gameRef = SDKRemoteDatabaseHelper.gameRef(room.gameKey());
    }

    /** The game of the room for the given player, or null when the player is not in the room. */
    public static GamePlayManager start(MatchRoom room, PlayerInfo player, GamePlayCallback callback) {
        if (room == null || player == null || room.getOwnerPlayerInfo() == null || room.getJoinerPlayerInfo() == null
                || room.getFirstTurn() == MatchRoom.FIRST_TURN_NOT_STARTED) return null;
        String uid = player.getUid();
        if (!uid.equals(room.getOwnerPlayerInfo().getUid()) && !uid.equals(room.getJoinerPlayerInfo().getUid())) return null;
        GamePlayManager manager = new GamePlayManager(room, player, callback);
        manager.begin();
        return manager;
    }

    private void begin() {
        startTime = SystemClock.elapsedRealtime();
        gameRef.child("players").child(myInfo.getUid()).setValue(STATE_READY);
        gameRef.addValueEventListener(this);
        handler.postDelayed(tick, 1000);
    }

    public PlayerInfo myInfo() { return myInfo; }
    public PlayerInfo opponentInfo() { return opponentInfo; }
    public MatchRoom matchRoom() { return room; }
    public boolean isTossWon() { return firstMoveMine; }
    public long ownMoveWaitingTime() { return SDKRemoteConfigHelper.ownMoveWaitingTime(); }
    public long opponentMoveWaitingTime() { return SDKRemoteConfigHelper.opponentMoveWaitingTime(); }

    private boolean myTurn() {
        return ((handledMoves + unconfirmedMoves) % 2 == 0) == firstMoveMine;
    }

    public void sendMove(String data) {
        Map<String, Object> move = new HashMap<>();
        move.put("uid", myInfo.getUid());
        move.put("data", data);
        move.put("time", SelriVioSDK.getInstance().serverTime());
        String key = String.format(Locale.US, "m%04d", handledMoves + unconfirmedMoves);
        unconfirmedMoves++;
        turnStartTime = SystemClock.elapsedRealtime();
        gameRef.child("moves").child(key).setValue(move);
    }

    public void sendChatMessage(String message) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("uid", myInfo.getUid());
        chat.put("message", message);
        chat.put("time", SelriVioSDK.getInstance().serverTime());
        gameRef.child("chat").push().setValue(chat);
    }

    /** A finished game is no longer timed, and the player's leaving no longer counts. */
    public void setGameFinished(boolean finished) {
        if (finished && !gameFinished && !left) {
            gameRef.child("players").child(myInfo.getUid()).setValue(STATE_FINISHED);
        }
        gameFinished = finished;
    }

    /** Tells the opponent that this player has left. */
    public void leaveGame() {
        if (left) return;
        left = true;
        gameRef.child("players").child(myInfo.getUid()).setValue(STATE_LEFT);
    }

    public void onStart() {
        stopped = false;
    }

    public void onStop() {
        stopped = true;
    }

    /** Ends this side: a game not finished counts as left. The players' data stay readable. */
    public void onDestroy() {
        if (callback == null) return;
        callback = null;
        if (!gameFinished) leaveGame();
        handler.removeCallbacks(tick);
        gameRef.removeEventListener(this);
    }

    /** Reports the time left in the current turn each second and acts when it runs out. */
    private void tick() {
        GamePlayCallback cb = callback;
        if (cb == null || gameFinished || opponentGone || left) return;
        long now = SystemClock.elapsedRealtime();
        if (!opponentReady) {
            if (now - startTime > SDKRemoteConfigHelper.waitingTime()) {
                opponentGone = true;
                cb.opponentLeft();
                return;
            }
        } else {
            boolean mine = myTurn();
            long remaining = (mine ? ownMoveWaitingTime() : opponentMoveWaitingTime()) - (now - turnStartTime);
            if (!stopped) cb.onTick(Math.max(0, remaining));
            if (remaining <= 0) {
                if (mine) {
                    leaveGame();
                    cb.quitGame();
                } else {
                    opponentGone = true;
                    cb.opponentLeft();
                }
                return;
            }
        }
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot snapshot) {
        if (callback == null || !snapshot.exists()) return;
        String opponentState = snapshot.child("players").child(opponentInfo.getUid()).getValue(String.class);
        if (!opponentReady && opponentState != null && !STATE_LEFT.equals(opponentState)) {
            opponentReady = true;
            turnStartTime = SystemClock.elapsedRealtime();
            callback.opponentReady();
        }
        List<DataSnapshot> moves = sortedByKey(snapshot.child("moves"));
        while (handledMoves < moves.size()) {
            DataSnapshot move = moves.get(handledMoves);
            handledMoves++;
            turnStartTime = SystemClock.elapsedRealtime();
            GamePlayCallback cb = callback;
            if (cb == null) return;
            if (opponentInfo.getUid().equals(move.child("uid").getValue(String.class))) {
                cb.onMoveReceived(move.child("data").getValue(String.class));
            } else {
                if (unconfirmedMoves > 0) unconfirmedMoves--;
                cb.onMoveSent();
            }
        }
        List<DataSnapshot> chats = new ArrayList<>();
        for (DataSnapshot chat : snapshot.child("chat").getChildren()) chats.add(chat);
        chats.sort((a, b) -> {
            int byTime = Long.compare(timeOf(a), timeOf(b));
            return byTime != 0 ? byTime : a.getKey().compareTo(b.getKey());
        });
        for (DataSnapshot chat : chats) {
            if (!handledChats.add(chat.getKey())) continue;
            if (!opponentInfo.getUid().equals(chat.child("uid").getValue(String.class))) continue;
            GamePlayCallback cb = callback;
            if (cb == null) return;
            String message = chat.child("message").getValue(String.class);
            EmojiChat emoji = EmojiChat.fromDescription(message);
            if (emoji != null) cb.onEmojiReceived(emoji);
            else cb.onChatMessageReceived(message);
        }
        if (STATE_LEFT.equals(opponentState) && !opponentGone && !gameFinished && callback != null) {
            opponentGone = true;
            callback.opponentLeft();
        }
    }

    private static long timeOf(DataSnapshot chat) {
        Object time = chat.child("time").getValue();
        return time instanceof Number ? ((Number) time).longValue() : 0L;
    }

    private static List<DataSnapshot> sortedByKey(DataSnapshot parent) {
        List<DataSnapshot> children = new ArrayList<>();
        for (DataSnapshot child : parent.getChildren()) children.add(child);
        children.sort((a, b) -> a.getKey().compareTo(b.getKey()));
        return children;
    }

    @Override
    public void onCancelled(@NonNull DatabaseError error) {
        GamePlayCallback cb = callback;
        if (cb != null) cb.onError();
    }

    /**
     * Shows the quick-chat strip at the bottom of parent. Picking an item reports it through
     * onEmojiSent (the app sends it) and closes the strip.
     */
    public View openChat(ViewGroup parent) {
        if (chatView != null) return chatView;
        Context context = parent.getContext();
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.HORIZONTAL);
        for (EmojiChat emoji : EmojiChat.quickChats()) {
            TextView item = SDKViews.text(context, emoji.chat(), 20, SDKViews.TEXT, null);
            int padding = SDKViews.dp(context, 10);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                GamePlayCallback cb = callback;
                closeChat(parent, true);
                if (cb != null) cb.onEmojiSent(emoji);
            });
            items.addView(item);
        }
        HorizontalScrollView strip = new HorizontalScrollView(context);
        strip.setBackgroundColor(SDKViews.CARD);
        strip.addView(items);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        chatParentVisibility = parent.getVisibility();
        parent.setVisibility(View.VISIBLE);
        parent.addView(strip, params);
        chatView = strip;
        return strip;
    }

    public void closeChat(ViewGroup parent, boolean animate) {
        if (chatView == null) return;
        parent.removeView(chatView);
        parent.setVisibility(chatParentVisibility);
        chatView = null;
    }
}

// Stand-in for the maker's SDK multiplayer client (SelriVioSDK.multiplayerClient): screens, rematches and games.
package com.selrivio.sdk.client.multiplayer;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.client.multiplayer.quickmatch.QuickMatchActivity;
import com.selrivio.sdk.entity.MatchRoom;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

/**
 * The multiplayer screens and the games of the rooms they return. A screen that found a match
 * finishes with RESULT_OK and the extras match_room_id, match_game_variant, match_type (3 for the
 * player who made the room, 2 for the one who joined it) and opponent_uid; 102 otherwise.
 */
public class MultiplayerClient {
    public static final int MATCH_TYPE_JOINED = 2;
    public static final int MATCH_TYPE_CREATED = 3;
    public static final int REQUEST_SELECT_OPPONENT = 9001;
    public static final int REQUEST_QUICK_MATCH = 9002;
    public static final int REQUEST_INVITATION_INBOX = 9003;

    private static final String PACKAGE = "com.selrivio.sdk.client.multiplayer.invitation.";
    private static final String SELECT_OPPONENT_SCREEN = PACKAGE + "select.SelectOpponentActivity";
    private static final String INVITATION_INBOX_SCREEN = PACKAGE + "inbox.InvitationInboxActivity";
    private static final String SHARED_ROOM_SCREEN = PACKAGE + "sharedroom.SharedRoomActivity";

    private final Activity activity;

    public MultiplayerClient(Activity activity) {
        this.activity = activity;
    }

    private int gameVariant() {
        return SelriVioSDK.getInstance().getClient().defaultGameVariant();
    }

    private Intent screen(String className) {
        return new Intent().setClassName(activity, className).putExtra("game_variant", gameVariant());
    }

    /** Play with friends: friends, recent players, search, private rooms. */
    public Intent getSelectOpponentsIntent() {
        return screen(SELECT_OPPONENT_SCREEN);
    }

    public Intent getInvitationInboxIntent() {
        return screen(INVITATION_INBOX_SCREEN);
    }

    public Intent getQuickMatchRoomIntent() {
        return new Intent(activity, QuickMatchActivity.class).putExtra("game_variant", gameVariant());
    }

    /** Joins the shared room with this code. */
    public Intent getSharedRoomIntent(String roomId) {
        return screen(SHARED_ROOM_SCREEN).putExtra("room_id", roomId);
    }

    /** Joins the shared room of a link; source says where the link came from. */
    public Intent getJoinRoomIntent(int source, String roomId) {
        return getSharedRoomIntent(roomId).putExtra("source", source);
    }

    /**
     * Play again with the same opponent (data: the finished game's intent). The player who made
     * the room invites the opponent again; the one who joined waits in the invitation inbox.
     */
    public void resolvePlayAgainRequest(Intent data) {
        if (data == null) return;
        String opponentUid = data.getStringExtra("opponent_uid");
        if (data.getIntExtra("match_type", 0) == MATCH_TYPE_CREATED && SDKUiUtils.isNotEmpty(opponentUid)) {
            activity.startActivityForResult(getSelectOpponentsIntent().putExtra("opponent_uid", opponentUid), REQUEST_SELECT_OPPONENT);
        } else {
            activity.startActivityForResult(getInvitationInboxIntent().putExtra("opponent_uid", opponentUid), REQUEST_INVITATION_INBOX);
        }
    }

    /** A new quick match after a quick match. */
    public void resolveMatchAgainRequest(Intent data) {
        activity.startActivityForResult(getQuickMatchRoomIntent(), REQUEST_QUICK_MATCH);
    }

    /** Removes the signed-in player's invitations from this player. */
    public void rejectInvitation(String opponentUid) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null || opponentUid == null) return;
        SDKRemoteDatabaseHelper.friendsMatchRoomRecords(gameVariant(), user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            MatchRoom room = child.getValue(MatchRoom.class);
                            if (room != null && room.getOwnerPlayerInfo() != null
                                    && opponentUid.equals(room.getOwnerPlayerInfo().getUid())) {
                                child.getRef().setValue(null);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
    }

    /**
     * Starts the game of a room a multiplayer screen returned, for the player signed in now; null
     * when the room is unknown or that player is not in it. The game screen then plays as this
     * player, and the opponent joins the recent players.
     */
    public GamePlayManager startGame(String roomId, GamePlayCallback callback) {
        MatchRoom room = MultiPlayerDataCache.getInstance().getMatchRoom(roomId);
        User user = SelriVioSDK.getInstance().getUser();
        if (room == null || user == null) return null;
        GamePlayManager manager = GamePlayManager.start(room, user.buildPlayer(), callback);
        if (manager == null) return null;
        MultiPlayerDataCache.getInstance().bindPlayer(activity, manager.myInfo());
        PlayerInfo opponent = manager.opponentInfo();
        PlayWithFriendsCache.getInstance().addRecentPlayer(opponent, SelriVioSDK.getInstance().serverTime());
        return manager;
    }
}

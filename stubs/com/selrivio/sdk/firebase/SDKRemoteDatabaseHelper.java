// Stand-in for the maker's SDK class com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper: where the SDK's data lives.
package com.selrivio.sdk.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.selrivio.sdk.SelriVioSDK;

/**
 * Rooms, games, invitations and the leaderboard are Realtime Database nodes; players and their
 * friends lists are Firestore collections.
 */
public final class SDKRemoteDatabaseHelper {
    private SDKRemoteDatabaseHelper() {
    }

    private static DatabaseReference root() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** This device's node for reading the server time (written with ServerValue.TIMESTAMP). */
    public static DatabaseReference serverTimeTable() {
        return root().child("server_time").child(SelriVioSDK.getInstance().deviceId());
    }

    /** A private room with an 8-digit code. */
    public static DatabaseReference getSharedMatchRoomRef(String roomId) {
        return root().child("shared_rooms").child(roomId);
    }

    /** The invitations a player has received. */
    public static DatabaseReference friendsMatchRoomRecords(int gameVariant, String uid) {
        return root().child("friends_match_rooms").child(String.valueOf(gameVariant)).child(uid);
    }

    /** One invitation a player has received: the room it invites to. */
    public static DatabaseReference friendsMatchRoomRecord(int gameVariant, String uid, String roomId) {
        return friendsMatchRoomRecords(gameVariant, uid).child(roomId);
    }

    /** Rooms of players waiting for a quick match. */
    public static DatabaseReference quickMatchRooms(int gameVariant) {
        return root().child("quick_match_rooms").child(String.valueOf(gameVariant));
    }

    /** The moves, chat and presence of one game. */
    public static DatabaseReference gameRef(String gameKey) {
        return root().child("games").child(gameKey);
    }

    public static DatabaseReference leaderboard(int gameVariant) {
        return root().child("leaderboard").child(String.valueOf(gameVariant));
    }

    /** Every player's user document, by uid. */
    public static CollectionReference playersTable() {
        return FirebaseFirestore.getInstance().collection("players");
    }

    /** The player linked to a Facebook id. */
    public static Query fbPlayerRecord(String fbId) {
        return playersTable().whereEqualTo("fbId", fbId);
    }

    /** A player's game friends, one Friend document per friend uid. */
    public static CollectionReference friendsListRecord(String uid) {
        return FirebaseFirestore.getInstance().collection("friends").document(uid).collection("list");
    }
}

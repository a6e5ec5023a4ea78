// Stand-in for the maker's SDK leaderboard client (SelriVioSDK.leaderboardClient): scores of online games.
package com.selrivio.sdk.client.leaderboard;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.multiplayer.MultiPlayerDataCache;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.firebase.SDKRemoteDatabaseHelper;
import com.selrivio.sdk.utils.PrefDao;

/**
 * The player's leaderboard entry: kept on the device and copied to leaderboard/<variant>/<uid>.
 * The player is the one a game screen plays as, otherwise the signed-in player.
 */
public class LeaderboardClient {
    private final Context context;

    public LeaderboardClient(Context context) {
        this.context = context;
    }

    private PlayerInfo player() {
        PlayerInfo bound = MultiPlayerDataCache.getInstance().playerFor(context);
        if (bound != null) return bound;
        User user = SelriVioSDK.getInstance().getUser();
        return user == null ? null : user.buildPlayer();
    }

    private static int gameVariant() {
        return SelriVioSDK.getInstance().getClient().defaultGameVariant();
    }

    private static String prefKey(String uid) {
        return "pref_leaderboard_" + gameVariant() + "_" + uid;
    }

    private LeaderBoardData load(PlayerInfo player) {
        String saved = PrefDao.getStringVal(context, prefKey(player.getUid()));
        LeaderBoardData data = saved == null ? new LeaderBoardData(player.getUid(), player.getPlayerName(), player.getImgUri())
                : new Gson().fromJson(saved, LeaderBoardData.class);
        data.setPlayerName(player.getPlayerName());
        data.setImgUri(player.getImgUri());
        return data;
    }

    private void save(LeaderBoardData data) {
        PrefDao.saveStringVal(context, prefKey(data.getUid()), new Gson().toJson(data));
    }

    private static DatabaseReference entry(String uid) {
        return SDKRemoteDatabaseHelper.leaderboard(gameVariant()).child(uid);
    }

    /** The player's entry as kept on the device (a new player has 0); null when signed out. */
    public LeaderBoardData leaderBoardData(boolean cached) {
        PlayerInfo player = player();
        return player == null ? null : load(player);
    }

    /** Adds a game's points and outcome to the player's entry. */
    public void submitScore(int points, SDKGameResult result) {
        PlayerInfo player = player();
        if (player == null) return;
        LeaderBoardData data = load(player);
        data.setScore(data.getScore() + points);
        if (result == SDKGameResult.WIN) data.setWins(data.getWins() + 1);
        else if (result == SDKGameResult.LOSE) data.setLosses(data.getLosses() + 1);
        else if (result == SDKGameResult.DRAW) data.setDraws(data.getDraws() + 1);
        data.setLastModificationTime(SelriVioSDK.getInstance().serverTime());
        save(data);
        entry(data.getUid()).setValue(data);
    }

    /** Brings the newer of the device's and the database's entry to the other side. */
    public void checkForLeaderboardUpSyncDownSync() {
        PlayerInfo player = player();
        if (player == null) return;
        entry(player.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                LeaderBoardData local = load(player);
                LeaderBoardData remote = snapshot.getValue(LeaderBoardData.class);
                if (remote != null && remote.getLastModificationTime() > local.getLastModificationTime()) {
                    remote.setPlayerName(local.getPlayerName());
                    remote.setImgUri(local.getImgUri());
                    save(remote);
                } else {
                    entry(local.getUid()).setValue(local);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    public Intent getLeaderBoardIntent() {
        return new Intent(context, LeaderboardActivity.class);
    }
}

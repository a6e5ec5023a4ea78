// Stand-in for the maker's SDK class com.selrivio.sdk.dao.PlayerDao: the signed-in player's online match history.
package com.selrivio.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.OnlineMatchResult;
import com.selrivio.sdk.entity.SDKGameResult;
import com.selrivio.sdk.entity.SDKGameResultMethod;
import com.selrivio.sdk.entity.User;

import java.util.ArrayList;
import java.util.List;

public final class PlayerDao {
    private PlayerDao() {
    }

    private static SQLiteDatabase database(SQLiteDatabase db, boolean write) {
        if (db != null) return db;
        SDKDatabase helper = SDKDatabase.getInstance(SelriVioSDK.getInstance().getAppContext());
        return write ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    /** Stores a finished game in the signed-in player's history; db null means the SDK's own. */
    public static void insertOnlineMatchResult(SQLiteDatabase db, OnlineMatchResult result) {
        User user = SelriVioSDK.getInstance().getUser();
        if (user == null) return;
        ContentValues values = new ContentValues();
        values.put("uid", user.getUid());
        values.put("opponent_player_id", result.getOpponentPlayerId());
        values.put("opponent_img", result.getOpponentImg());
        values.put("player_score", result.getPlayerScore());
        values.put("opponent_score", result.getOpponentScore());
        values.put("game_result", result.getGameResult() == null ? null : result.getGameResult().name());
        values.put("game_result_method", result.getGameResultMethod() == null ? null : result.getGameResultMethod().name());
        values.put("points_won", result.getPointsWon());
        values.put("opponent_total_score", result.getOpponentTotalScore());
        values.put("game_variant", result.getGameVariant());
        values.put("match_time", result.getMatchTime());
        database(db, true).insert(SDKDatabase.TABLE_MATCH_RESULTS, null, values);
    }

    /** The player's games, the latest first. */
    public static List<OnlineMatchResult> getOnlineMatchResults(SQLiteDatabase db, String uid) {
        List<OnlineMatchResult> results = new ArrayList<>();
        try (Cursor c = database(db, false).query(SDKDatabase.TABLE_MATCH_RESULTS, null, "uid = ?",
                new String[]{uid}, null, null, "match_time DESC")) {
            while (c.moveToNext()) {
                String result = c.getString(c.getColumnIndexOrThrow("game_result"));
                String method = c.getString(c.getColumnIndexOrThrow("game_result_method"));
                results.add(new OnlineMatchResult.Builder()
                        .opponentPlayerId(c.getString(c.getColumnIndexOrThrow("opponent_player_id")))
                        .opponentImg(c.getString(c.getColumnIndexOrThrow("opponent_img")))
                        .playerScore(c.getInt(c.getColumnIndexOrThrow("player_score")))
                        .opponentScore(c.getInt(c.getColumnIndexOrThrow("opponent_score")))
                        .gameResult(result == null ? null : SDKGameResult.valueOf(result))
                        .gameResultMethod(method == null ? null : SDKGameResultMethod.valueOf(method))
                        .pointsWon(c.getInt(c.getColumnIndexOrThrow("points_won")))
                        .opponentTotalScore(c.getLong(c.getColumnIndexOrThrow("opponent_total_score")))
                        .gameVariant(c.getInt(c.getColumnIndexOrThrow("game_variant")))
                        .matchTime(c.getLong(c.getColumnIndexOrThrow("match_time")))
                        .build());
            }
        }
        return results;
    }
}

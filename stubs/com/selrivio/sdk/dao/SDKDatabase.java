// Stand-in for the maker's SDK local database: the SQLite file that keeps the online match history.
package com.selrivio.sdk.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SDKDatabase extends SQLiteOpenHelper {
    static final String TABLE_MATCH_RESULTS = "online_match_results";

    private static SDKDatabase instance;

    private SDKDatabase(Context context) {
        super(context, "selrivio_sdk.db", null, 1);
    }

    public static synchronized SDKDatabase getInstance(Context context) {
        if (instance == null) instance = new SDKDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MATCH_RESULTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "uid TEXT, opponent_player_id TEXT, opponent_img TEXT, player_score INTEGER, "
                + "opponent_score INTEGER, game_result TEXT, game_result_method TEXT, points_won INTEGER, "
                + "opponent_total_score INTEGER, game_variant INTEGER, match_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

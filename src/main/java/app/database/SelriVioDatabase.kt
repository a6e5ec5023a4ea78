/*
 * Holds one process-wide SQLite helper for game data, built lazily from the application context,
 * and defines its schema. onCreate builds all five tables for fresh installs, while onUpgrade adds
 * only the tables an older schema version lacked, so the two must describe the same tables. Every
 * table keys rows by an auto-increment id and declares a unique column with ON CONFLICT REPLACE,
 * so writing a row with an existing unique value replaces the old row.
 */
package app.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.selrivio.selvono.SelriVioApplication

class SelriVioDatabase private constructor(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {


    companion object {
        private const val DATABASE_NAME = "alignitdb"
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so any schema
         * change needs a matching step there as well as in onCreate.
         */
        private const val DATABASE_VERSION = 3
        
        /**
         * Volatile so that a thread seeing a non-null reference outside the lock also sees a fully
         * built helper.
         */
        @Volatile private var instance: SelriVioDatabase? = null

        fun getInstance(): SelriVioDatabase? {
            // Double-checked locking: the second null check inside the lock stops two threads from
            // each building a helper.
            if (instance == null) synchronized(SelriVioDatabase::class.java) {
                if (instance == null) instance = SelriVioDatabase(SelriVioApplication.getInstance())
            }
            return instance
        }

        /**
         * Only constructs the helper; SQLiteOpenHelper does not open or create the file until a
         * database is first requested.
         */
        fun preload() {
            getInstance()
        }
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Because level_id is unique with REPLACE, saving a level again deletes the old row and
        // inserts a new one with a new level_auto_id.
        db.execSQL("CREATE TABLE level_data(level_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,level_id INTEGER, " +
                "easy_unlocked INTEGER, medium_unlocked INTEGER, hard_unlocked INTEGER, " +
                "easy_win_count INTEGER, medium_win_count INTEGER, hard_win_count INTEGER, " +
                "easy_draw_count INTEGER, medium_draw_count INTEGER, hard_draw_count INTEGER, " +
                "easy_lose_count INTEGER, medium_lose_count INTEGER, hard_lose_count INTEGER, " +
                "easy_rating INTEGER,medium_rating INTEGER,hard_rating INTEGER," +
                "UNIQUE (level_id) ON CONFLICT REPLACE);")
        db.execSQL("CREATE TABLE challenge(challenge_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "challenge_id TEXT, title TEXT, description TEXT, category_id TEXT, difficulty_level INTEGER, priority INTEGER, max_moves INTEGER, " +
                "image_key TEXT, image_url TEXT, played_moves TEXT, status INTEGER, challenge_date INTEGER, last_modification_time INTEGER, " +
                "UNIQUE (challenge_id) ON CONFLICT REPLACE);")
        db.execSQL("CREATE TABLE user_challenge_data(challenge_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "challenge_id TEXT, is_unlocked INTEGER, win_count INTEGER, lose_count INTEGER, draw_count INTEGER, min_moves INTEGER, " +
                "upsync_pending INTEGER, last_modification_time INTEGER, " +
                "UNIQUE (challenge_id) ON CONFLICT REPLACE);")
        db.execSQL("CREATE TABLE category(category_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "category_id TEXT, title TEXT, image_key TEXT, image_url TEXT, start_color TEXT, end_color TEXT, " +
                "description TEXT, min_app_version INTEGER, status INTEGER, last_modification_time INTEGER, " +
                "UNIQUE (category_id) ON CONFLICT REPLACE);")
        // Saved games are unique by title, so saving under an existing title overwrites that game.
        db.execSQL("CREATE TABLE saved_game(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT, game_mode INTEGER, challenge_id TEXT, game_data TEXT, player_two_name TEXT, creation_time INTEGER, " +
                "UNIQUE (title) ON CONFLICT REPLACE);")
    }

    // Creates the tables that older schema versions did not have yet
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // From version 1 both blocks run, so upgrading 1 to 3 adds these three tables and then
        // saved_game; from version 2 only saved_game is added.
        if (oldVersion == 1) {
            db.execSQL("CREATE TABLE challenge(challenge_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "challenge_id TEXT, title TEXT, description TEXT, category_id TEXT, difficulty_level INTEGER, priority INTEGER, max_moves INTEGER, " +
                    "image_key TEXT, image_url TEXT, played_moves TEXT, status INTEGER, challenge_date INTEGER, last_modification_time INTEGER, " +
                    "UNIQUE (challenge_id) ON CONFLICT REPLACE);")
            db.execSQL("CREATE TABLE user_challenge_data(challenge_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "challenge_id TEXT, is_unlocked INTEGER, win_count INTEGER, lose_count INTEGER, draw_count INTEGER, min_moves INTEGER, " +
                    "upsync_pending INTEGER, last_modification_time INTEGER, " +
                    "UNIQUE (challenge_id) ON CONFLICT REPLACE);")
            db.execSQL("CREATE TABLE category(category_auto_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "category_id TEXT, title TEXT, image_key TEXT, image_url TEXT, start_color TEXT, end_color TEXT, " +
                    "description TEXT, min_app_version INTEGER, status INTEGER, last_modification_time INTEGER, " +
                    "UNIQUE (category_id) ON CONFLICT REPLACE);")
        }
        if (oldVersion <= 2) {
            db.execSQL("CREATE TABLE saved_game(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "title TEXT, game_mode INTEGER, challenge_id TEXT, game_data TEXT, player_two_name TEXT, creation_time INTEGER, " +
                    "UNIQUE (title) ON CONFLICT REPLACE);")
        }
    }

    /**
     * Only delegates; the first call opens the file and runs onCreate or onUpgrade as the stored
     * version requires.
     */
    override fun getWritableDatabase(): SQLiteDatabase = super.getWritableDatabase()
}

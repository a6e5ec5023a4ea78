/*
 * Persists per-level results in the level_data table, one row per level. Each row holds an
 * unlocked flag, win, draw and lose counts, and a rating for each of three difficulties. The
 * difficulties are numbered 1, 2 and 3 and stored under the easy_, medium_ and hard_ column
 * prefixes. loadScore reads a row through readScore or builds a default, saveScore writes every
 * column back with replace-on-conflict, and getTotalWins sums the win columns over all rows. Every
 * method gets the database from SelriVioDatabase.getInstance(), and the !! there throws if that
 * returns null.
 */
package com.selrivio.selvono.database.dao

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.selrivio.selvono.model.game.UserLevelScore
import app.database.SelriVioDatabase
import app.ui.ErrorLogger

object LevelScoreDao {
    /**
     * Returns the stored row for levelId, or a fresh score with that levelId and all three
     * difficulties locked if no row exists or reading fails. The return inside try evaluates
     * readScore before finally closes the cursor.
     */
    fun loadScore(levelId: Int): UserLevelScore {
        val database = SelriVioDatabase.getInstance()!!
        val sqLiteDatabase = database.writableDatabase
        val cursor = sqLiteDatabase
            .rawQuery("select * from level_data where level_id = $levelId", null)

        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                return readScore(cursor)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(LevelScoreDao::class.java.simpleName, e)
        } finally {
            cursor?.close()
        }

        // Reached on an empty result or after a logged exception; counts and ratings keep whatever
        // UserLevelScore's constructor gives them.
        val levelScore = UserLevelScore()
        levelScore.levelId = levelId
        levelScore.setUnlocked(1, false)
        levelScore.setUnlocked(2, false)
        levelScore.setUnlocked(3, false)
        return levelScore
    }

    /**
     * The SUM aggregate yields one row even when level_data is empty, so moveToFirst succeeds. The
     * three column totals are then added: for example, 4 easy, 2 medium and 1 hard wins give 7. A
     * null cursor, a missing row or a logged exception gives 0.
     */
    fun getTotalWins(): Int {
        val database = SelriVioDatabase.getInstance()!!
        val sqLiteDatabase = database.readableDatabase
        val cursor = sqLiteDatabase
            .rawQuery(
                "select sum(easy_win_count) as easyTotal,sum(medium_win_count) as mediumTotal, sum(hard_win_count) as hardTotal from level_data",
                null
            )

            ?: return 0

        try {
            if (cursor.moveToFirst()) {
                val easy = cursor.getInt(cursor.getColumnIndex("easyTotal"))
                val medium = cursor.getInt(cursor.getColumnIndex("mediumTotal"))
                val hard = cursor.getInt(cursor.getColumnIndex("hardTotal"))
                return easy + medium + hard
            }
        } catch (e: Exception) {
            ErrorLogger.logException(LevelScoreDao::class.java.simpleName, e)
        } finally {
            cursor.close()
        }

        return 0
    }

    /**
     * When mSqLiteDatabase is given, the caller owns the transaction and this method only inserts.
     * When it is null, the method opens its own transaction on the writable database and ends it
     * itself.
     */
    fun saveScore(mSqLiteDatabase: SQLiteDatabase?, levelScore: UserLevelScore): Boolean {
        var db = mSqLiteDatabase
        val transact = mSqLiteDatabase == null
        if (transact) {
            db = SelriVioDatabase.getInstance()!!.writableDatabase
            db.beginTransaction()
        }

        try {
            val values = ContentValues()
            values.put("level_id", levelScore.levelId)

            // Booleans are stored as 1 or 0, and readScore treats only 1 as unlocked.
            values.put("easy_unlocked", if (levelScore.isUnlocked(1)) 1 else 0)
            values.put("medium_unlocked", if (levelScore.isUnlocked(2)) 1 else 0)
            values.put("hard_unlocked", if (levelScore.isUnlocked(3)) 1 else 0)

            values.put("easy_win_count", levelScore.getWinCount(1))
            values.put("medium_win_count", levelScore.getWinCount(2))
            values.put("hard_win_count", levelScore.getWinCount(3))

            values.put("easy_draw_count", levelScore.getDrawCount(1))
            values.put("medium_draw_count", levelScore.getDrawCount(2))
            values.put("hard_draw_count", levelScore.getDrawCount(3))

            values.put("easy_lose_count", levelScore.getLoseCount(1))
            values.put("medium_lose_count", levelScore.getLoseCount(2))
            values.put("hard_lose_count", levelScore.getLoseCount(3))

            values.put("easy_rating", levelScore.getRating(1))
            values.put("medium_rating", levelScore.getRating(2))
            values.put("hard_rating", levelScore.getRating(3))

            // Replace-on-conflict deletes any row that clashes with this one on a unique or
            // primary key, then inserts. The insert's return value is not checked, so only an
            // exception makes this method return false.
            db!!.insertWithOnConflict(
                "level_data",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            if (transact) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            ErrorLogger.logException(LevelScoreDao::class.java.simpleName, e)
            return false
        } finally {
            // Without setTransactionSuccessful, as after an exception, endTransaction rolls the
            // changes back. The return false in catch still passes through here first.
            if (transact) {
                db!!.endTransaction()
            }
        }

        return true
    }

    /**
     * Expects the cursor on a row holding every level_data column. The annotation silences the
     * lint check that getColumnIndex may return -1.
     */
    @SuppressLint("Range")
    private fun readScore(cursor: Cursor): UserLevelScore {
        val levelScore = UserLevelScore()
        levelScore.levelId = cursor.getInt(cursor.getColumnIndex("level_id"))
        levelScore.setUnlocked(1, cursor.getInt(cursor.getColumnIndex("easy_unlocked")) == 1)
        levelScore.setUnlocked(2, cursor.getInt(cursor.getColumnIndex("medium_unlocked")) == 1)
        levelScore.setUnlocked(3, cursor.getInt(cursor.getColumnIndex("hard_unlocked")) == 1)

        levelScore.setWinCount(1, cursor.getInt(cursor.getColumnIndex("easy_win_count")))
        levelScore.setWinCount(2, cursor.getInt(cursor.getColumnIndex("medium_win_count")))
        levelScore.setWinCount(3, cursor.getInt(cursor.getColumnIndex("hard_win_count")))

        levelScore.setDrawCount(1, cursor.getInt(cursor.getColumnIndex("easy_draw_count")))
        levelScore.setDrawCount(2, cursor.getInt(cursor.getColumnIndex("medium_draw_count")))
        levelScore.setDrawCount(3, cursor.getInt(cursor.getColumnIndex("hard_draw_count")))

        levelScore.setLoseCount(1, cursor.getInt(cursor.getColumnIndex("easy_lose_count")))
        levelScore.setLoseCount(2, cursor.getInt(cursor.getColumnIndex("medium_lose_count")))
        levelScore.setLoseCount(3, cursor.getInt(cursor.getColumnIndex("hard_lose_count")))

        levelScore.setRating(1, cursor.getInt(cursor.getColumnIndex("easy_rating")))
        levelScore.setRating(2, cursor.getInt(cursor.getColumnIndex("medium_rating")))
        levelScore.setRating(3, cursor.getInt(cursor.getColumnIndex("hard_rating")))

        return levelScore
    }
}

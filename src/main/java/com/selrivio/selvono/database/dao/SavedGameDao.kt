/*
 * Stores and loads SavedGame records in the saved_game table, keeping each record's GameData as a
 * Gson JSON string in game_data. saveGame serializes and inserts, and readGame rebuilds a
 * SavedGame from the cursor's current row. loadGame and loadAllGames run the queries that feed
 * readGame. Lookup and deletion go by the integer id column, which saveGame never writes.
 */
package com.selrivio.selvono.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.selrivio.selvono.model.game.GameData
import com.selrivio.selvono.model.game.SavedGame
import com.google.gson.Gson
import app.database.SelriVioDatabase
import app.ui.ErrorLogger

object SavedGameDao {

    /**
     * Returns null for a null cursor, a missing row or a logged exception. The return inside try
     * runs readGame before finally closes the cursor.
     */
    fun loadGame(gameId: Int): SavedGame? {
        val database = SelriVioDatabase.getInstance()!!
        val sqLiteDatabase = database.writableDatabase
        val cursor = sqLiteDatabase
            .rawQuery("select * from saved_game WHERE id =$gameId", null) ?: return null

        try {
            if (cursor.count > 0 && cursor.moveToFirst()) {
                return readGame(cursor)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(SavedGameDao::class.java.simpleName, e)
        } finally {
            cursor.close()
        }

        return null
    }

    /**
     * Rows come highest id first, and an empty table gives an empty list. If readGame throws
     * partway through, the exception is logged and the games already read are still returned.
     */
    fun loadAllGames(): List<SavedGame> {
        val database = SelriVioDatabase.getInstance()!!
        val sqLiteDatabase = database.writableDatabase
        val savedGames = ArrayList<SavedGame>()
        val cursor = sqLiteDatabase.rawQuery(
            "select * from saved_game ORDER BY id DESC",
            null
        ) ?: return savedGames

        try {
            if (cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    savedGames.add(readGame(cursor))
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            ErrorLogger.logException(SavedGameDao::class.java.simpleName, e)
        } finally {
            cursor.close()
        }

        return savedGames
    }

    /**
     * Transaction ownership works as in LevelScoreDao.saveScore: a passed database means the
     * caller's transaction, and null means this method begins and ends its own.
     */
    fun saveGame(mSqLiteDatabase: SQLiteDatabase?, savedGame: SavedGame): Boolean {

        var db = mSqLiteDatabase
        val transact = mSqLiteDatabase == null
        if (transact) {
            db = SelriVioDatabase.getInstance()!!.writableDatabase
            db.beginTransaction()
        }

        try {
            val values = ContentValues()
            values.put("title", savedGame.gameTitle)
            values.put("game_mode", savedGame.gameMode)
            values.put("challenge_id", savedGame.challengeId)
            // readGame turns this string back into GameData with fromJson, so only what Gson
            // writes for GameData comes back on load.
            val gameJson = Gson().toJson(savedGame.gameData)
            values.put("game_data", gameJson)
            values.put("player_two_name", savedGame.playerTwoName)
            values.put("creation_time", savedGame.savedTime)

            // CONFLICT_REPLACE deletes any row that clashes on a unique key and inserts this one
            // in its place. No "id" is put in values. A failed insert returns -1.
            if (db!!.insertWithOnConflict("saved_game", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1L) {
                // Returning here skips setTransactionSuccessful, so when this method owns the
                // transaction, endTransaction in finally rolls it back.
                return false
            }
            if (transact) {
                db.setTransactionSuccessful()
            }
        } catch (e: Exception) {
            ErrorLogger.logException(SavedGameDao::class.java.simpleName, e)
            return false
        } finally {
            if (transact) {
                db!!.endTransaction()
            }
        }

        return true
    }

    /**
     * Runs outside any transaction and without try, so SQL errors reach the caller. An id with no
     * row deletes nothing.
     */
    fun deleteGame(gameId: Int) {
        val database = SelriVioDatabase.getInstance()!!
        val db = database.writableDatabase
        db.execSQL("DELETE FROM saved_game WHERE id = $gameId")
    }

    private fun readGame(cursor: Cursor): SavedGame {
        val gameJson =
            cursor.getString(cursor.getColumnIndex("game_data"))
        // fromJson returns null for a null game_data value, and the !! passed to the constructor
        // then throws. loadGame and loadAllGames catch and log that.
        val gameData = Gson().fromJson(gameJson, GameData::class.java)
        val id = cursor.getInt(cursor.getColumnIndex("id"))
        val title = cursor.getString(cursor.getColumnIndex("title"))
        val gameMode = cursor.getInt(cursor.getColumnIndex("game_mode"))
        val challengeId = cursor.getString(cursor.getColumnIndex("challenge_id"))
        val creationTime = cursor.getLong(cursor.getColumnIndex("creation_time"))
        val playerTwoName = cursor.getString(cursor.getColumnIndex("player_two_name"))
        return SavedGame(
            id,
            title,
            gameMode,
            challengeId,
            gameData!!,
            creationTime,
            playerTwoName
        )
    }
}

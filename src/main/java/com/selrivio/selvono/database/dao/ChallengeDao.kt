/*
 * Stores game categories, challenges and per-challenge user results in the category, challenge and
 * user_challenge_data tables of the SelriVioDatabase singleton, and reads them back as model
 * objects. Most reads run a query, pass each row to one of the three private build functions
 * (which map column names to builder calls), and close the cursor in a finally block. In those
 * cursor reads, an exception is logged through ErrorLogger and turned into an empty, zero, null or
 * default result rather than thrown. Writes use ContentValues with replace-on-conflict. The list
 * inserters open one transaction and pass that database to the single-row inserters, so a whole
 * batch commits or rolls back together.
 */
package com.selrivio.selvono.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.selrivio.selvono.model.ChallengeStatus
import com.selrivio.selvono.model.game.Category
import com.selrivio.selvono.model.game.CategoryStatus
import com.selrivio.selvono.model.game.Challenge
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.UserChallengeData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.database.SelriVioDatabase
import app.ui.ErrorLogger

/**
 * Holds no fields of its own: every member fetches the database from
 * SelriVioDatabase.getInstance() on each call, and the !! makes a null instance throw a
 * NullPointerException before any query is built.
 */
object ChallengeDao {

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor onto a row; a missing column gives index -1, which makes the getter throw and lands
     * in the caller's catch block. The status integer is mapped back through
     * CategoryStatus.valueOf.
     */
    private fun buildCategory(cursor: Cursor): Category {
        return Category.Builder().id(cursor.getString(cursor.getColumnIndex("category_id")))
                .title(cursor.getString(cursor.getColumnIndex("title")))
                .description(cursor.getString(cursor.getColumnIndex("description")))
                .imageKey(cursor.getString(cursor.getColumnIndex("image_key")))
                .imageUrl(cursor.getString(cursor.getColumnIndex("image_url")))
                .startColor(cursor.getString(cursor.getColumnIndex("start_color")))
                .endColor(cursor.getString(cursor.getColumnIndex("end_color")))
                .status(CategoryStatus.valueOf(cursor.getInt(cursor.getColumnIndex("status"))))
                .minAppVersion(cursor.getInt(cursor.getColumnIndex("min_app_version")))
                .lastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")))
                .build()
    }

    /**
     * played_moves holds a JSON array written by insertChallenge; the TypeToken carries the
     * generic element type so Gson can rebuild an ArrayList of Piece rather than a list of untyped
     * maps.
     */
    private fun buildChallenge(cursor: Cursor): Challenge {
        val type = object : TypeToken<ArrayList<Piece>>() {}.type
        val builder = Challenge.Builder().id(cursor.getString(cursor.getColumnIndex("challenge_id")))
                .title(cursor.getString(cursor.getColumnIndex("title")))
                .description(cursor.getString(cursor.getColumnIndex("description")))
                .categoryId(cursor.getString(cursor.getColumnIndex("category_id")))
                .maxMoves(cursor.getInt(cursor.getColumnIndex("max_moves")))
                .imageKey(cursor.getString(cursor.getColumnIndex("image_key")))
                .imageUrl(cursor.getString(cursor.getColumnIndex("image_url")))
                .priority(cursor.getInt(cursor.getColumnIndex("priority")))
                .difficultyLevel(cursor.getInt(cursor.getColumnIndex("difficulty_level")))
                .playedMoves(Gson().fromJson<ArrayList<Piece>>(cursor.getString(cursor.getColumnIndex("played_moves")), type))
                .status(ChallengeStatus.valueOf(cursor.getInt(cursor.getColumnIndex("status"))))
                .date(cursor.getLong(cursor.getColumnIndex("challenge_date")))
                .lastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")))
        return builder.build()
    }

    /**
     * Booleans are stored as integers, and only the value 1 reads as true. The min_moves column
     * feeds winMoves, the same pairing insertUserChallengeData uses when writing.
     */
    private fun buildUserChallengeData(cursor: Cursor): UserChallengeData {
        return UserChallengeData.Builder().id(cursor.getString(cursor.getColumnIndex("challenge_id")))
                .isUnlocked(cursor.getInt(cursor.getColumnIndex("is_unlocked")) == 1)
                .winCount(cursor.getInt(cursor.getColumnIndex("win_count")))
                .loseCount(cursor.getInt(cursor.getColumnIndex("lose_count")))
                .drawCount(cursor.getInt(cursor.getColumnIndex("draw_count")))
                .winMoves(cursor.getInt(cursor.getColumnIndex("min_moves")))
                .upSyncPending(cursor.getInt(cursor.getColumnIndex("upsync_pending")) == 1)
                .lastModificationTime(cursor.getLong(cursor.getColumnIndex("last_modification_time")))
                .build()
    }

    // Joins the caller's transaction when a database is given, otherwise runs in its own.
    private fun insertCategory(existingDb: SQLiteDatabase?, category: Category): Boolean {
        // With a caller-supplied database this function neither begins, marks nor ends a
        // transaction, so the row becomes part of the caller's batch and the caller decides
        // whether it commits.
        val isNewTransaction = existingDb == null
        val writableDatabase = existingDb ?: SelriVioDatabase.getInstance()!!.writableDatabase
        if (isNewTransaction) {
            writableDatabase.beginTransaction()
        }
        try {
            val values = ContentValues()
            values.put("category_id", category.id)
            values.put("title", category.title)
            values.put("description", category.description)
            values.put("image_key", category.imageKey)
            values.put("image_url", category.imageUrl)
            values.put("status", category.statusId)
            values.put("min_app_version", category.minAppVersion)
            values.put("start_color", category.startColor)
            values.put("end_color", category.endColor)
            values.put("last_modification_time", category.lastModificationTime)
            // CONFLICT_REPLACE deletes any existing row that clashes on a unique constraint and
            // inserts this one, so sending a category again overwrites the stored copy instead of
            // failing.
            writableDatabase.insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            if (isNewTransaction) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            // In standalone mode the transaction was never marked successful, so the
            // endTransaction in the finally block rolls the insert back; in joined mode the false
            // result tells the batch caller to skip its commit.
            return false
        } finally {
            if (isNewTransaction) {
                writableDatabase.endTransaction()
            }
        }
        return true
    }

    // Joins the caller's transaction when a database is given, otherwise runs in its own.
    private fun insertChallenge(existingDb: SQLiteDatabase?, challenge: Challenge): Boolean {
        // Uses the same transaction-joining pattern as insertCategory: standalone calls commit on
        // their own, while joined calls leave the commit to insertChallenges.
        val isNewTransaction = existingDb == null
        val writableDatabase = existingDb ?: SelriVioDatabase.getInstance()!!.writableDatabase
        if (isNewTransaction) {
            writableDatabase.beginTransaction()
        }
        // The list is serialized as a plain JSON array, which is the shape buildChallenge
        // deserializes into an ArrayList of Piece.
        val type = object : TypeToken<List<Piece?>?>() {}.type
        try {
            val values = ContentValues()
            values.put("challenge_id", challenge.id)
            values.put("title", challenge.title)
            values.put("description", challenge.description)
            values.put("category_id", challenge.categoryId)
            values.put("priority", challenge.priority)
            values.put("difficulty_level", challenge.difficultyLevel)
            values.put("max_moves", challenge.maxMoves)
            values.put("image_key", challenge.imageKey)
            values.put("image_url", challenge.imageUrl)
            values.put("played_moves", Gson().toJson(challenge.playedMoves, type))
            values.put("status", challenge.status.id())
            values.put("challenge_date", challenge.date)
            values.put("last_modification_time", challenge.lastModificationTime)
            // Replaces any conflicting challenge row, so a resent challenge overwrites its stored
            // status, priority and played moves.
            writableDatabase.insertWithOnConflict("challenge", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            if (isNewTransaction) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            return false
        } finally {
            if (isNewTransaction) {
                writableDatabase.endTransaction()
            }
        }
        return true
    }

    fun getLastCategoryModificationTime(): Long {
        // Because the rows are sorted newest first, the first row holds the largest
        // last_modification_time. Only that row is read.
        val cursor = SelriVioDatabase.getInstance()!!.readableDatabase.rawQuery("select last_modification_time from category order by last_modification_time desc", null)
        return try {
            if (cursor == null || !cursor.moveToFirst()) {
                // Returning from inside try still runs the finally block, so the cursor is closed
                // on the empty-table path too; an empty table reports 0.
                return 0L
            }
            cursor.getLong(cursor.getColumnIndex("last_modification_time"))
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            0L
        } finally {
            cursor.close()
        }
    }

    fun getActiveCategories(): ArrayList<Category> {
        // Keeps only ACTIVE categories with min_app_version at most 82. getActiveCategoryCount
        // applies the same filter, so its count matches the size of this list.
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select * from category where status = " + CategoryStatus.ACTIVE.id + " AND min_app_version <= 82", null)
        val list = ArrayList<Category>()
        try {
            // The count and moveToFirst checks let an empty result skip the do-while; otherwise
            // the loop builds the first row before moveToNext is called.
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    val category = buildCategory(cursor)
                    list.add(category)
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            // If a row fails to build, the categories collected before it are still returned, so
            // the list can be partial rather than empty.
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            cursor?.close()
        }
        return list
    }

    fun getActiveChallenges(categoryId: String?): ArrayList<Challenge> {
        val db = SelriVioDatabase.getInstance()!!.writableDatabase
        val query: String
        val selectionArgs: Array<String>?
        if (categoryId != null && !categoryId.isBlank()) {
            // Rows come back with the lowest priority first, and newest first within one priority;
            // getNextChallengeId relies on this same order.
            query = "select * from challenge where category_id = ? AND status = " + ChallengeStatus.ACTIVE.id() + " ORDER BY priority ASC, last_modification_time DESC"
            selectionArgs = arrayOf(categoryId)
        } else {
            query = "select * from challenge where status = " + ChallengeStatus.ACTIVE.id() + " ORDER BY priority ASC, last_modification_time DESC"
            selectionArgs = null
        }
        val cursor = db.rawQuery(query, selectionArgs)
        val challengeList = ArrayList<Challenge>()
        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    val challenge = buildChallenge(cursor)
                    challengeList.add(challenge)
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            cursor?.close()
        }
        return challengeList
    }

    fun getCategory(categoryId: String?): Category? {
        // Only an ACTIVE category is found: an existing but inactive category yields null, the
        // same as an unknown id.
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select * from category where status = " + CategoryStatus.ACTIVE.id + " AND category_id = ?", arrayOf(categoryId.toString()))
        return try {
            if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                null
            } else {
                buildCategory(cursor)
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Maps each category id to its number of ACTIVE challenges. Categories with no active
     * challenge are absent from the map rather than mapped to zero. Example: rows (A, active), (A,
     * active), (B, inactive) give {A=2}.
     */
    val activeChallengeCountsByCategory: MutableMap<String, Int>
        get() {
            val categoryIdCountMap = HashMap<String, Int>()
            val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("SELECT count(challenge_id) as count, category_id  FROM challenge WHERE status = " + ChallengeStatus.ACTIVE.id() + " GROUP BY category_id", null)
            try {
                if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        // A null category_id fails the !!; the exception is caught and the map is
                        // returned with only the groups read before that row.
                        val categoryId = cursor.getString(
                            cursor.getColumnIndex("category_id")
                        )!!
                        val challengeCount =
                            cursor.getInt(cursor.getColumnIndex("count"))
                        categoryIdCountMap[categoryId] = challengeCount
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            } finally {
                cursor?.close()
            }
            return categoryIdCountMap
        }

    /**
     * Counts, per category, the ACTIVE challenges whose user_challenge_data row has win_count
     * above zero. Example: category A with three active challenges, two of them won, gives A=2
     * here and A=3 in activeChallengeCountsByCategory.
     */
    val wonChallengeCountsByCategory: MutableMap<String, Int>
        get() {
            val categoryIdCountMap = HashMap<String, Int>()
            // The inner join drops challenges that have no user_challenge_data row, so a challenge
            // never played adds nothing to its category's count.
            val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("SELECT count(challenge.challenge_id) as count, challenge.category_id  FROM challenge as challenge inner join user_challenge_data as data on challenge.challenge_id = data.challenge_id  WHERE challenge.status = " + ChallengeStatus.ACTIVE.id() + " AND data.win_count > 0  GROUP BY challenge.category_id", null)
            try {
                if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        val categoryId =
                            cursor.getString(cursor.getColumnIndex("category_id"))!!
                        val challengeCount = cursor.getInt(cursor.getColumnIndex("count"))
                        categoryIdCountMap[categoryId] = challengeCount
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            } finally {
                cursor?.close()
            }
            return categoryIdCountMap
        }

    fun getActiveCategoryCount(): Long {
        return DatabaseUtils.queryNumEntries(SelriVioDatabase.getInstance()!!.readableDatabase, "category", "status = " + CategoryStatus.ACTIVE.id + " AND min_app_version <= 82", null)
    }

    /**
     * Matches only an ACTIVE challenge with this id; an inactive one returns null, the same as a
     * missing id.
     */
    fun getChallenge(challengeId: String): Challenge? {
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select * from challenge where challenge_id = ? AND status = " + ChallengeStatus.ACTIVE.id(), arrayOf(challengeId))
        return try {
            if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                null
            } else {
                buildChallenge(cursor)
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            null
        } finally {
            cursor?.close()
        }
    }

    val activeChallengeCount: Long
        get() {
            // Counts ACTIVE challenges across all categories, so it equals the sum of the values
            // in activeChallengeCountsByCategory.
            return DatabaseUtils.queryNumEntries(SelriVioDatabase.getInstance()!!.readableDatabase, "challenge", "status = " + ChallengeStatus.ACTIVE.id(), null)
        }

    val wonChallengeCount: Int
        get() {
            // Counts won user_challenge_data rows without checking the challenge's status, so a
            // win on a challenge that is no longer active still counts here, though not in
            // wonChallengeCountsByCategory.
            val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("SELECT count(challenge_id) as count  FROM user_challenge_data  WHERE win_count > 0", null)
            return try {
                if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                    0
                } else {
                    cursor.getInt(cursor.getColumnIndex("count"))
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
                0
            } finally {
                cursor?.close()
            }
        }

    val upSyncPendingChallengeData: ArrayList<UserChallengeData>
        get() {
            // Returns the rows flagged by insertUserChallengeData when upSyncPending was true;
            // rows stay in this list until they are written again with the flag cleared.
            val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select * from user_challenge_data where upsync_pending = 1", null)
            val list = ArrayList<UserChallengeData>()
            try {
                if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                    do {
                        val userChallengeData = buildUserChallengeData(cursor)
                        list.add(userChallengeData)
                    } while (cursor.moveToNext())
                }
            } catch (ex: Exception) {
                ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            } finally {
                cursor?.close()
            }
            return list
        }

    /**
     * Never returns null: a missing row, or any error while reading, yields a fresh object that
     * only has the requested id set.
     */
    fun getUserChallengeData(challengeId: String): UserChallengeData {
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select * from user_challenge_data where challenge_id = ?", arrayOf(challengeId))
        return try {
            if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                UserChallengeData.Builder().id(challengeId).build()
            } else {
                buildUserChallengeData(cursor)
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            UserChallengeData.Builder().id(challengeId).build()
        } finally {
            cursor?.close()
        }
    }

    fun getUserChallengeDataByIds(challengeIds: ArrayList<String>): HashMap<String, UserChallengeData?> {
        val db = SelriVioDatabase.getInstance()!!.writableDatabase
        // Each id is quoted and escaped before being joined into the IN list. Example: ids a and
        // b'c become in ('a','b''c'), so a quote inside an id cannot end the literal.
        val cursor = db.rawQuery("select * from user_challenge_data where challenge_id in (" + TextUtils.join(",", challengeIds.map { DatabaseUtils.sqlEscapeString(it) }) + ")", null)
        val challengeDataMap = HashMap<String, UserChallengeData?>()
        try {
            if (cursor != null && cursor.count > 0 && cursor.moveToFirst()) {
                do {
                    val userChallengeData = buildUserChallengeData(cursor)
                    // Entries are keyed by the stored challenge_id. Requested ids with no row are
                    // simply absent, so callers must handle a missing key.
                    challengeDataMap[userChallengeData.id!!] = userChallengeData
                } while (cursor.moveToNext())
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            cursor?.close()
        }
        return challengeDataMap
    }

    fun insertCategories(categories: List<Category>) {
        val writableDatabase = SelriVioDatabase.getInstance()!!.writableDatabase
        writableDatabase.beginTransaction()
        try {
            var transactionResult = true
            for (category in categories) {
                // The && short-circuits, so after the first failed insert the remaining categories
                // are not attempted at all.
                transactionResult = transactionResult && insertCategory(writableDatabase, category)
            }
            // Without the success mark, endTransaction rolls back every row inserted in this
            // batch. One failed category therefore leaves the table as it was before the call.
            if (transactionResult) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            writableDatabase.endTransaction()
        }
    }

    // Joins the caller's transaction when a database is given, otherwise runs in its own.
    fun insertUserChallengeData(existingDb: SQLiteDatabase?, challengeData: UserChallengeData): Boolean {
        // This is the same joining pattern as the private inserters, and it is public so other
        // batches can add a row to their own transaction.
        val isNewTransaction = existingDb == null
        val writableDatabase = existingDb ?: SelriVioDatabase.getInstance()!!.writableDatabase
        if (isNewTransaction) {
            writableDatabase.beginTransaction()
        }
        try {
            val values = ContentValues()
            values.put("challenge_id", challengeData.id)
            // The flags are written as 1 or 0 because buildUserChallengeData treats only 1 as
            // true.
            values.put("is_unlocked", if (challengeData.isUnlocked) 1 else 0)
            values.put("win_count", challengeData.winCount)
            values.put("lose_count", challengeData.loseCount)
            values.put("draw_count", challengeData.drawCount)
            // winMoves is stored in the min_moves column.
            values.put("min_moves", challengeData.winMoves)
            values.put("upsync_pending", if (challengeData.upSyncPending) 1 else 0)
            values.put("last_modification_time", challengeData.lastModificationTime)
            writableDatabase.insertWithOnConflict("user_challenge_data", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            if (isNewTransaction) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            return false
        } finally {
            if (isNewTransaction) {
                writableDatabase.endTransaction()
            }
        }
        return true
    }

    /**
     * Works like insertCategories: one transaction for the whole list, no further inserts after
     * the first failure, and a rollback of the entire batch unless every challenge succeeded.
     */
    fun insertChallenges(challenges: List<Challenge>) {
        val db = SelriVioDatabase.getInstance()!!.writableDatabase
        db.beginTransaction()
        try {
            var transactionResult = true
            for (challenge in challenges) {
                transactionResult = transactionResult && insertChallenge(db, challenge)
            }
            if (transactionResult) {
                db.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Follows the same all-or-nothing batch rule as insertCategories, with each row passed to
     * insertUserChallengeData in joined mode.
     */
    fun insertUserChallengeDataList(challengeDataList: List<UserChallengeData>) {
        val writableDatabase = SelriVioDatabase.getInstance()!!.writableDatabase
        writableDatabase.beginTransaction()
        try {
            var transactionResult = true
            for (userChallengeData in challengeDataList) {
                transactionResult = transactionResult && insertUserChallengeData(writableDatabase, userChallengeData)
            }
            if (transactionResult) {
                writableDatabase.setTransactionSuccessful()
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
        } finally {
            writableDatabase.endTransaction()
        }
    }

    fun getLastChallengeModificationTime(): Long {
        // The newest challenge timestamp is read from the first row of a descending sort, and an
        // empty table gives 0.
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery("select last_modification_time from challenge order by last_modification_time desc", null)
        return try {
            if (cursor == null || !cursor.moveToFirst()) {
                0L
            } else {
                cursor.getLong(cursor.getColumnIndex("last_modification_time"))
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            0L
        } finally {
            cursor.close()
        }
    }

    fun getNextChallengeId(challenge: Challenge): String? {
        // Picks the challenge that follows this one in the same category, ordered like
        // getActiveChallenges with the id breaking ties. Example: with the current challenge at
        // priority 3 and peers at 3 and 5, the other priority-3 challenge is returned when it comes
        // later, else the priority-5 one. The result is null when no such challenge remains.
        val query = "select challenge_id from challenge where priority >= " + challenge.priority + " AND (priority > ? OR last_modification_time < ? OR (last_modification_time = ? AND challenge_id > ?)) AND challenge_id != ? AND category_id = ? AND status = " + ChallengeStatus.ACTIVE.id() + " ORDER BY priority ASC, last_modification_time DESC, challenge_id ASC LIMIT 0,1"
        // The timestamp is bound twice, once for the strictly-older test and once for the
        // equal-time tie, where the challenge_id comparison decides.
        val time = challenge.lastModificationTime.toString()
        // The arguments fill the placeholders in this order: priority, time, time, id for the
        // tie-break, id for the self-exclusion, and category id. Example: for the current
        // challenge (priority 3, time 100, id c2), the peer (3, 90, c9) passes by being older, (3,
        // 100, c1) fails because c1 sorts before c2, and (5, 200, x) passes by higher priority.
        // The sort then returns c9 first.
        val cursor = SelriVioDatabase.getInstance()!!.writableDatabase.rawQuery(query, arrayOf(challenge.priority.toString(), time, time, challenge.id.toString(), challenge.id.toString(), challenge.categoryId.toString()))
        return try {
            // LIMIT 0,1 returns at most one row, so an empty cursor means the current challenge is
            // last in its category under this order.
            if (cursor == null || cursor.count <= 0 || !cursor.moveToFirst()) {
                null
            } else {
                cursor.getString(cursor.getColumnIndex("challenge_id"))
            }
        } catch (ex: Exception) {
            ErrorLogger.logException(ChallengeDao::class.java.simpleName, ex)
            null
        } finally {
            cursor?.close()
        }
    }
}

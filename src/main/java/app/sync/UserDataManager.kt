/*
 * Keeps the user's challenge progress, categories and challenges in step with Firebase Realtime
 * Database, and keeps small per-user counters in preferences. Challenge progress is first
 * down-synced once: a single-value listener merges the remote entries with local rows, sets a done
 * flag and calls back into upSyncUserChallengesIfDue. After that, up-syncs push the rows marked
 * pending and store them as clean. Categories and challenges are fetched incrementally by
 * lastModificationTime. Each fetch waits for the migration flag and is throttled by an interval
 * from remote config. The preference helpers track first open, reward points, consecutive play
 * days and difficulty.
 */
package app.sync

import android.content.Context
import app.ui.AppExecutors
import app.ui.DateUtils
import app.ui.ErrorLogger
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.game.Category
import com.selrivio.selvono.model.game.Challenge
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.UserChallengeData
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.entity.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.io.File
import java.util.Calendar

object UserDataManager {

    /**
     * Works depth-first, deleting children before their directory because File.delete only removes
     * empty directories; a plain file skips the loop and is deleted directly, and null does
     * nothing.
     */
    private fun deleteRecursively(f: File?) {
        if (f != null && f.isDirectory) {
            val children = f.list()!!
            for (child in children) {
                deleteRecursively(File(f, child))
            }
        }
        f?.delete()
    }

    /**
     * Runs on the cached pool, scheduled by upSyncUserChallengesIfDue; any exception is logged
     * here and not rethrown to the pool.
     */
    private fun upSyncUserChallenges(user: User, application: SelriVioApplication) {
        try {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val userChallengesRef = firebaseDatabase
                .getReference("user_challenge_ref").child(user.uid)

            // Until the first down-sync finishes, nothing local is pushed; the listener merges
            // remote data, sets the flag and re-enters through upSyncUserChallengesIfDue, so local
            // rows are only uploaded after remote ones have been merged in.
            if (!PreferenceDao.readBoolean(application, "PREF_IS_USER_CHALLENGE_DOWN_SYNC_DONE")) {
                attachUserChallengeListener(userChallengesRef)
            } else {
                val pendingUpSyncChallengeList = ChallengeDao.upSyncPendingChallengeData
                val count = pendingUpSyncChallengeList.size
                if (count > 0) {
                    // One timestamp is shared by every row in this batch.
                    val time = Calendar.getInstance().timeInMillis
                    for (data in pendingUpSyncChallengeList) {
                        data.lastModificationTime = time
                        // Cleared before setValue so the remote copy also carries false, and so
                        // that after the local save below these rows no longer appear in the
                        // pending list.
                        data.upSyncPending = false
                        userChallengesRef
                            .child(data.id!!)
                            .setValue(data)
                    }
                    // Saves the new timestamps and cleared flags locally.
                    ChallengeDao.insertUserChallengeDataList(pendingUpSyncChallengeList)
                }
                // Written even when nothing was pending, so the throttle applies. The down-sync
                // branch skips it, so the listener's follow-up call is not throttled by this run.
                PreferenceDao.writeLong(
                    application,
                    "PREF_LAST_USER_CHALLENGE_UP_SYNC_TIME",
                    Calendar.getInstance().timeInMillis
                )
            }
        } catch (e: Exception) {
            val tag = UserDataManager::class.java.simpleName
            ErrorLogger.logException(tag, e)
        }
    }

    /**
     * Each child under the user's node is decoded; children that decode to null are skipped.
     */
    class UserChallengeDownSyncListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            try {
                val dataList = mutableListOf<UserChallengeData>()
                val idList = ArrayList<String>()

                for (dSnapshot in dataSnapshot.children) {
                    val data = dSnapshot.getValue(UserChallengeData::class.java)
                    if (data != null) {
                        dataList.add(data)
                        // An entry with a null id throws here; the catch logs it, nothing is saved
                        // and the done flag stays false.
                        idList.add(data.id!!)
                    }
                }

                val size = dataList.size
                if (size > 0) {
                    // Merge remote entries with the locally stored ones before saving
                    val map = ChallengeDao.getUserChallengeDataByIds(idList)
                    for (data in dataList) {
                        if (map.containsKey(data.id)) {
                            val dbChallengeData = map[data.id]!!
                            data.consume(dbChallengeData)
                        }
                    }
                    ChallengeDao.insertUserChallengeDataList(dataList)
                }

                // Set even when the remote list is empty, so a user with no remote data still
                // moves on to up-syncing.
                PreferenceDao.writeBoolean(
                    SelriVioApplication.getInstance(),
                    "PREF_IS_USER_CHALLENGE_DOWN_SYNC_DONE",
                    true
                )

                // Goes through the synchronized, throttled entry point rather than calling
                // upSyncUserChallenges directly.
                upSyncUserChallengesIfDue()
            } catch (e: Exception) {
                val tag = UserDataManager::class.java.simpleName
                ErrorLogger.logException(tag, e)
            }
        }

        /**
         * The done flag is not set, so the next up-sync attempt starts another down-sync.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            val tag = UserDataManager::class.java.simpleName
            ErrorLogger.logException(tag, Exception(databaseError.message))
        }
    }

    /**
     * Reads the node once; no lasting listener is left attached.
     */
    private fun attachUserChallengeListener(userChallengeRef: DatabaseReference) {
        userChallengeRef.addListenerForSingleValueEvent(UserChallengeDownSyncListener())
    }

    /**
     * Locks on the object, serialising the throttle check and scheduling; the upload itself runs
     * later on the pool, outside the lock.
     */
    @Synchronized
    fun upSyncUserChallengesIfDue() {
        val application = SelriVioApplication.getInstance()
        val lastUserChallengeDataUpSyncTime = PreferenceDao.readLong(
            application,
            "PREF_LAST_USER_CHALLENGE_UP_SYNC_TIME"
        )
        val interval = RemoteConfigHelper.getInt("user_challenge_upsync_time")
        val currentTime = Calendar.getInstance().timeInMillis
        // Times are in milliseconds. With interval 3600000 and current 3601500, a last sync at
        // 2000 returns (2000 > 1500), while one at 1000 proceeds.
        if (lastUserChallengeDataUpSyncTime > currentTime - interval) return

        // With no signed-in user nothing is scheduled and the sync time is left unchanged.
        val user: User? = SelriVioSDK.getInstance().user
        if (user != null) {
            AppExecutors.cachedPool.execute {
                upSyncUserChallenges(user, application)
            }
        }
    }

    @Synchronized
    fun flushPending() {
    }

    /**
     * The default of true makes the first call write false and the open time; every later call
     * changes nothing.
     */
    fun recordFirstAppOpen(context: Context) {
        val isFirstAppLaunch = PreferenceDao.readBooleanOrDefault(
            context,
            "PREF_IS_FIRST_APP_LAUNCH",
            true
        )
        if (isFirstAppLaunch) {
            PreferenceDao.writeBoolean(context, "PREF_IS_FIRST_APP_LAUNCH", false)
            PreferenceDao.writeLong(
                context,
                "PREF_FIRST_APP_OPEN_TIME",
                Calendar.getInstance().timeInMillis
            )
        }
    }

    /**
     * Returns early until the default migration flag is set; runs on the caller's thread.
     */
    fun downSyncCategories() {
        val isDefaultMigrationDone = PreferenceDao.readBoolean(
            SelriVioApplication.getInstance(),
            "PREF_IS_DEFAULT_CHALLENGES_MIGRATION_DONE"
        )
        if (!isDefaultMigrationDone) return

        // The newest modification time stored locally, used as the lower bound of the query below.
        val lastCategoryModificationTime = ChallengeDao.getLastCategoryModificationTime()
        val lastCategoryDownSyncTime = PreferenceDao.readLong(
            SelriVioApplication.getInstance(),
            "PREF_LAST_CATEGORY_DOWN_SYNC_TIME"
        )
        val interval = RemoteConfigHelper.getInt("categories_downsync_time")
        val currentTime = Calendar.getInstance().timeInMillis
        // Same throttle rule as the up-sync, using the categories interval.
        if (lastCategoryDownSyncTime > currentTime - interval) return

        // Fetch only categories modified after the newest one stored locally
        FirebaseDatabase.getInstance()
            .getReference("categories_ref")
            .orderByChild("lastModificationTime")
            .startAt((lastCategoryModificationTime + 1).toDouble())
            .addListenerForSingleValueEvent(CategoryDownSyncListener())
    }

    /**
     * Stores the decoded categories; onCancelled writes no sync time, so the next call is not
     * throttled and retries.
     */
    class CategoryDownSyncListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val categoryList = mutableListOf<Category>()
            for (postSnapshot in dataSnapshot.children) {
                val category = postSnapshot.getValue(Category::class.java)
                if (category != null) {
                    categoryList.add(category)
                }
            }
            // Called even with an empty list, and the sync time below is still recorded.
            ChallengeDao.insertCategories(categoryList)
            PreferenceDao.writeLong(
                SelriVioApplication.getInstance(),
                "PREF_LAST_CATEGORY_DOWN_SYNC_TIME",
                Calendar.getInstance().timeInMillis
            )
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    }

    /**
     * Mirrors the category listener; the application is passed in and used for the preference
     * write.
     */
    class ChallengeDownSyncListener(private val application: SelriVioApplication) : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            val challengeList = mutableListOf<Challenge>()
            for (postSnapshot in dataSnapshot.children) {
                val challenge = postSnapshot.getValue(Challenge::class.java)
                if (challenge != null) {
                    challengeList.add(challenge)
                }
            }
            ChallengeDao.insertChallenges(challengeList)
            PreferenceDao.writeLong(
                application,
                "PREF_LAST_CHALLENGES_DOWN_SYNC_TIME",
                Calendar.getInstance().timeInMillis
            )
        }

        override fun onCancelled(databaseError: DatabaseError) {}
    }

    /**
     * The same order as downSyncCategories: migration flag, throttle, then the incremental query;
     * here the query setup is wrapped so that failures are logged.
     */
    fun downSyncChallenges() {
        val application = SelriVioApplication.getInstance()
        val isDefaultMigrationDone = PreferenceDao.readBoolean(
            application,
            "PREF_IS_DEFAULT_CHALLENGES_MIGRATION_DONE"
        )
        if (!isDefaultMigrationDone) return

        try {
            val lastChallengeDownSyncTime = PreferenceDao.readLong(
                application,
                "PREF_LAST_CHALLENGES_DOWN_SYNC_TIME"
            )
            val interval = RemoteConfigHelper.getInt("challenge_downsync_time")
            val currentTime = Calendar.getInstance().timeInMillis
            if (lastChallengeDownSyncTime > currentTime - interval) return

            val lastChallengeModificationTime = ChallengeDao.getLastChallengeModificationTime()
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val challengesRef = firebaseDatabase.getReference("challenges_ref")
            // Fetch only challenges modified after the newest one stored locally
            challengesRef
                .orderByChild("lastModificationTime")
                .startAt((lastChallengeModificationTime + 1).toDouble())
                .addListenerForSingleValueEvent(ChallengeDownSyncListener(application))
        } catch (e: Exception) {
            val tag = UserDataManager::class.java.simpleName
            ErrorLogger.logException(tag, e)
        }
    }

    fun onGameResult(context: Context, gameResult: GameResult, points: Int, tokens: Int) {
    }

    fun getFirstAppOpenTime(context: Context): Long {
        return PreferenceDao.readLong(context, "PREF_FIRST_APP_OPEN_TIME")
    }

    /**
     * Falls back to level 2 when no level has been saved.
     */
    fun getSinglePlayerDifficulty(context: Context): Int {
        return PreferenceDao.readInt(context, "PREF_SINGLE_PLAYER_DIFFICULTY_LEVEL", 2)
    }

    fun getRewardPoints(context: Context): Int {
        return PreferenceDao.readInt(context, "PREF_REWARD_POINTS", 0)
    }

    /**
     * A plain read-modify-write with no upper bound; the cap is only checked in
     * refillRewardPoints.
     */
    fun addRewardPoints(context: Context, points: Int) {
        val currentPoints = PreferenceDao.readInt(context, "PREF_REWARD_POINTS", 0)
        PreferenceDao.writeInt(context, "PREF_REWARD_POINTS", currentPoints + points)
    }

    /**
     * Grants the daily points when DateUtils.daysBetween reports at least one day since the last
     * grant. The cap only gates the grant and does not clamp it: with a maximum of 100, daily
     * points of 20 and a balance of 90, the new balance is 110. At or above the cap, the grant
     * time is not advanced, so the next call after the balance drops grants at once.
     */
    fun refillRewardPoints(context: Context) {
        val lastEditTime = PreferenceDao.readLong(context, "PREF_REWARD_POINTS_ADD_TIME")
        val calLastEditTime = Calendar.getInstance()
        calLastEditTime.timeInMillis = lastEditTime
        val calCurrent = Calendar.getInstance()
        val daysBetween = DateUtils.daysBetween(calLastEditTime, calCurrent)
        if (daysBetween > 0) {
            val points = PreferenceDao.readInt(context, "PREF_REWARD_POINTS", 0)
            if (points < RemoteConfigHelper.maxRewardPoints) {
                addRewardPoints(context, RemoteConfigHelper.getDailyRewardPoints().toInt())
                PreferenceDao.writeLong(
                    context,
                    "PREF_REWARD_POINTS_ADD_TIME",
                    calCurrent.timeInMillis
                )
            }
        }
    }

    fun getLastPlayDate(context: Context): Long {
        return PreferenceDao.readLong(context, "PREF_USER_LAST_PLAY_DATE")
    }

    fun setSinglePlayerDifficulty(context: Context, level: Int) {
        PreferenceDao.writeInt(context, "PREF_SINGLE_PLAYER_DIFFICULTY_LEVEL", level)
    }

    /**
     * Counts consecutive days of play, starting again at 1 after a gap of more than a day.
     */
    fun updatePlayDaysCount(context: Context) {
        val lastPlayDate = PreferenceDao.readLong(context, "PREF_USER_LAST_PLAY_DATE")

        // Zero means no play has been recorded, so the streak starts at 1.
        if (lastPlayDate == 0L) {
            PreferenceDao.writeLong(
                context,
                "PREF_USER_LAST_PLAY_DATE",
                Calendar.getInstance().timeInMillis
            )
            PreferenceDao.writeInt(context, "PREF_USER_PLAY_DAYS_COUNT", 1)
        } else {
            val calLastPlayDate = Calendar.getInstance()
            calLastPlayDate.timeInMillis = lastPlayDate
            val calCurrentDate = Calendar.getInstance()
            val playDaysCount = PreferenceDao.readInt(context, "PREF_USER_PLAY_DAYS_COUNT", 0)
            val days = DateUtils.daysBetween(calLastPlayDate, calCurrentDate)

            // If daysBetween returns 1, a count of 4 becomes 5; a gap of 3 resets it to 1; a
            // result of 0 writes nothing, so repeat plays on the same day do not raise the count.
            if (days >= 1) {
                PreferenceDao.writeInt(
                    context,
                    "PREF_USER_PLAY_DAYS_COUNT",
                    if (days == 1L) (playDaysCount + 1) else 1
                )
                // The last play date only moves forward when the count was updated.
                PreferenceDao.writeLong(
                    context,
                    "PREF_USER_LAST_PLAY_DATE",
                    Calendar.getInstance().timeInMillis
                )
            }
        }
    }

    fun getPlayDaysCount(context: Context): Int {
        return PreferenceDao.readInt(context, "PREF_USER_PLAY_DAYS_COUNT", 0)
    }

    /**
     * Clears app data except "lib" directory.
     */
    fun clearAppDataExceptLib(context: Context) {
        // The parent of the cache directory is treated as the app's data directory; every
        // top-level entry except "lib" is removed, including the cache directory itself.
        val cacheDir = context.getCacheDir()
        val appDir = File(cacheDir.getParent())
        if (appDir.exists()) {
            val children = appDir.list()
            for (s in children!!) {
                if (s != "lib") {
                    deleteRecursively(File(appDir, s))
                }
            }
        }
    }
}

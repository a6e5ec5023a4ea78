/*
 * Describes each kind of push notification the app handles and the checks it runs before showing
 * one. buildExtraData turns the JSON extra into typed PushNotificationData,
 * isValidationDataAvailable says whether that data can be checked, isValidNotification decides
 * whether the notification still applies, and intent builds the activity stack. The day each type
 * was last shown is kept in preferences under a key suffixed with the entry's description, and
 * valueOf maps a numeric type id to its entry.
 */
package com.selrivio.selvono.model

import android.content.Intent

import androidx.core.app.TaskStackBuilder

import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.view.activity.DashboardActivity

import app.sync.UserDataManager

import app.ui.DateUtils
import app.ui.ErrorLogger

import com.google.gson.Gson

import com.selrivio.selvono.database.dao.PreferenceDao

enum class FirebasePushNotificationType(val id: Int, val description: String) {
    CHASE_BACK(1, "CB") {
        override fun intent(extras: PushNotificationData) : TaskStackBuilder {
            val taskBuilder: TaskStackBuilder = TaskStackBuilder.create(SelriVioApplication.getInstance())
            val intent = Intent(SelriVioApplication.getInstance(), DashboardActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The value is this entry's id, 1, so the dashboard intent carries the type id under
            // notification_id.
            intent.putExtra("notification_id", id)
            taskBuilder.addNextIntent(intent)
            return taskBuilder
        }

        // The cast throws ClassCastException for any other data type, so check
        // isValidationDataAvailable first. Example: cutOffTime 86400 passes only when the last
        // play was more than 24 hours before the start of today.
        override fun isValidNotification(extras: PushNotificationData): Boolean {

            val lastPlayDate = UserDataManager.getLastPlayDate(SelriVioApplication.getInstance())
            // A last play date of 0 passes without reading the cut-off, so no cast of the data
            // happens in that case.
            if (lastPlayDate == 0L)
                return true

            val chaseBackData = extras as ChaseBackPushNotificationData
            // cutOffTime is in seconds, hence the * 1000 to compare it with millisecond times.
            // With cutOffTime 3600, the last play must be earlier than one hour before the start
            // of today.
            return lastPlayDate < (DateUtils.startOfTodayMillis()
                    - chaseBackData.cutOffTime * 1000)
        }

        // Returns false for null, for any other data class, or for a cut-off of 0, so a true
        // result means the cast in isValidNotification succeeds.
        override fun isValidationDataAvailable(data: PushNotificationData?): Boolean {
            data ?: return false
            if (data !is ChaseBackPushNotificationData)
                return false
            return data.cutOffTime != 0L
        }

        // Null or empty JSON returns null without parsing, and a parse exception is logged and
        // also returns null, so callers handle both through one null result.
        override fun buildExtraData(jsonData: String?): PushNotificationData? {
            jsonData ?: return null
            if (jsonData.isEmpty())
                return null
            return try {
                Gson().fromJson(jsonData,ChaseBackPushNotificationData::class.java)
            } catch (exc: Exception) {
                ErrorLogger.logException(FirebasePushNotification::class.java.simpleName, exc)
                null
            }
        }
    } ;


    /**
     * Reads the value that saveLastNotificationTime stores, under 'last_notification_time_CB' for
     * CHASE_BACK.
     */
    fun lastNotificationTime(): Long {
        return PreferenceDao.readLong(SelriVioApplication.getInstance(), "last_notification_time_" + description)
    }

    fun saveLastNotificationTime() {
        // Records the start of today in milliseconds under this entry's key.
        PreferenceDao.writeLong(SelriVioApplication.getInstance(), "last_notification_time_" + description, DateUtils.startOfTodayMillis())
    }

    abstract fun buildExtraData(jsonData: String?): PushNotificationData?

    abstract fun intent(extras: PushNotificationData) : TaskStackBuilder

    abstract fun isValidNotification(extras: PushNotificationData) : Boolean

    abstract fun isValidationDataAvailable(data: PushNotificationData?) : Boolean

    companion object {
        /**
         * Filled from values() in the init block below, keyed by id.
         */
        private val types = HashMap<Int, FirebasePushNotificationType>()

        init {
            for (type in FirebasePushNotificationType.values()) {
                types[type.id] = type
            }
        }

        /**
         * Returns null for an id that no entry has, rather than throwing.
         */
        fun valueOf(id: Int): FirebasePushNotificationType? {
            return types[id]
        }
    }
}

/*
 * Keeps the device's Firebase topic subscriptions in line with values stored through
 * PreferenceDao, and turns incoming push payloads into system notifications.
 * launchAllUsersTopicSync runs on an IO coroutine. It subscribes once to the all-users topic, then
 * runTimeZoneSync compares the saved time zone topic with one built from the current offset.
 * Results of subscribing and unsubscribing come back through success listeners that run a
 * Callback, and the Callback writes the preference state. The clearing callback calls
 * runTimeZoneSync again, so a changed zone becomes an unsubscribe followed by a subscribe.
 * onPushReceived parses JSON with Gson and filters by app version, type validation and permission
 * before showNotification builds and posts the notification.
 */
package app.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import analytics.AnalyticsTracker
import res.IconRes
import app.ui.DateUtils
import app.ui.ErrorLogger
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.model.Callback
import com.selrivio.selvono.model.FirebasePushNotification
import com.selrivio.selvono.model.FirebasePushNotificationType
import com.selrivio.selvono.model.PushNotificationData
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.notification.SDKNotificationChannel
import com.selrivio.sdk.utils.SDKUiUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import com.google.gson.Gson

object PushMessaging {
    // Subscribes to the all-users topic if not done yet, then syncs the time zone topic
    fun launchAllUsersTopicSync() {
        // The preference read runs on Dispatchers.IO rather than the caller's thread; a new scope
        // is made on each call and no reference to it is kept.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            // The flag is written only by AllUsersSubscribeCallback after Firebase reports
            // success, so a failed or interrupted subscription leaves it false and the next launch
            // tries again.
            val alreadyDone =
                    PreferenceDao.readBoolean(SelriVioApplication.getInstance(),
                                              getTopicSubscriptionKey("topic_all_users"))
            if (!alreadyDone)
            {
                // The first argument is used only as the type label in analytics events; here it
                // matches the topic name.
                subscribeToTopic("topic_all_users",
                                 "topic_all_users",
                                 AllUsersSubscribeCallback())
            }

            // The subscribe above is asynchronous, so the time zone sync starts without waiting
            // for it and runs even when the all-users topic is already done.
            runTimeZoneSync()
        }
    }

    /**
     * Handles three cases. If nothing is saved, it subscribes to the current topic. If the saved
     * topic differs, it only unsubscribes, and ClearTimeZoneCallback empties the saved value and
     * calls back in here, so the first branch then subscribes. If the two are equal, nothing
     * happens. Example: saved "topic_tz_asia0" and current "topic_tz_asia2" gives an unsubscribe
     * from the first, then a second pass that subscribes to the second.
     */
    private fun runTimeZoneSync()
    {
        val savedTimeZoneDelta: String? = getSavedTimeZoneDelta()
        val newTimeZoneDelta: String = asiaTimeZoneTopic()
        ErrorLogger.logMessage(
                "FirebasePushMessaging",
                "savedTimeZoneDelta " + savedTimeZoneDelta + " newTimeZoneDelta " + newTimeZoneDelta)

        // The empty string is what ClearTimeZoneCallback writes, so a cleared value is handled the
        // same as one never saved.
        if (savedTimeZoneDelta == null || savedTimeZoneDelta.isEmpty())
        {
            // Subscribe to the new one
            subscribeToTopic("topic_tz",
                             newTimeZoneDelta,
                             SaveTimeZoneCallback(newTimeZoneDelta))
        }
        else if (savedTimeZoneDelta != newTimeZoneDelta)
        {
            // Unsubscribe from the last one
            unsubscribeFromTopic("topic_tz",
                                 savedTimeZoneDelta,
                                 ClearTimeZoneCallback())
        }
    }

    /**
     * Firebase reports the outcome through a Task, so the callback runs only on success and some
     * time after this method returns. The try block catches only exceptions thrown while starting
     * the request; failures reported later go to the failure listener.
     */
    private fun subscribeToTopic(type: String, topic: String, callback: Callback)
    {
        try
        {
            val listener = TopicSubscribedHandler(callback, type, topic)
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                             .addOnSuccessListener(listener)
                             .addOnFailureListener { error -> onSubscribeFailure(type, topic, error) }
        }
        catch (error: Exception)
        {
            ErrorLogger.logException(AnalyticsTracker::class.java.simpleName, error)
        }
    }

    /**
     * No callback runs on failure, so no preference is written and the same subscription is tried
     * again on the next sync.
     */
    private fun onSubscribeFailure(type: String, topic: String, error: Exception)
    {
        ErrorLogger.logException("FirebasePushMessaging", error)
        AnalyticsTracker.logEventWithDetails("TopicSubscribeFailed",
                                             "TopicSubscribeFailed_" + type,
                                             "TopicSubscribeFailed_" + topic,
                                             "TopicSubscribeFailed_" + topic)
    }

    /**
     * If unsubscribing fails, the saved topic stays in place, so the next sync sees the mismatch
     * again and retries the unsubscribe before any new subscription.
     */
    private fun unsubscribeFromTopic(type: String, topic: String, callback: Callback)
    {
        try
        {
            val listener = TopicUnsubscribedHandler(callback, type, topic)
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                             .addOnSuccessListener(listener)
                             .addOnFailureListener { error -> onUnsubscribeFailure(type, topic, error) }
        }
        catch (error: Exception)
        {
            ErrorLogger.logException(AnalyticsTracker::class.java.simpleName, error)
        }
    }

    private fun onUnsubscribeFailure(type: String, topic: String, error: Exception)
    {
        ErrorLogger.logException("FirebasePushMessaging", error)
        AnalyticsTracker.logEventWithDetails(
                "TopicUnSubscribeFailed",
                "TopicUnSubscribeFailed_" + type,
                "TopicUnSubscribeFailed_" + topic,
                "TopicUnSubscribeFailed_" + topic)
    }

    /**
     * The topic name is the fixed prefix with the helper's value appended by string concatenation;
     * for example, a value of -3 gives "topic_tz_asia-3".
     */
    private fun asiaTimeZoneTopic(): String
    {
        val hoursFromKolkata = DateUtils.getHoursFromKolkata()
        return "topic_tz_asia" + hoursFromKolkata
    }

    /**
     * The result is nullable; runTimeZoneSync treats null and empty as "no topic saved".
     */
    private fun getSavedTimeZoneDelta(): String?
    {
        return PreferenceDao.readString(SelriVioApplication.getInstance(),
                                        "timezone_delta_asia_topic")
    }

    /**
     * Example: "topic_all_users" gives the key "is_topic_subscribed_topic_all_users".
     */
    private fun getTopicSubscriptionKey(topic: String): String
    {
        return "is_topic_subscribed_" + topic
    }

    /**
     * Added without an executor, Play Services Task listeners run on the main thread. The
     * callback, including its preference writes and any follow-up sync, therefore runs there,
     * before the success event is logged.
     */
    private class TopicSubscribedHandler(
        private val callback: Callback,
        private val type: String,
        private val topic: String) : OnSuccessListener<Void?>
    {
        override fun onSuccess(unused: Void?)
        {
            callback.call()
            AnalyticsTracker.logEventWithDetails(
                    "TopicSubscribed",
                    "TopicSubscribed_" + type,
                    "TopicSubscribed_" + topic,
                    "TopicSubscribed_" + topic)
        }
    }

    /**
     * Mirrors TopicSubscribedHandler for unsubscribe results. The callback runs first, so
     * ClearTimeZoneCallback can start the follow-up subscribe before this event is logged.
     */
    private class TopicUnsubscribedHandler(
        private val callback: Callback,
        private val type: String,
        private val topic: String) : OnSuccessListener<Void?>
    {
        override fun onSuccess(unused: Void?)
        {
            callback.call()
            AnalyticsTracker.logEventWithDetails(
                    "TopicUnsubscribed",
                    "TopicUnsubscribed_" + type,
                    "TopicUnsubscribed_" + topic,
                    "TopicUnsubscribed_" + topic)
        }
    }

    /**
     * Null or empty data returns before anything is logged, so such pushes leave no analytics
     * trace.
     */
    fun onPushReceived(title: String?, dataStr: String?)
    {
        if (dataStr == null || dataStr.isEmpty())
        {
            return
        }

        AnalyticsTracker.logEventWithDetails(
                "PushNotification",
                "OnPushNotificationReceived_" + title,
                "OnPushNotificationReceived",
                "OnPushNotificationReceived")
        try
        {
            val mapper = Gson()
            // Malformed JSON throws and is caught below. Gson can also return null, for example
            // for the JSON literal null, which the next check handles.
            val notification = mapper.fromJson<FirebasePushNotification>(dataStr,
                                                                  FirebasePushNotification::class.java)

            if (notification == null)
            {
                return
            }

            // 82 is the fixed version number that every comparison below uses.
            ErrorLogger.logMessage("FirebasePushMessaging",
                                   "CurrentAppVersion " + 82)

            // && binds tighter than ||, so this reads (max > 0 and 82 > max) or 82 < min, and a
            // max of 0 or less means no upper limit. Examples: min 80 and max 81 is rejected
            // because 82 > 81; max 0 and min 90 is rejected because 82 < 90; max 0 and min 0 is
            // accepted.
            if (notification.maxAppVersion > 0 &&
                    82 > notification.maxAppVersion ||
                82 < notification.minAppVersion)
            {
                AnalyticsTracker.logEventWithDetails(
                        "PushNotification",
                        "PushNotification_AppVersionNotSupported",
                        "PushNotification_AppVersionNotSupported",
                        "PushNotification_AppVersionNotSupported")
            }
            else
            {
                // The numeric type is looked up here. A null result ends handling silently, and
                // any exception thrown is caught by the outer catch.
                val type = FirebasePushNotificationType.valueOf(
                        notification.type)
                if (type != null)
                {
                    AnalyticsTracker.logEventWithDetails(
                            "PushNotification",
                            "PushNotification_" + type.description,
                            "PushNotification_" + type.description,
                            "PushNotification_" + type.description)
                    // The checks run in order: extra data present and valid, then applicable, then
                    // permission granted. The first one that fails logs its own event and stops,
                    // so only a push that passes all three is shown.
                    val pushData = type.buildExtraData(notification.extra)
                    if (pushData == null || !type.isValidationDataAvailable(pushData))
                    {
                        AnalyticsTracker.logEventWithDetails(
                                "PushNotification",
                                "PushNotification_ValidationMissing",
                                "PushNotification_" + type.description + "ValidationMissing",
                                "PushNotification_" + type.description + "ValidationMissing")
                    }
                    else if (!type.isValidNotification(pushData))
                    {
                        AnalyticsTracker.logEventWithDetails(
                                "PushNotification",
                                "PushNotification_NotApplicable",
                                "PushNotification_" + type.description + "NotApplicable",
                                "PushNotification_" + type.description + "NotApplicable")
                    }
                    else if (!canShowNotifications())
                    {
                        AnalyticsTracker.logEventWithDetails(
                                "PushNotification",
                                "PushNotification_NoPermission",
                                "PushNotification_" + type.description + "NoPermission",
                                "PushNotification_" + type.description + "NoPermission")
                    }
                    else
                    {
                        AnalyticsTracker.logEventWithDetails(
                                "PushNotification",
                                "PushNotification_Shown",
                                "PushNotification_" + type.description + "Shown",
                                "PushNotification_" + type.description + "Shown")
                        showNotification(notification, type, pushData)
                    }
                }
            }
        }
        catch (error: Exception)
        {
            // Catches parse errors and anything thrown while building or posting the notification,
            // so a bad payload never escapes to the caller.
            ErrorLogger.logException("FirebasePushMessaging", error)
        }
    }

    fun canShowNotifications(): Boolean
    {
        // before Android 13 posting notifications needs no runtime permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            return true
        }

        // for tiramisu onwards check the runtime permission
        if (ContextCompat.checkSelfPermission(
                        SelriVioApplication.getInstance(),
                        Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED)
        {
            return false
        }

        return true
    }

    private fun showNotification(notification: FirebasePushNotification,
                                 pushType: FirebasePushNotificationType,
                                 pushData: PushNotificationData)
    {
        val intent = pushType.intent(pushData)

        // notification.type is the request code, so pushes of the same type share one
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras. FLAG_IMMUTABLE exists
        // only from Android M, hence the version check.
        val pendingIntent = intent.getPendingIntent(
                notification.type,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
        )
        // From Android O on, the sound and priority set on the builder are ignored in favour of
        // the channel's settings; they apply only on older versions.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val manager = SelriVioApplication.getInstance()
                                        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelType = SDKNotificationChannel.DEFAULT
        // notification channels and groups exist from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Recreating an existing channel updates only its name and description. Running this
            // on every push therefore adds no duplicates, but a later change to importance will
            // not reach channels that already exist.
            val channel = NotificationChannel(
                    SelriVioSDK.getInstance().client.notificationChannelId(channelType),
                    SelriVioSDK.getInstance().client.notificationChannelName(channelType),
                    NotificationManager.IMPORTANCE_HIGH)
            channel.description = SelriVioSDK.getInstance().client.notificationChannelDescription(channelType)
            channel.group = SelriVioSDK.getInstance().client.notificationGroupId(channelType.notificationGroup())
            // The group is registered before the channel that refers to it by id.
            manager.createNotificationChannelGroup(
                    NotificationChannelGroup(
                            SelriVioSDK.getInstance().client.notificationGroupId(channelType.notificationGroup()),
                            SelriVioSDK.getInstance().client.notificationGroupName(channelType.notificationGroup())
                    )
            )
            manager.createNotificationChannel(channel)
        }

        val builder = NotificationCompat.Builder(SelriVioApplication.getInstance(),
                                                 SelriVioSDK.getInstance().client.notificationChannelId(
                                                         channelType))
                                                       .setLargeIcon(
                                                               BitmapFactory.decodeResource(
                                                                       SelriVioApplication.getInstance()
                                                                                         .resources,
                                                                       IconRes.notification_icon))
                                                       .setColor(SelriVioApplication.getInstance()
                                                                                   .resources.getColor(
                                                               R.color.light_grey))
                                                       .setContentTitle(notification.title)
                                                       .setContentText(notification.body)
                                                       .setSubText(notification.summary)
                                                       .setAutoCancel(true)
                                                       .setPriority(notification.priority)
                                                       .setSound(soundUri)
                                                       .setStyle(NotificationCompat.BigTextStyle()
                                                                                   .setBigContentTitle(notification.title)
                                                                                   .bigText(notification.body)
                                                                                   .setSummaryText(notification.summary))
                                                       .setContentIntent(pendingIntent)
                                                       .setSmallIcon(IconRes.notification_icon)

        // Adding the primary cta if available
        if (!SDKUiUtils.isEmpty(notification.primaryCTA))
        {
            // The action reuses the body's PendingIntent, so the button opens the same destination
            // as tapping the notification.
            builder.addAction(
                    R.drawable.icn_play_notification,
                    notification.primaryCTA,
                    pendingIntent
            )
        }

        // The type is the notification id, so a new push of the same type replaces the one already
        // shown instead of adding another.
        manager.notify(notification.type, builder.build())
        // Reached only after notify, so pushes that were filtered out or that threw never update
        // the last-shown time.
        pushType.saveLastNotificationTime()
    }

    /**
     * Runs after a successful time zone subscribe and stores the topic name that runTimeZoneSync
     * compares against on later launches.
     */
    private class SaveTimeZoneCallback(private val newTimeZoneDelta: String) : Callback
    {
        override fun call(vararg params: Any?)
        {
            PreferenceDao.writeString(SelriVioApplication.getInstance(),
                                      "timezone_delta_asia_topic",
                                      newTimeZoneDelta)
            // Mark as subscribed
            PreferenceDao.writeBoolean(
                    SelriVioApplication.getInstance(),
                    getTopicSubscriptionKey("topic_tz"),
                    true)
        }
    }

    /**
     * Runs after a successful unsubscribe. It empties the saved topic and clears the flag, then
     * calls runTimeZoneSync, which now finds nothing saved and subscribes to the current topic.
     */
    private class ClearTimeZoneCallback : Callback
    {
        override fun call(vararg params: Any?)
        {
            PreferenceDao.writeString(SelriVioApplication.getInstance(),
                                      "timezone_delta_asia_topic",
                                      "")
            // Mark as unsubscribed
            PreferenceDao.writeBoolean(
                    SelriVioApplication.getInstance(),
                    getTopicSubscriptionKey("topic_tz"),
                    false)
            runTimeZoneSync()
        }
    }

    /**
     * Written only on success, so the check in launchAllUsersTopicSync skips the subscription from
     * then on.
     */
    private class AllUsersSubscribeCallback : Callback
    {
        override fun call(vararg params: Any?)
        {
            // Mark ALL user topic subscribed
            PreferenceDao.writeBoolean(
                    SelriVioApplication.getInstance(),
                    getTopicSubscriptionKey("topic_all_users"),
                    true)
        }
    }
}

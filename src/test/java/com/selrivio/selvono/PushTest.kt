/*
 * Passes push payloads to the SDK's handler and reads back the one notification it posts,
 * returning the intents a tap on it starts, or an empty list when nothing is posted. A chase-back
 * notification depends on the granted notification permission, the payload's version bounds and
 * the last-play time written to preferences. A payload with a path opens a stack of screens.
 */
package com.selrivio.selvono

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.OnlineGameDashboardActivity
import com.selrivio.sdk.SelriVioSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Push messages as the SDK's messaging service hands them on: the app's own (a chase-back) and the SDK's (a path). */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    /**
     * One day in milliseconds; playedDaysAgo(3) writes the current time minus 259,200,000.
     */
    private val day = 24 * 3_600_000L

    private fun push(data: Map<String, String>): List<Intent> {
        // Cancelling first means singleOrNull sees only this push's notification; two
        // notifications would also read as none.
        manager.cancelAll()
        SelriVioSDK.getInstance().handleFirebasePushNotification("Come back", data)
        ShadowLooper.idleMainLooper()
        val shown = shadowOf(manager).allNotifications.singleOrNull() ?: return emptyList()
        // The content intent's saved intents are the screens its tap starts, in order.
        return shadowOf(shown.contentIntent).savedIntents.toList()
    }

    /**
     * The default maxVersion of 0 still posts in the first test, so 0 sets no upper bound. The
     * version check passes with both bounds at 82 and fails with a maximum of 81 or a minimum of
     * 83.
     */
    private fun chaseBack(minVersion: Int = 80, maxVersion: Int = 0) = push(mapOf("title" to "Come back",
        "body" to "Your move", "summary" to "", "type" to "1", "priority" to "1", "primaryCTA" to "Play",
        "minAppVersion" to "$minVersion", "maxAppVersion" to "$maxVersion", "extra" to """{"cutOffTime":86400}"""))

    private fun playedDaysAgo(days: Long) = PreferenceDao.writeLong(app, "PREF_USER_LAST_PLAY_DATE", System.currentTimeMillis() - days * day)

    @Test
    fun pushShowsANotificationWhoseTapOpensTheDashboard() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        playedDaysAgo(3)
        val open = chaseBack().single()
        assertEquals(DashboardActivity::class.java.name, open.component!!.className)
        assertEquals(1, open.getIntExtra("notification_id", -1))
        Robolectric.buildActivity(DashboardActivity::class.java, open).setup()

        // The onlineinvite path opens the dashboard with the online dashboard above it.
        val invite = push(mapOf("path" to "onlineinvite", "body" to "Play with me"))
        assertEquals(listOf(DashboardActivity::class.java.name, OnlineGameDashboardActivity::class.java.name),
            invite.map { it.component!!.className })
    }

    /**
     * Without the permission nothing is posted. Once it is granted, version bounds that exclude
     * the app, or a last play recorded today, each stop the notification.
     */
    @Test
    fun pushNeedsASupportedVersionAnAbsentPlayerAndThePermission() {
        playedDaysAgo(3)
        assertEquals(0, chaseBack().size)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertEquals(1, chaseBack(minVersion = 82, maxVersion = 82).size)
        assertEquals(0, chaseBack(maxVersion = 81).size)
        assertEquals(0, chaseBack(minVersion = 83).size)
        playedDaysAgo(0)
        assertEquals(0, chaseBack().size)
    }
}

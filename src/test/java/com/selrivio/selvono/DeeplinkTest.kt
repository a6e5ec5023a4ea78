/*
 * Opens a screen with a VIEW intent carrying a link and checks which screens it starts, in order.
 * opened() builds the screen, waits until the launcher has inserted its store products and its
 * worker threads are idle, runs the main looper, and then drains the started intents oldest first.
 * A join link with a room id builds Dashboard then the online dashboard, and building that screen
 * from the second intent starts the shared room with the same id. The online-invite path leads to
 * the invitation inbox, while the dashboard path and any unknown path lead only to the Dashboard.
 */
package com.selrivio.selvono

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomActivity
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.LauncherActivity
import com.selrivio.selvono.view.activity.OnlineGameDashboardActivity
import iam.store.RemoveAdsManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A VIEW intent (the manifest's filters) builds the task stack to the screen its path names. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkTest {

    @Test
    fun aJoinLinkOpensTheSharedRoomWithItsCode() {
        // The rid query value has to reach the shared room unchanged as its match room id.
        val stack = opened(LauncherActivity::class.java, "https://selvono.publisher.example/join?rid=12345678")
        assertEquals(listOf(DashboardActivity::class.java.name, OnlineGameDashboardActivity::class.java.name),
            stack.map { it.component!!.className })
        // Building the online screen from the intent that was started is what passes the deep link
        // on to its next screen.
        val online = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java, stack[1]).setup().get()
        val room = shadowOf(online).nextStartedActivity
        assertEquals(SharedRoomActivity::class.java.name, room.component!!.className)
        assertEquals("12345678", room.getStringExtra(SharedRoomActivity.EXTRA_MATCH_ROOM_ID))
    }

    @Test
    fun eachPathOpensItsScreenAndAnyOtherTheDashboard() {
        val invite = opened(DashboardActivity::class.java, "selvono://play/onlineinvite").last()
        val online = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java, invite).setup().get()
        assertEquals(InvitationInboxActivity::class.java.name, shadowOf(online).nextStartedActivity.component!!.className)

        // A path the app does not recognise falls back to the Dashboard alone, the same as the
        // explicit dashboard path.
        for (link in listOf("selvono://play/dashboard", "https://selvono.publisher.example/somewhere")) {
            val stack = opened(LauncherActivity::class.java, link)
            assertEquals(listOf(DashboardActivity::class.java.name), stack.map { it.component!!.className })
        }
    }

    /** The intents started, in order, after the screen opened the link (the Launcher once its products are in). */
    private fun opened(screen: Class<out Activity>, link: String): List<Intent> {
        // setup() runs create, start and resume, so the link is handled before the wait below
        // starts.
        val activity = Robolectric.buildActivity(screen, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
        // The worker sets the flag and then posts its navigation to the main thread: wait for both.
        val worker = CustomThreadPoolExecutor.threadPoolExecutor
        // Polls for at most 500 rounds of 10 ms; once products are inserted and no worker is
        // active, the remaining rounds do not sleep.
        if (activity is LauncherActivity) repeat(500) {
            if (!RemoveAdsManager.isDefaultIamProductsInserted(activity) || worker.activeCount > 0) Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
        // nextStartedActivity gives the latest first.
        return generateSequence { shadowOf(activity).nextStartedActivity }.toList().reversed()
    }
}

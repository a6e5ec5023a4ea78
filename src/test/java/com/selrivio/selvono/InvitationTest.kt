package com.selrivio.selvono

import android.view.View
import android.widget.TextView
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.invitation.select.SelectOpponentActivity
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.OnlineGameDashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import res.ViewIds
import java.util.UUID
import com.selrivio.sdk.R as SdkR

@RunWith(RobolectricTestRunner::class)
class InvitationTest {
    private val tag = UUID.randomUUID().toString().substring(0, 6)
    private val ann = "Ann$tag"
    private val bob = "Bob$tag"

    @Before
    fun setUp() {
        ShadowChoreographer.setPaused(true)
    }


    /** Ann finds Bob by name in Play with friends and invites him; then Bob's device shows the Dashboard. */
    private fun annInvitesBob(): Triple<ActivityController<OnlineGameDashboardActivity>, ActivityController<SelectOpponentActivity>, DashboardActivity> {
        signIn(bob)
        val annDashboard = onlineDashboard(ann)
        val friends = tapTo(annDashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001).second
        friends.get().findViewById<View>(SdkR.id.tv_search).performClick()
        friends.get().findViewById<TextView>(SdkR.id.et_search).text = bob
        friends.get().findViewById<View>(SdkR.id.tv_search_action).performClick()
        idle(500)
        val found = ArrayList<View>()
        friends.get().findViewById<View>(SdkR.id.rv_search_result).findViewsWithText(found, "Play", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
        idle(500)
        signIn(bob)
        val bobDashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle(500)
        assertEquals("$ann invites you to a game", text(bobDashboard, R.id.tvMessage))
        return Triple(annDashboard, friends, bobDashboard)
    }

    @Test
    fun anInvitationShowsAsASnackbarAndIsAcceptedFromTheInbox() {
        val (annDashboard, annFriends, bobDashboard) = annInvitesBob()
        bobDashboard.findViewById<View>(R.id.tvPlay).performClick()
        val online = shadowOf(bobDashboard).nextStartedActivity
        assertEquals(1, online.getIntExtra("deeplink", 0))
        assertFalse(bobDashboard.isFinishing)
        val bobOnline = Robolectric.buildActivity(OnlineGameDashboardActivity::class.java, online).setup()
        val (request, inbox) = openStarted(bobOnline, InvitationInboxActivity::class.java, 9003)
        idle(500)
        val invitation = inbox.get().findViewById<View>(SdkR.id.ll_invitations)
        assertEquals(ann, invitation.findViewById<TextView>(SdkR.id.tv_player).text.toString())
        invitation.findViewById<View>(SdkR.id.tv_accept).performClick()
        idle(1000)

        returnTo(bob, bobOnline, request, inbox.get())
        val bobGame = openGame(bobOnline, 9007)
        returnTo(ann, annDashboard, annFriends.intent, annFriends.get())
        val annGame = openGame(annDashboard, 9007)
        idle(4000)
        assertEquals(bob, text(annGame, ViewIds.opponentNameText))
        assertEquals(ann, text(bobGame, ViewIds.opponentNameText))
    }

    @Test
    fun dismissingTheSnackbarDeclinesTheInvitation() {
        val (_, annFriends, bobDashboard) = annInvitesBob()
        bobDashboard.findViewById<View>(R.id.tvDismiss).performClick()
        idle(500)
        assertTrue(annFriends.get().isFinishing)
        assertEquals(102, shadowOf(annFriends.get()).resultCode)
    }
}

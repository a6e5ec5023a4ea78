/*
 * Plays an invitation between two players through the friends screen, the Dashboard snackbar and
 * the invitation inbox. annInvitesBob() signs Bob in, then has Ann search for him by name and tap
 * his Play button, and then signs Bob in again so that the next Dashboard built is Bob's, showing
 * Ann's invitation. search() and plays() find players by typing a name and collecting the views
 * whose text is "Play". After the invitation, Bob either accepts from the inbox, after which both
 * sides start a game and each sees the other as opponent, or dismisses the snackbar, which ends
 * Ann's friends screen with a result.
 */
package com.selrivio.selvono

import android.view.View
import android.widget.TextView
import com.selrivio.sdk.client.multiplayer.PlayWithFriendsCache
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationInboxActivity
import com.selrivio.sdk.client.multiplayer.invitation.select.SelectOpponentActivity
import com.selrivio.selvono.view.activity.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import res.ViewIds
import java.util.UUID
import com.selrivio.sdk.R as SdkR

@RunWith(RobolectricTestRunner::class)
class InvitationTest {
    /**
     * A random suffix makes the names unique on every run, so a search by name finds only this
     * run's player.
     */
    private val tag = UUID.randomUUID().toString().substring(0, 6)
    private val ann = "Ann$tag"
    private val bob = "Bob$tag"

    @Before
    fun setUp() = ShadowChoreographer.setPaused(true)

    /** Ann finds Bob by name in Play with friends and invites him; then Bob's device shows its Dashboard. */
    private fun annInvitesBob(): Triple<Device, Opened<SelectOpponentActivity>, DashboardActivity> {
        // Bob must be signed in once before Ann can find him; the second signIn(bob) makes him the
        // current player again before his Dashboard is built.
        signIn(bob)
        val annDevice = Device(ann)
        val opened = tapTo(annDevice.dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001)
        // single() fails unless the search finds exactly one player, and the click sends the
        // invitation.
        search(opened.screen, bob).single().performClick()
        idle(500)
        signIn(bob)
        val bobDashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        idle(500)
        assertEquals("$ann invites you to a game", bobDashboard.text(R.id.tvMessage))
        return Triple(annDevice, opened, bobDashboard)
    }

    /** Searches [name] on the friends screen; the Play buttons of the players found. */
    private fun search(friends: SelectOpponentActivity, name: String): List<View> {
        // Opens the search field, types the name, runs the search and collects the Play buttons
        // from the result list.
        friends.click(SdkR.id.tv_search)
        friends.findViewById<TextView>(SdkR.id.et_search).text = name
        friends.click(SdkR.id.tv_search_action)
        idle(500)
        return plays(friends.view(SdkR.id.rv_search_result))
    }

    /**
     * findViewsWithText adds every view under list whose text contains "Play", so the count is the
     * number of players listed.
     */
    private fun plays(list: View) = ArrayList<View>().also { list.findViewsWithText(it, "Play", View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun aReopenedSearchAndARebuiltFriendsScreenStillListThePlayers() {
        val bobInfo = signIn(bob).buildPlayer()
        val annDevice = Device(ann)
        PlayWithFriendsCache.getInstance().addGameFriend(bobInfo)
        val friends = tapTo(annDevice.dashboard, ViewIds.playWithFriendsButton, SelectOpponentActivity::class.java, 9001).screen
        // Searching, closing the search and searching again must still list exactly one player.
        repeat(2) {
            assertEquals(1, search(friends, bob).size)
            friends.click(SdkR.id.iv_close_search)
        }
        // A Facebook link that succeeds builds the friends screen again, on top of the first.
        friends.onSignInSuccess()
        idle(500)
        val screens = friends.rootView()
        // The rebuilt screen is the last child of the root, and its game friends list must still
        // show Bob from the cache.
        assertEquals(1, plays(screens.getChildAt(screens.childCount - 1).findViewById(SdkR.id.rv_game_friends)).size)
    }

    @Test
    fun anInvitationShowsAsASnackbarAndIsAcceptedFromTheInbox() {
        val (annDevice, annFriends, bobDashboard) = annInvitesBob()
        bobDashboard.click(R.id.tvPlay)
        val online = shadowOf(bobDashboard).nextStartedActivity
        // Play on the snackbar starts the online dashboard with deeplink 1 and leaves Bob's
        // Dashboard open.
        assertEquals(1, online.getIntExtra("deeplink", 0))
        assertFalse(bobDashboard.isFinishing)
        val bobDevice = Device(bob, online)
        val inbox = openStarted(bobDevice.dashboard, InvitationInboxActivity::class.java, 9003)
        idle(500)
        val invitation = inbox.screen.view(SdkR.id.ll_invitations)
        assertEquals(ann, invitation.findViewById<TextView>(SdkR.id.tv_player).text.toString())
        invitation.findViewById<View>(SdkR.id.tv_accept).performClick()
        idle(1000)
        // Both devices start their games from the screens they are on, and 4 s of looper time lets
        // the match connect.
        bobDevice.startGame(inbox)
        annDevice.startGame(annFriends)
        idle(4000)
        assertEquals(bob, annDevice.game.text(ViewIds.opponentNameText))
        assertEquals(ann, bobDevice.game.text(ViewIds.opponentNameText))
    }

    @Test
    fun dismissingTheSnackbarDeclinesTheInvitation() {
        val (_, annFriends, bobDashboard) = annInvitesBob()
        bobDashboard.click(R.id.tvDismiss)
        idle(500)
        // Dismissing the snackbar finishes Ann's waiting friends screen and sets its result code
        // to 102.
        assertTrue(annFriends.screen.isFinishing)
        assertEquals(102, shadowOf(annFriends.screen).resultCode)
    }
}

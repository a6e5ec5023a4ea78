/*
 * Starts the app as the launcher does, then opens every activity whose class name begins with
 * com.selrivio from an intent carrying the extras it needs, and saves a picture of each screen.
 * GraphicsMode NATIVE makes Robolectric draw real pixels. The Config qualifiers fix a 480 by 800
 * dp mdpi screen, so each PNG is 480 by 800 pixels. launch waits until the default in-app products
 * are stored before a test goes on. friendsRoom opens a shared room in this process that
 * SharedRoomActivity can join, and picture lays out and draws whatever activity it is given.
 */
package com.selrivio.selvono

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ProgressBar
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreator
import com.selrivio.sdk.client.multiplayer.invitation.select.creator.SharableRoomCreatorCallback
import com.selrivio.sdk.client.multiplayer.invitation.sharedroom.SharedRoomActivity
import com.selrivio.sdk.entity.MatchRoom
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameData
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.SavedGame
import com.selrivio.selvono.view.activity.ChallengePlayActivity
import com.selrivio.selvono.view.activity.ChallengesActivity
import com.selrivio.selvono.view.activity.DashboardActivity
import com.selrivio.selvono.view.activity.LauncherActivity
import com.selrivio.selvono.view.activity.OnlineGamePlayActivity
import com.selrivio.selvono.view.activity.SavedGameReviewActivity
import iam.store.RemoveAdsManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import res.ViewIds
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The start (README): the app as the launcher starts it (the Application from the manifest, then
 * LauncherActivity, whose timer runs to the Dashboard), and every screen from its own intent with
 * the extras the app gives it. Each screen reached is printed and drawn to target/screens/<name>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
class StartAppTest {

    @Test
    fun launcherImportsTheDefaultsAndOpensTheDashboard() {
        assertTrue(RuntimeEnvironment.getApplication() is SelriVioApplication)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val launcher = launch(launch)
        // After one second of looper time the timer must be partway, with progress neither 0 nor
        // 100 and the launcher still open.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        picture(launcher)
        val progress = launcher.findViewById<ProgressBar>(ViewIds.timerProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        assertTrue(progress.progress in 1..99)
        assertFalse(launcher.isFinishing)

        // One more second ends the timer: the Dashboard intent has been started and the launcher
        // is finishing.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        assertTrue(launcher.isFinishing)
        picture(Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get())

        // The defaults imported on start must include at least two active challenge categories,
        // the first holding challenges.
        val categories = ChallengeDao.getActiveCategories()
        assertTrue(categories.size >= 2)
        assertTrue(ChallengeDao.getActiveChallenges(categories[0].id).isNotEmpty())
    }

    @Test
    fun everyScreenOpensFromItsOwnIntent() {
        launch(null)
        SelriVioSDK.getInstance().completeSignIn("Starter", "starter@example.com")
        val category = ChallengeDao.getActiveCategories()[0].id
        // A two-player game that player one won on the bottom row, saved as the result popup does.
        val moves = ArrayList((0..6).map { Piece(it / 2, it % 2, if (it % 2 == 0) Turn.PLAYER_ONE else Turn.PLAYER_TWO) })
        // Tracing the index, moves 0, 2, 4 and 6 are player one's Pieces (0,0), (1,0), (2,0) and
        // (3,0): four in a row along the first argument with 0 in the second. Player two holds
        // (0,1), (1,1) and (2,1).
        SavedGameDao.saveGame(null, SavedGame(0, "Saved", 2, null, GameData(moves, GameResult.PLAYER_ONE_WIN), 0, "Player 2"))
        // The game screen gets what the shared-room screen returned on joining a friend's room.
        val joined = Robolectric.buildActivity(SharedRoomActivity::class.java, roomIntent(friendsRoom("20000002"))).setup().get()
        ShadowLooper.idleMainLooper()
        // The join must hand back RESULT_OK, and its result intent is the base of the online
        // game's intent below. It used room 20000002, kept apart from 10000001, which the loop's
        // SharedRoomActivity is given.
        assertEquals(Activity.RESULT_OK, shadowOf(joined).resultCode)
        val extras = mapOf(
            ChallengesActivity::class.java to Intent().putExtra(ChallengesActivity.getCategoryIdExtraKey(), category),
            ChallengePlayActivity::class.java to Intent()
                .putExtra(ChallengePlayActivity.challengeIdExtraKey, ChallengeDao.getActiveChallenges(category)[0].id),
            SavedGameReviewActivity::class.java to Intent().putExtra("extra_game_id", SavedGameDao.loadAllGames()[0].gameId),
            SharedRoomActivity::class.java to roomIntent(friendsRoom("10000001")),
            OnlineGamePlayActivity::class.java to Intent(shadowOf(joined).resultIntent).putExtra("extra_request_code", 9007),
        )
        val context = RuntimeEnvironment.getApplication()
        // The prefix also matches com.selrivio.sdk, which is how the SDK's SharedRoomActivity
        // comes into the loop. Activities of other packages are left out.
        val activities = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).activities!!
            .filter { it.name.startsWith("com.selrivio") }
        for (info in activities) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<out Activity>
            val intent = Intent(context, type)
            // Only the extras are copied from the map's intent, so the component set just above
            // stays. Activities with no entry get an intent naming only their class.
            extras[type]?.let { intent.putExtras(it) }
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            picture(activity)
            // Each screen stays open, but the shared room, which joins the friend's room and hands it back.
            assertTrue(info.name, !activity.isFinishing || type == SharedRoomActivity::class.java)
        }
    }

    private fun launch(intent: Intent?): LauncherActivity {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // The default in-app products go in on a worker thread.
        repeat(500) { if (!RemoveAdsManager.isDefaultIamProductsInserted(launcher)) Thread.sleep(10) }
        // The wait above is at most 500 rounds of 10 ms, about 5 s. Rounds after the products are
        // in only check and do not sleep.
        assertTrue(RemoveAdsManager.isDefaultIamProductsInserted(launcher))
        return launcher
    }

    private fun roomIntent(code: String) = Intent().putExtra(SharedRoomActivity.EXTRA_MATCH_ROOM_ID, code)

    /** A friend's shared room (another player of this process), open under this code. */
    private fun friendsRoom(code: String): String {
        val variant = SelriVioSDK.getInstance().client.defaultGameVariant()
        // The friend gets the id friend- plus the code, this SDK's version and its default
        // variant.
        val friend = PlayerInfo("friend-$code", "Friend", null, 0, SelriVioSDK.SDK_VERSION, variant)
        // Every callback is empty: the test only needs the room to exist under the code, not to
        // hear what happens to it.
        SharableRoomCreator(variant, friend, object : SharableRoomCreatorCallback {
            override fun opponentRequested(opponentInfo: PlayerInfo) {}
            override fun roomExpired() {}
            override fun onFail() {}
            override fun opponentJoined(matchRoom: MatchRoom) {}
            override fun opponentOldApp(matchRoom: MatchRoom) {}
        }).createRoom(code)
        return code
    }

    private fun picture(activity: Activity) {
        // The simple class name becomes the file name, so two activities sharing one would
        // overwrite each other's picture.
        val name = activity.javaClass.simpleName
        println("Screen reached: $name")
        // Drawn at the screen size the activity was laid out for (the board places its pieces by it).
        val root = activity.window.decorView
        val width = activity.resources.displayMetrics.widthPixels
        val height = activity.resources.displayMetrics.heightPixels
        // Measured and laid out exactly at the display size, 480 by 800 pixels under the Config,
        // so the layout fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory the tests run in, and mkdirs does nothing
        // when the directory exists.
        val dir = File("target/screens").apply { mkdirs() }
        // PNG is lossless, so the quality of 100 is ignored. use closes the stream even when
        // compress throws.
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

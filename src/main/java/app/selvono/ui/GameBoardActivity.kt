/*
 * Base activity for a board game in which pieces fall into columns, with the animation for each
 * move and the work shared around a game. A move starts in animateColumnHighlight: the current
 * player's pointer slides to the column, then addPieceView creates a piece image, records it in
 * board and runs a fall-and-bounce chain. The chain alternates animateDrop and animateSettle
 * through DropAnimationListener until step 4, then hands control to the subclass through
 * onTurnFinished or onFinalDropDone. The board field must be set before any of this runs, and
 * mirrored decides which colour belongs to which player everywhere a piece is drawn. The activity
 * also saves finished games, can run an action only after an interstitial ad closes, and manages
 * an overlay, the pause dialog's native ad and the keep-screen-on flag.
 */
package app.selvono.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.board.BoardSizeProvider
import app.board.GameBoard
import app.databinding.DialogPauseBinding
import app.databinding.ResultPopupBinding
import app.ui.DateUtils
import app.ui.ErrorLogger
import app.ui.SoundPlayer
import res.AdDimensions
import res.LayoutIds
import res.StringIds
import res.ViewIds
import interstitial.AdClosedListener
import nativead.NativeAdViewHolder
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.BoardType
import com.selrivio.selvono.model.PieceType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameData
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.SavedGame
import com.selrivio.selvono.view.activity.BaseGameActivity
import com.selrivio.selvono.view.activity.MultiPlayerActivity
import com.selrivio.sdk.SelriVioSDK

abstract class GameBoardActivity : BaseGameActivity() {
    /**
     * In this class only getStepOne is used, as the first step of a drop chain; the chain ends
     * when the step reaches 4.
     */
    fun getStepOne()            = 1
    fun getStepTwo()            = 2
    fun getStepThree()          = 3
    fun getStepFour()           = 4
    fun getStepFive()           = 5
    fun getStepSix()            = 6
    fun getStepSeven()          = 7
    fun getStepEight()          = 8
    fun getStepNine()           = 9
    /**
     * Holds -1 until an action is first passed to runActionAfterAd.
     */
    var pendingAction           = -1
        private set
    /**
     * When true, player one gets the yellow pointer and pieces and player two the red ones; when
     * false the colours swap.
     */
    private var mirrored        = true
    private var inputEnabled    = false
    private var resultShown     = false
    /**
     * Read from the stored selection once, when the activity object is created.
     */
    var boardType: BoardType = BoardType.selectedBoardType()
        private set
    var pieceType: PieceType = PieceType.selectedPieceType()
        private set
    /**
     * Every board method below dereferences this with !!, so a subclass must assign it before
     * starting a move, saving or highlighting.
     */
    @JvmField var board: GameBoard? = null
    var pauseDialogBinding: DialogPauseBinding? = null
        private set
    private var resultBinding: ResultPopupBinding? = null

    fun isMirrored(): Boolean = mirrored
    fun setMirrored(mirrored: Boolean) { this.mirrored = mirrored }
    fun isInputEnabled(): Boolean = inputEnabled
    fun setInputEnabled(inputEnabled: Boolean) { this.inputEnabled = inputEnabled }
    fun isResultShown(): Boolean = resultShown
    fun setResultShown(resultShown: Boolean) { this.resultShown = resultShown }
    fun getBoard(): GameBoard? = board
    fun setBoard(board: GameBoard?) { this.board = board }
    fun getResultBinding(): ResultPopupBinding? = resultBinding
    fun setResultBinding(resultBinding: ResultPopupBinding?) { this.resultBinding = resultBinding }

    /**
     * Runs at the end of each falling part of a drop chain, carrying everything needed to start
     * the next part.
     */
    class DropAnimationListener(
        private val step: Int,
        private val finalDrop: Boolean,
        private val activity: GameBoardActivity,
        private val slot: Int,
        private val column: Int,
        private val pieceView: View,
        private val distance: Float,
    ) : Animator.AnimatorListener {

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}

        /**
         * The sound for this step plays first. Steps 1 to 3 hand off to a settle at step + 1,
         * which falls again at that step, so one drop runs fall 1, settle 2, fall 2, settle 3,
         * fall 3, settle 4, fall 4 and then ends here.
         */
        override fun onAnimationEnd(animation: Animator) {
            SoundPlayer.playLevelSound(step)
            // finalDrop decides which subclass callback closes the chain. Only the step-4 fall
            // reports slot and column back.
            if (step == 4) {
                if (finalDrop) activity.onFinalDropDone()
                else activity.onTurnFinished(slot, column)
            } else {
                activity.animateSettle(pieceView, slot, column, step + 1, distance, finalDrop)
            }
        }
    }

    /**
     * Click handler for the overlay in showView. It does nothing, but setting it makes the overlay
     * take the tap.
     */
    private fun ignoreClick(v: View) {}

    /**
     * Called by runActionAfterAd with the action code, either at once or after the interstitial
     * closes.
     */
    abstract fun onAction(action: Int)
    abstract fun onTurnFinished(slot: Int, column: Int)
    abstract fun onFinalDropDone()
    abstract fun getOpponentName(): String

    /**
     * Ad loading starts here so that a later runActionAfterAd may find an interstitial already
     * loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preloadAds()
    }

    private fun preloadAds() {
        adManager.preloadInterstitial(this@GameBoardActivity)
        adManager.loadNativeAd()
    }

    /**
     * Fall time in ms for a step and a board slot. Higher slots fall for less time, and every slot
     * from 5 up uses the last row. Slot 0 gives 300, 200, 100, then 50 for step 4.
     */
    private fun dropDuration(step: Int, slot: Int): Long = when (slot) {
        0 -> when (step) { 1 -> 300L; 2 -> 200L; 3 -> 100L; else -> 50L }
        1 -> when (step) { 1 -> 285L; 2 -> 192L; 3 -> 92L; else -> 45L }
        2 -> when (step) { 1 -> 270L; 2 -> 185L; 3 -> 85L; else -> 40L }
        3 -> when (step) { 1 -> 265L; 2 -> 180L; 3 -> 80L; else -> 38L }
        4 -> when (step) { 1 -> 260L; 2 -> 175L; 3 -> 78L; else -> 38L }
        else -> when (step) { 1 -> 230L; 2 -> 120L; 3 -> 70L; else -> 33L }
    }

    /**
     * Rebound time in ms. Settles only run for steps 2 to 4, so step 4 takes the else value. For
     * slot 0 the three settles last 250, 100 and 50 ms.
     */
    private fun settleDuration(step: Int, slot: Int): Long = when (slot) {
        0 -> when (step) { 2 -> 250L; 3 -> 100L; else -> 50L }
        1 -> when (step) { 2 -> 230L; 3 -> 90L; else -> 45L }
        2 -> when (step) { 2 -> 210L; 3 -> 80L; else -> 40L }
        3 -> when (step) { 2 -> 200L; 3 -> 75L; else -> 38L }
        4 -> when (step) { 2 -> 195L; 3 -> 72L; else -> 36L }
        else -> when (step) { 2 -> 180L; 3 -> 65L; else -> 32L }
    }

    // Bounce target: each later step rebounds by a smaller fraction of the drop distance
    private fun bounceOffset(step: Int, distance: Float): Float = when (step) {
        // These are target translations, not deltas. With distance 800, the piece rises back to
        // 600 at step 2, 700 at step 3 and 750 at step 4.
        2 -> distance - distance / 4
        3 -> distance - distance / 8
        else -> distance - distance / 16
    }

    /**
     * Records the action before anything else, because the ad listener reads the field rather than
     * the argument.
     */
    fun runActionAfterAd(action: Int) {
        pendingAction = action
        // When an interstitial is ready, the action waits until the ad closes.
        if (adManager.isInterstitialLoaded()) {
            adManager.setInterstitialListener(object : AdClosedListener {
                // This reads pendingAction when the ad closes rather than capturing the action,
                // so it gets whatever value the field holds at that time.
                override fun onAdClosed() { onAction(pendingAction) }
            })
            adManager.showInterstitial(this)
        } else {
            // With no interstitial loaded, the action runs synchronously and no listener is
            // installed.
            onAction(action)
        }
    }

    /**
     * Animates the fall to distance with the view's own animator, which starts by itself on the
     * next frame. Setting a listener replaces the one from the previous step, so only one listener
     * drives the chain at a time.
     */
    fun animateDrop(
        pieceView: View,
        slot: Int,
        column: Int,
        step: Int,
        distance: Float,
        finalDrop: Boolean = false
    ) {
        pieceView.animate()
            .translationY(distance)
            .setListener(DropAnimationListener(step, finalDrop, this, slot, column, pieceView, distance))
            .setInterpolator(AccelerateInterpolator())
            .setDuration(dropDuration(step, slot))
    }

    /**
     * Moves both column pointers to the column, where column 3 with a cell size of 100 gives
     * translationX 300. Only the current player's pointer is animated, and the piece is added once
     * it arrives.
     */
    fun animateColumnHighlight(column: Int) {

        // The pointer is chosen by turn and mirrored together: player one uses yellow when
        // mirrored and red otherwise, and player two the reverse.
        val currentPointer: View = if (board!!.currentTurn == Turn.PLAYER_ONE) {
            if (mirrored) findViewById(ViewIds.yellowPointer) else findViewById(ViewIds.redPointer)
        } else {
            if (mirrored) findViewById(ViewIds.redPointer) else findViewById(ViewIds.yellowPointer)
        }
        val otherPointer: View = if (board!!.currentTurn == Turn.PLAYER_ONE) {
            if (mirrored) findViewById(ViewIds.redPointer) else findViewById(ViewIds.yellowPointer)
        } else {
            if (mirrored) findViewById(ViewIds.yellowPointer) else findViewById(ViewIds.redPointer)
        }
        // The waiting player's pointer jumps straight to the column without animating.
        otherPointer.translationX = board!!.getCellSize().toFloat() * column.toFloat()
        currentPointer.animate()
            .translationX(board!!.getCellSize().toFloat() * column.toFloat())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {}
                // The piece is created only after the pointer has reached the column, so the
                // pointer and the piece line up.
                override fun onAnimationEnd(animation: Animator) {
                    addPieceView(column)
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
    }

    /**
     * Rises from the resting point to the bounce target with deceleration, then falls again at the
     * same step, which the drop listener then moves on.
     */
    private fun animateSettle(
        pieceView: View,
        slot: Int,
        column: Int,
        step: Int,
        distance: Float,
        finalDrop: Boolean
    ) {
        pieceView.animate()
            .translationY(bounceOffset(step, distance))
            .setListener(object : Animator.AnimatorListener {

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {

                    // The step is not increased here. DropAnimationListener is the only place that
                    // advances it.
                    animateDrop(pieceView, slot, column, step, distance, finalDrop)
                }
            })
            .setInterpolator(DecelerateInterpolator())
            .setDuration(settleDuration(step, slot))
    }

    /**
     * Places a new piece for the current player at the top of the column and starts its drop.
     */
    private fun addPieceView(column: Int) {

        // Slot index comes from the board, so it reflects the pieces already added to this column.
        val slotIndex = board!!.findDropRow(column)
        val pieceView = createPieceImage(board!!.currentTurn)

        // The piece is recorded in the board model before it is shown, so the board already holds
        // it while the drop is still animating.
        board!!.addPiece(board!!.currentTurn, slotIndex, column, pieceView)

        val pieceLayout = findViewById<RelativeLayout>(ViewIds.pieceContainer)
        // The image was inflated without attaching, so it is added to the container here, then
        // resized to the piece size.
        pieceLayout.addView(pieceView)

        val baseSize = board!!.getPieceSize()
        pieceView.apply {
            layoutParams = layoutParams.apply { width = baseSize;height =
                baseSize }
            invalidate()
        }

        // Centres the piece in its column. With cell 100, column 2 and piece 80, this gives 200 +
        // 50 - 40 = 210, before the dimension offset is added.
        val centerOffset = (board!!.getCellSize() * column + board!!.getCellSize() / 2) - (baseSize / 2)
        pieceView.translationX = centerOffset + resources.getDimension(AdDimensions.pieceOffsetX)

        // Slot indices count from the opposite edge to screen Y. With 6 rows, slot 0 maps
        // to row 5, the lowest on screen.
        val mirroredSlot = BoardSizeProvider.rows - slotIndex - 1
        // Centres the piece vertically in its row. With 6 rows, cell 100 and piece 80, slot 0 maps
        // to row 5 and gives 500 + 50 - 40 = 460, plus the Y offset.
        val finalY = mirroredSlot * board!!.getCellSize() + board!!.getCellSize() / 2 - baseSize / 2 +
                resources.getDimension(AdDimensions.pieceOffsetY)
        // The drop chain starts at step 1 with finalDrop false, so it ends in onTurnFinished.
        animateDrop(pieceView, slotIndex, column, getStepOne(), finalY)
    }

    /**
     * Inflates a piece image using the same colour rule as the pointers. The container is passed
     * only for layout params, and the caller adds the view.
     */
    fun createPieceImage(turn: Turn): View {
        return if (turn == Turn.PLAYER_ONE) {
            if (mirrored)
                (layoutInflater.inflate(LayoutIds.pieceYellow, findViewById<ViewGroup>(ViewIds.pieceContainer), false) as ImageView)
                    .apply { setImageResource(pieceType.yellowPiece()) }
            else
                (layoutInflater.inflate(LayoutIds.pieceRed, findViewById<ViewGroup>(ViewIds.pieceContainer), false) as ImageView)
                    .apply { setImageResource(pieceType.redPiece()) }
        } else {
            if (mirrored)
                (layoutInflater.inflate(LayoutIds.pieceRed, findViewById<ViewGroup>(ViewIds.pieceContainer), false) as ImageView)
                    .apply { setImageResource(pieceType.redPiece()) }
            else
                (layoutInflater.inflate(LayoutIds.pieceYellow, findViewById<ViewGroup>(ViewIds.pieceContainer), false) as ImageView)
                    .apply { setImageResource(pieceType.yellowPiece()) }
        }
    }

    /**
     * The icon appears 500 ms after this call, posted on the popup's root view.
     */
    fun showResultIcon(resultBinding: ResultPopupBinding) {
        val container = resultBinding.root
        container.postDelayed({ showResultStatusIcon(resultBinding) }, 500)
    }

    /**
     * The icon is made visible before it pops in. With start 0, both axes grow from zero.
     */
    private fun showResultStatusIcon(resultBinding: ResultPopupBinding) {
        resultBinding.ivResultIcon.visibility = View.VISIBLE

        resultBinding.ivResultIcon.apply {
            animatePopIn(this, 0)
        }
    }

    /**
     * Builds a save record from the board's move list and the result, and stores it under a key
     * made from the result, the mode and the server time.
     */
    fun saveGame(gameResult: GameResult, mode : Int, playerName :String? = null) {
        // The timestamp is read before the server time is updated at the end, so the key and the
        // record use the same value.
        val timestamp   = SelriVioSDK.getInstance().serverTime()
        val saveName    = buildSaveKey(gameResult, timestamp, mode)
        val pieces      = board!!.moveList()
        val gameData    = GameData(pieces, gameResult)
        val opponent    = getOpponentName()
        // Timestamp, key and opponent name all come from calls made just above.
        val savedGame   = SavedGame(
            0, saveName, mode, playerName, gameData, timestamp, opponent)
        SavedGameDao.saveGame(null, savedGame)
        // Runs after the save call, using this activity as context.
        SelriVioSDK.getInstance().userClient(this).updateServerTime()
    }

    /**
     * Scales a view to full size in 200 ms. scaleX always starts at 0, while scaleY starts at
     * start, so start 1 widens the view without growing it in height.
     */
    fun animatePopIn(view: View, start : Int) {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", start.toFloat(), 1f)
            )
            duration = 200
            start()
        }
    }

    /**
     * Picks the result text and prefixes it by mode. For example, mode 2 with a draw gives "LM_" +
     * the draw text + "_" + the formatted time. Modes other than 1 to 3 use "OM".
     */
    private fun buildSaveKey(gameResult: GameResult, timestamp: Long, mode: Int): String {
        var resultTextId = StringIds.playerTwoWon
        // A draw is checked before a player-one win, and any other result counts as a player-two
        // win.
        if (gameResult.isDraw()) {
            resultTextId = StringIds.draw
        } else if (gameResult.playerOneWon()) {
            resultTextId = StringIds.playerOneWon
        }
        val result = resources.getString(resultTextId)
        return when (mode) {
            1 -> "CP_${result}_${DateUtils.formatTimestamp(timestamp)}"
            2 -> "LM_${result}_${DateUtils.formatTimestamp(timestamp)}"
            3 -> "PM_${result}_${DateUtils.formatTimestamp(timestamp)}"
            else -> "OM_${result}_${DateUtils.formatTimestamp(timestamp)}"
        }
    }
    /**
     * INVISIBLE hides the empty overlay but keeps its space in the layout.
     */
    fun clearOverlay() {
        findViewById<FrameLayout>(ViewIds.overlayContainer).removeAllViews()
        findViewById<FrameLayout>(ViewIds.overlayContainer).visibility = View.INVISIBLE
    }

    /**
     * Replaces whatever the overlay held with view and shows it.
     */
    fun showView(view: View) {
        clearOverlay()
        findViewById<FrameLayout>(ViewIds.overlayContainer).removeAllViews()
        findViewById<FrameLayout>(ViewIds.overlayContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.overlayContainer).addView(view)
        // A click listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        findViewById<FrameLayout>(ViewIds.overlayContainer).setOnClickListener { ignoreClick(it) }
    }

    /**
     * Posted to the root view so the check runs later on the UI thread, after the view positions
     * have been set.
     */
    fun scheduleOverlayHide() {
        findViewById<CoordinatorLayout>(ViewIds.rootLayout).post { hideOverlayIfClear() }
    }

    private fun hideOverlayIfClear() {
        val actionButtons = findViewById<ConstraintLayout>(ViewIds.actionButtons)
        val pointer = findViewById<ImageView>(ViewIds.redPointer)
        // When the bottom edge of the action buttons lies below the top edge of the red pointer,
        // the banner container is removed from the layout entirely.
        if (actionButtons.bottom > pointer.top) {
            findViewById<FrameLayout>(ViewIds.bannerContainer).visibility = View.GONE
        }
    }

    /**
     * Draws a highlight copy of an existing piece on the highlight layer, using the same colour
     * rule as createPieceImage, and shows the overlay behind it.
     */
    fun placePieceView(piece: Piece) {
        val root = findViewById<ViewGroup>(ViewIds.highlightContainer)
        val pieceView = if (piece.player() == Turn.PLAYER_ONE) {
            if (mirrored) {
                (layoutInflater.inflate(LayoutIds.pieceYellow, root, false) as ImageView)
                    .apply { setImageResource(pieceType.yellowPiece()) }
            } else {
                (layoutInflater.inflate(LayoutIds.pieceRed, root, false) as ImageView)
                    .apply { setImageResource(pieceType.redPiece()) }
            }
        } else {
            if (mirrored) {
                (layoutInflater.inflate(LayoutIds.pieceRed, root, false) as ImageView)
                    .apply { setImageResource(pieceType.redPiece()) }
            } else {
                (layoutInflater.inflate(LayoutIds.pieceYellow, root, false) as ImageView)
                    .apply { setImageResource(pieceType.yellowPiece()) }
            }
        }
        findViewById<View>(ViewIds.highlightOverlay).visibility = View.VISIBLE
        root.addView(pieceView)

        // The copy is sized to a whole cell, not to the piece size, so it is larger than the
        // original piece.
        val baseSize = board!!.getCellSize()
        val pieceSize = board!!.getPieceSize()
        pieceView.apply {
            layoutParams = layoutParams.apply { width = baseSize;height = baseSize }
            invalidate()
        }
        // Moves the copy up and left by half the size difference so it stays centred on the
        // original. With cell 100 and piece 80, the shift is 10. The piece must already have a
        // view.
        pieceView.translationX = piece.pieceView!!.translationX - (baseSize - pieceSize) / 2
        pieceView.translationY = piece.pieceView!!.translationY - (baseSize - pieceSize) / 2
    }

    /**
     * Must be called before bindNativeAd, which dereferences this binding with !!.
     */
    fun initPauseDialogBinding()  {
        pauseDialogBinding = DialogPauseBinding.inflate(layoutInflater)
    }

    /**
     * Passes the pause dialog's ad views to the ad manager to fill in.
     */
    fun bindNativeAd() {
        adManager.populateNativeAd(
            pauseDialogBinding!!.nativeAdView,
            NativeAdViewHolder(
                pauseDialogBinding!!.mediaView,
                pauseDialogBinding!!.textHeadline,
                pauseDialogBinding!!.buttonCta,
                pauseDialogBinding!!.imageIcon,
                pauseDialogBinding!!.ratingBar,
                pauseDialogBinding!!.textAdvertiser
            )
        )
    }

    fun keepScreenOn() {
        // If setting the flag fails, the exception is logged and swallowed, and the screen may
        // then turn off as usual.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } catch (e: Exception) {
            ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
        }
    }

    /**
     * Clears the flag set by keepScreenOn. This call has no try/catch.
     */
    fun allowScreenOff() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

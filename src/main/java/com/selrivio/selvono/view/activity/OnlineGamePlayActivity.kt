/*
 * Runs one online match of a column-drop board game against a remote player, with chat, emoji
 * bubbles, result reporting and a step-by-step review of the finished game. onCreate builds the
 * themed board and calls startMatch, which joins the room through the SDK's GamePlayManager and
 * registers its callbacks. The opponentReady callback shows the toss popup, and resetBoardLayout
 * then gives the first turn to showPlayerOneTurn or showPlayerTwoTurn. Our taps and incoming JSON
 * moves both go through animateColumnHighlight, and onTurnFinished either ends the game through
 * showEndGame or passes the turn on. Our move is sent to the server or, once the opponent has
 * left, a local AI searcher computes the reply. The nullable gameResult is the shared state: it
 * stays null while play is live, and the network, timer and touch handlers act only while it is
 * null.
 */
package com.selrivio.selvono.view.activity

import app.ai.AiFactory
import app.ai.Searcher
import analytics.AnalyticsTracker
import android.animation.Animator
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.board.BoardSizeProvider
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.OnlineGameData
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.view.custom.DotsProgressBar
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.callback.GamePlayCallback
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.EmojiChat
import com.selrivio.sdk.entity.OnlineMatchResult
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.bumptech.glide.Glide
import databinding.ConnectionLostBinding
import app.databinding.CoordinatorScreenBinding
import app.databinding.PieceLayerBinding
import app.databinding.ResultPopupBinding
import app.selvono.ui.GameBoardActivity
import com.google.gson.Gson
import app.popup.RatePopupManager
import res.ColorIds
import res.AdDimensions
import res.DrawableRes
import res.LayoutIds
import res.StringIds
import res.ViewIds
import app.ui.AppExecutors
import app.ui.AppUtils
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.SoundPlayer
import java.util.Calendar

/**
 * Extends GameBoardActivity, which supplies getBoard/setBoard, mirroring, overlay handling, the
 * result popup binding and the getStep codes that onAction dispatches on. It also serves as the
 * click listener for the chat, back and block buttons wired in onCreate.
 */
class OnlineGamePlayActivity : GameBoardActivity(), View.OnClickListener {

    /**
     * Side that moves first, set in startMatch from the toss: PLAYER_ONE, the side this device
     * plays, when the toss was won. resetBoardLayout copies it into the board's currentTurn once
     * the toss popup closes.
     */
    private var turn: Turn = Turn.NONE
    /**
     * Null while the match is live. Every outcome is written here, including CONNECTION_LOST and
     * PLAYER_ONE_LEFT. The disconnect, quit, tick and touch handlers check it first, so whichever
     * outcome is set first is the one that sticks.
     */
    private var gameResult: GameResult? = null
    /**
     * The two most recent chat lines, the older one in previousChat. first is 1 for a line this
     * device sent and 2 for one received, and addChatMessage picks the bubble layout from that
     * value.
     */
    private var previousChat: Pair<Int, String>? = null
    private var currentChat: Pair<Int, String>? = null
    /**
     * Stays at -1 until showPlayerOneTurn sets it to 30. onTick then steps it 30 → 15 → 5 → 0 as
     * each warning toast is shown, so each warning appears at most once per reset.
     */
    private var countdown = -1
    /**
     * Set by handleOpponentLeft. From then on our moves are not sent, computeMove plays the other
     * side on this device, and Play Again is hidden for request code 9012.
     */
    private var botPlaying = false
    /**
     * Set when an incoming move is accepted and cleared at the start of each turn display.
     * handleMoveMessage drops repeats while it is set, and handleOpponentLeft uses it to decide
     * whether the bot still owes a move.
     */
    private var opponentMoved = false
    /**
     * Set only by the opponentReady callback. Before that, leaving, errors and disconnects close
     * the screen without recording a loss, and onTick shows nothing.
     */
    private var opponentReady = false
    private var gameStartTime: Long = 0

    /**
     * These animations drain the timer bars. Each turn display cancels the other side's animation
     * before it starts its own.
     */
    private var opponentTimerAnimation: ScaleAnimation? = null
    private var myTimerAnimation: ScaleAnimation? = null
    private var opponentName = ""
    private var gamePlayManager: GamePlayManager? = null
    /**
     * Read from the manager in startMatch and used directly as Animation durations, so both values
     * are in milliseconds.
     */
    private var ownMoveWaitingTime = 0L
    private var opponentMoveWaitingTime = 0L
    private var chatButton: ImageView? = null

    /**
     * Each handler is created lazily by scheduleMyEmojiHide or scheduleEmojiHide. There is one per
     * bubble, so clearing one bubble's pending hide does not cancel the other's.
     */
    private var myEmojiHandler: Handler? = null
    private var emojiHandler: Handler? = null

    /**
     * Non-null while a quick-chat view returned by gamePlayManager.openChat is on screen. Every
     * place that closes that view through closeChat also resets this to null.
     */
    private var chatView: View? = null
    /**
     * Toggled by the block button. While it is true, incoming chat and emoji are dropped, and
     * sending a line or an emoji shows a toast instead.
     */
    private var chatBlocked = false
    /**
     * True when onCreate finds the flag written by onSaveInstanceState. startMatch then treats a
     * null manager as a lost connection instead of a failed start.
     */
    private var activityRestarted = false

    // Action lock flag for UI interactions
    private var actionInProgress = false
    /**
     * Searcher for the bot that takes over after the opponent leaves. The same 4 is passed to
     * aiSolver.search and to AiFactory.createBoard.
     */
    private val aiSolver: Searcher = AiFactory.createAi(4)

    private lateinit var binding: CoordinatorScreenBinding

    /**
     * Review back-step. It takes the lock and shows the last piece through showPiecePreview, which
     * undoes that piece after 300 ms and releases the lock through onFinalDropDone. If there is no
     * earlier piece, the lock is released at once.
     */
    private val onPreviousMoveClicked = View.OnClickListener {
        if (!actionInProgress) {
            actionInProgress = true
            val lastPiece = getBoard()!!.previousPiece()
            if (lastPiece != null) {
                showPiecePreview(lastPiece)
            } else {
                actionInProgress = false
            }
        }
    }

    /**
     * Review forward-step that replays the board's redoPiece with the cannon slide and the drop.
     * actionInProgress is cleared only by onFinalDropDone or by the empty case here, so taps
     * during the replay are ignored.
     */
    private val onNextMoveClicked = View.OnClickListener {
        if (!actionInProgress) {
            actionInProgress = true
            val nextPiece = getBoard()!!.redoPiece
            if (nextPiece != null) {
                animatePieceDrop(nextPiece)
            } else {
                actionInProgress = false
            }
        }
    }

    /**
     * Find-new-match button of the connection-lost dialog. Step seven destroys the manager and
     * hands step eight to runActionAfterAd.
     */
    private val onErrorHomeClicked = View.OnClickListener {
        SoundPlayer.playSound(SoundType.BUTTON_CLICK)
        onAction(getStepSeven())
    }

    /**
     * Close button of the same dialog. Step two destroys the manager and hands step one to
     * runActionAfterAd.
     */
    private val onErrorExitClicked = View.OnClickListener {
        clearOverlay()
        SoundPlayer.playSound(SoundType.BUTTON_CLICK)
        onAction(getStepTwo())
    }

    /**
     * New Match button of the result popup, which showResult wires only for request code 9012. It
     * takes the same step-seven route as onErrorHomeClicked.
     */
    private val onNewGameClicked = View.OnClickListener {
        clearOverlay()
        AnalyticsTracker.logEventWithDetails(
            "OnlineGameNewGameClicked",
            "OnlineGameNewGameClicked",
            "OnlineGameNewGameClicked",
            "OnlineGameNewGameClicked"
        )
        onAction(getStepSeven())
    }

    /**
     * Close icon of the result popup; it leaves the game through step two.
     */
    private val onMenuClicked = View.OnClickListener {
        clearOverlay()
        onAction(getStepTwo())
    }

    /**
     * gameResult is non-null here because the save button exists only on the result popup, which
     * showResult builds after showEndGame has set a result. The button is hidden after saving, so
     * it cannot be tapped again on this popup.
     */
    private val onSaveClicked = View.OnClickListener {
        saveGame(gameResult!!, 4)
        AnalyticsTracker.logContentView(
            "OnlinePlaySaveClicked",
            "OnlinePlaySaveClicked",
            "OnlinePlaySaveClicked"
        )

        Toast.makeText(
            this@OnlineGamePlayActivity, getString(
                StringIds.gameSaved
            ), Toast.LENGTH_LONG
        ).show()
        getResultBinding()!!.tvSaveGame.visibility = View.INVISIBLE
    }

    /**
     * Acts only while isInputEnabled() is false. slideInResultPopup clears input and
     * slideOutResultPopup restores it, so a tap after the popup has already gone does nothing. The
     * popup slides away and enterReviewMode takes over the controls.
     */
    private val onReviewClicked = View.OnClickListener {
        if (!isInputEnabled()) {
            slideOutResultPopup(getResultBinding()!!)
            AnalyticsTracker.logContentView(
                "OnlinePlayReviewClicked",
                "OnlinePlayReviewClicked",
                "OnlinePlayReviewClicked"
            )
            enterReviewMode()
        }
    }

    /**
     * Uses the same input check as review, but only slides the popup down so the final position
     * can be seen. onBackPressed brings the popup back.
     */
    private val onViewBoardClicked = View.OnClickListener {
        if (!isInputEnabled()) {
            AnalyticsTracker.logContentView(
                "OnlinePlayViewBoardClicked",
                "OnlinePlayViewBoardClicked",
                "OnlinePlayViewBoardClicked"
            )
            slideOutResultPopup(getResultBinding()!!)
        }
    }

    /**
     * Cancel, and the dialog's close button below, only clear the overlay and leave the match
     * running.
     */
    private val onCancelClicked = View.OnClickListener {
        clearOverlay()
    }

    private val onDismissClicked = View.OnClickListener {
        clearOverlay()
    }

    /**
     * Confirmed leave from the dialog built by showEndOptions. Once the opponent was ready, it
     * tells the server, and if no result exists yet it reports and stores a PLAYER_LEFT loss with
     * zero points. It then exits through step two. A game that already has a result is not
     * reported again.
     */
    private val onExitClicked = View.OnClickListener {
        clearOverlay()
        try {
            SoundPlayer.playSound(SoundType.BUTTON_CLICK)
            if (opponentReady) {
                gamePlayManager?.leaveGame()
                if (gameResult == null) {
                    gameResult = GameResult.PLAYER_ONE_LEFT
                    submitResult(gameResult!!, 0)
                    recordMatchResult(
                        SDKGameResult.LOSE,
                        0,
                        SDKGameResultMethod.PLAYER_LEFT,
                        0,
                        0,
                        gamePlayManager!!.opponentInfo().getScore(),
                        gamePlayManager!!.opponentInfo().getPlayerName(),
                        gamePlayManager!!.opponentInfo().getImgUri()
                    )
                }
            }
            onAction(getStepTwo())
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    // Consumes taps so they do not reach the views behind the result popup
    private val onIgnoreClick = View.OnClickListener { }

    private val computeMove: Runnable = Runnable {
        // Full search is used only when getOnlineMaxDepth reports a positive depth for the current
        // position; otherwise a random open column is played.
        val bestMove = if (AiFactory.getOnlineMaxDepth(getBoard()!!.moveCount) > 0) {
            aiSolver.search(4, getBoard()!!)
        } else {
            aiSolver.randomColumn(getBoard()!!)
        }
        // isFinished is cleared before the animation, as onTouchEvent does for a tap, so the turn
        // gate is closed while the bot's piece drops.
        runOnUiThread {
            getBoard()!!.isFinished = false
            animateColumnHighlight(bestMove)
        }
    }

    /**
     * Callback target for opponentReady. From this point the match is live: leaving, errors and
     * disconnects count as losses, and onTick updates the timer text.
     */
    private fun showOpponentReady() {
        findViewById<RelativeLayout>(ViewIds.waitingOverlay).visibility = View.INVISIBLE
        opponentReady = true
        showTossResult()
    }

    /**
     * The message list is rebuilt from the two stored lines on every call, so a new line shows
     * even when the panel is already open. The input is cleared and the slide-in runs only when
     * the panel was hidden.
     */
    private fun openChatPanel() {
        findViewById<LinearLayout>(ViewIds.chatMessageList).removeAllViews()
        previousChat?.let { addChatMessage(it) }
        currentChat?.let { addChatMessage(it) }
        if (findViewById<RelativeLayout>(ViewIds.chatInputPanel).visibility != View.VISIBLE) {
            findViewById<EditText>(ViewIds.chatInput).setText("")
            // Slides up from one panel height below to its resting place. fillAfter holds the end
            // state until onAnimationEnd clears the animation.
            val animate = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
            )
            animate.duration = 500
            animate.fillAfter = true
            animate.isFillEnabled = true
            findViewById<RelativeLayout>(ViewIds.chatInputPanel).startAnimation(animate)
            findViewById<RelativeLayout>(ViewIds.chatInputPanel).visibility = View.VISIBLE
            animate.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                }

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<RelativeLayout>(ViewIds.chatInputPanel).clearAnimation()
                }

                override fun onAnimationRepeat(animation: Animation) {
                }
            })
        }
    }

    /**
     * Reports the outcome to the leaderboard. A draw sends rewardPoints, or 10 when rewardPoints
     * is 0 or less (0 → 10, 25 → 25). A win or an opponent leave or block sends rewardPoints as
     * WIN. Every other result, such as PLAYER_TWO_WIN, PLAYER_ONE_LEFT or CONNECTION_LOST, sends 0
     * as LOSE.
     */
    private fun submitResult(result: GameResult, rewardPoints: Int) {
        val leaderboardClient = SelriVioSDK.getInstance().leaderboardClient(this)
        when (result) {
            GameResult.DRAW -> {
                leaderboardClient.submitScore(
                    if (rewardPoints > 0) rewardPoints else 10,
                    SDKGameResult.DRAW
                )
            }
            GameResult.PLAYER_ONE_WIN -> {
                leaderboardClient.submitScore(
                    rewardPoints,
                    SDKGameResult.WIN
                )
            }
            GameResult.PLAYER_TWO_LEFT, GameResult.PLAYER_TWO_BLOCKED -> {
                leaderboardClient.submitScore(
                    rewardPoints,
                    SDKGameResult.WIN
                )
            }
            else -> {
                leaderboardClient.submitScore(
                    0,
                    SDKGameResult.LOSE
                )
            }
        }
    }

    /**
     * The name is always set. The score line is shown only for a positive score, as the scoreLabel
     * text, a space and the number, for example 1250. A score of 0 or less hides it but keeps its
     * space in the layout.
     */
    private fun setPlayerLabel(
        nameLabel: TextView,
        scoreLabel: TextView,
        name: String,
        score: Long
    ) {
        nameLabel.text = name
        if (score > 0) {
            scoreLabel.visibility = View.VISIBLE
            scoreLabel.text = resources.getString(StringIds.scoreLabel) + ' ' + score.toString()
        } else {
            scoreLabel.visibility = View.INVISIBLE
        }
    }

    /**
     * Applies the selected boardType and pieceType. It inflates the board layout into boardRoot,
     * then sets the background, the border images, the cannon and piece icons, and the colour of
     * the board and its five strips. It needs binding, so onCreate calls it right after
     * setContentView; showTossResult replaces the piece icons once the colours are known.
     */
    private fun setupTheme() {
        val gameLayout =
            layoutInflater.inflate(boardType.path, binding.boardRoot, false)
        binding.boardRoot.addView(gameLayout)
        findViewById<ConstraintLayout>(ViewIds.gameRoot).background =
            resources.getDrawable(
                boardType.background
            )
        findViewById<ImageView>(ViewIds.borderTop).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.borderTopSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.borderSideLeft).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.borderSideRight).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.borderBottomSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.borderBottom).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.canonRed).setImageResource(pieceType.canonRed())
        findViewById<ImageView>(ViewIds.canonYellow).setImageResource(pieceType.canonYellow())
        findViewById<ImageView>(ViewIds.myPieceIcon).setImageResource(pieceType.yellowPiece())
        findViewById<ImageView>(ViewIds.opponentPieceIcon).setImageResource(pieceType.redPiece())
        findViewById<View>(ViewIds.boardBackground).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )
        findViewById<View>(ViewIds.boardStripOne).setBackgroundColor(
            resources.getColor(
                boardType.boardColor
            )
        )
        findViewById<View>(ViewIds.boardStripTwo).setBackgroundColor(
            resources.getColor(
                boardType.boardColor
            )
        )
        findViewById<View>(ViewIds.boardStripThree).setBackgroundColor(
            resources.getColor(
                boardType.boardColor
            )
        )
        findViewById<View>(ViewIds.boardStripFour).setBackgroundColor(
            resources.getColor(
                boardType.boardColor
            )
        )
        findViewById<View>(ViewIds.boardStripFive).setBackgroundColor(
            resources.getColor(
                boardType.boardColor
            )
        )
    }

    /**
     * Turns the shared pause dialog into a leave confirmation. OK leaves through onExitClicked,
     * while the close and cancel buttons only dismiss it. Any exception is logged, and the dialog
     * then may not appear.
     */
    private fun showEndOptions() {
        try {
            clearOverlay()
            // A view that already has a parent cannot be added again, so initPauseDialogBinding runs
            // first in that case.
            if (pauseDialogBinding!!.root.parent != null) {
                initPauseDialogBinding()
            }
            bindNativeAd()
            val buttonOk = pauseDialogBinding!!.buttonOk
            val btnPause = pauseDialogBinding!!.btnPause
            btnPause.visibility = View.VISIBLE
            val message = pauseDialogBinding!!.message
            val buttonClose = pauseDialogBinding!!.buttonClose
            buttonOk.text = resources.getString(StringIds.leaveConfirm)
            btnPause.text = resources.getString(StringIds.leaveCancel)
            message.text = resources.getString(StringIds.leaveMessage)
            FontLoader.applyBoldFontToTextView(message, this)
            FontLoader.applyBoldFontToTextView(buttonOk, this)
            FontLoader.applyBoldFontToTextView(btnPause, this)
            buttonOk.setOnClickListener(onExitClicked)
            buttonClose.setOnClickListener(onDismissClicked)
            btnPause.setOnClickListener(onCancelClicked)
            showView(pauseDialogBinding!!.root)
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Reached through step five while the match is live. It closes any chat, marks the result
     * CONNECTION_LOST so later callbacks stop, and shows a dialog whose buttons lead to a new
     * match or back out.
     */
    private fun showConnectionLostDialog() {
        if (chatView != null) {
            gamePlayManager?.closeChat(binding.badgeLayout, true)
            chatView = null
        }
        slideOutChatPanel()
        gameResult = GameResult.CONNECTION_LOST
        try {
            val dialogBinding = ConnectionLostBinding.inflate(
                layoutInflater,
                binding.badgeLayout,
                false
            )
            FontLoader.applyBoldFontToTextView(
                dialogBinding.connectionLostText,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                dialogBinding.connectionLostSubText,
                this@OnlineGamePlayActivity
            )

            FontLoader.applyBoldFontToButton(
                dialogBinding.tvConnectionLostCTA,
                this@OnlineGamePlayActivity
            )

            dialogBinding.connectionLostText.text = resources.getString(StringIds.connectionLost)
            dialogBinding.connectionLostSubText.text = resources.getString(StringIds.connectionLostHint)
            dialogBinding.tvConnectionLostCTA.text = resources.getString(StringIds.findNewMatch)
            dialogBinding.connectionLostImage.setImageDrawable(
                resources.getDrawable(
                    DrawableRes.iconLost
                )
            )
            dialogBinding.tvConnectionLostCTA.setOnClickListener(
                onErrorHomeClicked
            )
            dialogBinding.closeButton.setOnClickListener(
                onErrorExitClicked
            )
            showView(dialogBinding.root)
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Switches from the result popup to replay mode. When board.markHistoryBase(0) returns true,
     * every piece view in container is removed. Game controls are hidden and review controls
     * shown, and onFinalDropDone sets the counter, the arrows and the footer cannon before the
     * arrow listeners are attached.
     */
    private fun enterReviewMode() {
        val board = getBoard()
        if (board != null && board.markHistoryBase(0)) {
            binding.container.removeAllViews()
        }
        binding.actionBar.removeAllViews()
        binding.gameControls.visibility = View.INVISIBLE
        binding.reviewControls.visibility = View.VISIBLE
        FontLoader.applyBoldFontToTextView(binding.tvMoveCounter, this)
        binding.previousMoveButton.visibility = View.INVISIBLE
        binding.nextMoveButton.visibility = View.INVISIBLE
        onFinalDropDone()
        binding.previousMoveButton.setOnClickListener(onPreviousMoveClicked)
        binding.nextMoveButton.setOnClickListener(onNextMoveClicked)
    }

    /**
     * Same as showConnectionLostDialog except for the headline, which uses gameQuit. It is reached
     * through step nine, after quitGame has recorded a PLAYER_LEFT loss, and it overwrites
     * gameResult with CONNECTION_LOST.
     */
    private fun showServerError() {
        if (chatView != null) {
            gamePlayManager?.closeChat(binding.badgeLayout, true)
            chatView = null
        }
        slideOutChatPanel()
        gameResult = GameResult.CONNECTION_LOST
        try {
            val dialogBinding = ConnectionLostBinding.inflate(
                layoutInflater,
                binding.badgeLayout,
                false
            )
            FontLoader.applyBoldFontToTextView(
                dialogBinding.connectionLostText,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                dialogBinding.connectionLostSubText,
                this@OnlineGamePlayActivity
            )

            FontLoader.applyBoldFontToButton(
                dialogBinding.tvConnectionLostCTA,
                this@OnlineGamePlayActivity
            )

            dialogBinding.connectionLostText.text = resources.getString(StringIds.gameQuit)
            dialogBinding.connectionLostSubText.text = resources.getString(StringIds.connectionLostHint)
            dialogBinding.tvConnectionLostCTA.text = resources.getString(StringIds.findNewMatch)
            dialogBinding.connectionLostImage.setImageDrawable(
                resources.getDrawable(
                    DrawableRes.iconLost
                )
            )
            dialogBinding.tvConnectionLostCTA.setOnClickListener(
                onErrorHomeClicked
            )
            dialogBinding.closeButton.setOnClickListener(
                onErrorExitClicked
            )
            showView(dialogBinding.root)
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * A first value of 1 uses the sent layout; any other value uses the received one. The view is
     * inflated against chatMessages only for its layout params and is then added explicitly.
     */
    private fun addChatMessage(chat: Pair<Int, String>) {
        val view = if (chat.first != 1) {
            layoutInflater.inflate(LayoutIds.chatItemReceived, binding.chatMessages, false)
        } else {
            layoutInflater.inflate(LayoutIds.chatItemSent, binding.chatMessages, false)
        }
        val messageText = view.findViewById<TextView>(ViewIds.chatMessageText)
        FontLoader.applyBoldFontToTextView(messageText!!, this)
        messageText.text = chat.second
        binding.chatMessages.addView(view)
    }

    /**
     * Colours follow the toss: the side that moves first plays yellow. Winning sets mirrored mode
     * and gives this device yellow; losing clears it and gives this device red. The popup then
     * shows the won or lost text with a matching sound and icon.
     */
    private fun showTossResult() {
        if (turn == Turn.PLAYER_ONE) {
            setMirrored(true)
            findViewById<ImageView>(ViewIds.myAvatar).setBackgroundDrawable(
                resources.getDrawable(pieceType.yellowPiece())
            )
            findViewById<ImageView>(ViewIds.opponentAvatar).setBackgroundDrawable(
                resources.getDrawable(pieceType.redPiece())
            )
            findViewById<ImageView>(ViewIds.myPieceIcon).setImageResource(pieceType.yellowPiece())
            findViewById<ImageView>(ViewIds.opponentPieceIcon).setImageResource(pieceType.redPiece())
        } else {
            setMirrored(false)
            findViewById<ImageView>(ViewIds.myAvatar).setBackgroundDrawable(
                resources.getDrawable(pieceType.redPiece())
            )
            findViewById<ImageView>(ViewIds.opponentAvatar).setBackgroundDrawable(
                resources.getDrawable(pieceType.yellowPiece())
            )
            findViewById<ImageView>(ViewIds.myPieceIcon).setImageResource(pieceType.redPiece())
            findViewById<ImageView>(ViewIds.opponentPieceIcon).setImageResource(pieceType.yellowPiece())
        }
        try {
            val view = layoutInflater.inflate(
                LayoutIds.tossResultPopup,
                findViewById<ViewGroup>(ViewIds.popupParent),
                false
            )
            val tossText = view.findViewById<TextView>(ViewIds.tossText)
            FontLoader.applyBoldFontToTextView(tossText!!, this)
            val tossImage = view.findViewById<ImageView>(ViewIds.tossImage)
            if (turn == Turn.PLAYER_ONE) {
                SoundPlayer.playSound(SoundType.WIN_GAME)
                tossText.text = resources.getString(StringIds.tossWon)
                tossImage.setImageDrawable(resources.getDrawable(DrawableRes.iconWin))
            } else {
                SoundPlayer.playSound(SoundType.LOOSE_GAME)
                tossText.text = resources.getString(StringIds.tossLost)
                tossImage.setImageDrawable(resources.getDrawable(DrawableRes.iconLost))
            }
            setResultShown(true)
            showView(view)
            view.findViewById<ImageView>(ViewIds.tossClose).setOnClickListener {
                // Tapping close and the 3 s timer share the isResultShown flag, so
                // resetBoardLayout runs only once, whichever comes first.
                if (isResultShown()) {
                    setResultShown(false)
                    resetBoardLayout()
                }
            }
            view.postDelayed(
                {
                    if (isResultShown()) {
                        setResultShown(false)
                        resetBoardLayout()
                    }
                },
                3000
            )
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Replays one piece during review. The footer view that stands for the owner's cannon is
     * chosen from the player and from mirroring. The other view jumps to the same column, and the
     * owner's view slides there. When the slide ends, a new piece view is added, registered
     * through redoMove, sized and dropped.
     */
    private fun animatePieceDrop(piece: Piece) {
        val movingCanon: View = if (piece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.footerDividerTop else binding.footerIcon
        } else if (isMirrored()) {
            binding.footerIcon
        } else {
            binding.footerDividerTop
        }
        val otherCanon: View = if (piece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.footerIcon else binding.footerDividerTop
        } else if (isMirrored()) {
            binding.footerDividerTop
        } else {
            binding.footerIcon
        }
        otherCanon.translationX = getBoard()!!.getCellSize().toFloat() * piece.column
        movingCanon.animate().translationX(getBoard()!!.getCellSize().toFloat() * piece.column)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    val pieceView = createPieceImage(piece.player())
                    binding.container.addView(pieceView)
                    getBoard()!!.redoMove(pieceView)
                    val pieceSize = getBoard()!!.getPieceSize()
                    val params = pieceView.layoutParams
                    params.width = pieceSize
                    params.height = pieceSize
                    pieceView.layoutParams = params
                    pieceView.invalidate()
                    // Centres the piece in its column. With cellSize 100, pieceSize 80 and column
                    // 2, centerX is 250 and translationX is 210 plus pieceOffsetX.
                    val centerX = getBoard()!!.getCellSize() * piece.column + getBoard()!!.getCellSize() / 2
                    val halfSize = pieceSize / 2
                    pieceView.translationX =
                        centerX - halfSize + resources.getDimension(AdDimensions.pieceOffsetX)
                    // Rows count from the bottom. With 6 rows, cellSize 100, pieceSize 80 and row
                    // 0, rowOffset is 500, and the drop ends at 500 + 50 − 40 = 510 plus
                    // pieceOffsetY.
                    val rowOffset =
                        getBoard()!!.getCellSize() * (BoardSizeProvider.rows - piece.row - 1)
                    animateDrop(
                        pieceView,
                        piece.row,
                        piece.column,
                        1,
                        rowOffset + getBoard()!!.getCellSize() / 2 - halfSize +
                            resources.getDimension(AdDimensions.pieceOffsetY),
                        true
                    )
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * Serialises the move as JSON and hands it to the manager. If the manager is null, nothing is
     * sent, and any exception from Gson or the SDK is logged instead of thrown.
     */
    private fun sendMove(data: OnlineGameData) {
        try {
            gamePlayManager?.sendMove(Gson().toJson(data))
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Runs after our own piece has landed. A full board with no result becomes a draw; otherwise
     * the opponent's turn starts.
     */
    private fun onPieceDropped(piece: Piece) {
        var gameEnded = false
        if (gameResult == null && getBoard()!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            showEndGame()
            gameEnded = true
        }
        if (gameResult == null) {
            // The timer text belongs to our turn only, so it is hidden as the opponent's turn
            // begins.
            findViewById<TextView>(ViewIds.timerText).visibility = View.INVISIBLE
            showPlayerTwoTurn()
        }
        // botPlaying means the opponent left mid-game and a local bot plays their side. In that
        // case the reply is computed on this device and nothing is sent; otherwise the move goes
        // to the server as row/column JSON.
        if (botPlaying) {
            if (!gameEnded) {
                computeOpponentMove()
            }
        } else {
            val data = OnlineGameData(OnlineGameData.CALL_CASE_MOVE)
            data.row = piece.row
            data.column = piece.column
            sendMove(data)
        }
    }

    /**
     * Shows the waiting-for-opponent indicator, five animated dots in bottomPanel. startMatch
     * calls it once, after the manager has been created.
     */
    private fun showLoadingDots() {
        val progressView =
            layoutInflater.inflate(LayoutIds.waitingForOpponent, binding.bottomPanel, false)
        val progressText = progressView.findViewById<TextView>(ViewIds.loadingText)

        val dotsProgressBar = progressView.findViewById<DotsProgressBar>(ViewIds.loadingDots)
        dotsProgressBar.setDotsCount(5)
        dotsProgressBar.startDots()
        FontLoader.applyBoldFontToTextView(
            progressText!!,
            this@OnlineGamePlayActivity
        )
        binding.bottomPanel.addView(progressView)
        binding.bottomPanel.visibility = View.VISIBLE
    }

    /**
     * Returns at once when the panel is already GONE. Otherwise it slides the panel down by its
     * own height. The panel becomes GONE and the keyboard is hidden only when the animation ends,
     * so until then onBackPressed still sees the panel as visible.
     */
    private fun slideOutChatPanel() {
        if (findViewById<RelativeLayout>(ViewIds.chatInputPanel).visibility == View.GONE) {
            return
        }
        val animate = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f
        )
        animate.duration = 500
        animate.fillAfter = true
        animate.isFillEnabled = true
        findViewById<RelativeLayout>(ViewIds.chatInputPanel).startAnimation(animate)
        animate.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<RelativeLayout>(ViewIds.chatInputPanel).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.chatInputPanel).clearAnimation()
                hideKeyboard()
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * Joins the room named by the match_room_id extra. If the SDK returns no manager, a recreated
     * activity shows the connection-lost dialog and a fresh start shows a toast and finishes;
     * nothing else is set up in either case. Otherwise it reads the turn times and the toss, fills
     * both player labels and avatars, and creates the board. The match becomes live only later, in
     * the opponentReady callback.
     */
    private fun startMatch() {
        try {
            gamePlayManager = SelriVioSDK.getInstance().multiplayerClient(this).startGame(
                intent.getStringExtra("match_room_id"), object : GamePlayCallback {
                    // Keeps the last two lines, storing this one with sender 2. It closes quick
                    // chat if it is open, then opens the panel so the new line is visible. Nothing
                    // happens while chat is blocked.
                    override fun onChatMessageReceived(chat: String?) {
                        if (!chatBlocked) {
                            AnalyticsTracker.logEventWithDetails(
                                "ChatMessageReceived",
                                "ChatMessageReceived",
                                "ChatMessageReceived",
                                "ChatMessageReceived"
                            )
                            SoundPlayer.playSound(SoundType.CHAT)
                            if (currentChat != null) {
                                previousChat = currentChat
                            }
                            currentChat = Pair(2, chat ?: "")

                            if (chatView != null) {
                                gamePlayManager?.closeChat(binding.badgeLayout, false)
                                chatView = null
                            }
                            openChatPanel()
                        }
                    }

                    // Type 1 emoji are images loaded with Glide; any other type shows chat() as
                    // text. Either way the bubble hides itself 3000 ms after the last emoji
                    // through scheduleEmojiHide, and any open chat view or panel is closed.
                    override fun onEmojiReceived(chat: EmojiChat?) {
                        if (!chatBlocked && chat != null) {
                            if (chat.type() == 1) {
                                findViewById<TextView>(ViewIds.opponentEmojiText).visibility = View.INVISIBLE
                                Glide.with(this@OnlineGamePlayActivity).load(chat.drawable())
                                    .into(findViewById<ImageView>(ViewIds.opponentEmojiImage))
                                findViewById<ImageView>(ViewIds.opponentEmojiImage).visibility = View.VISIBLE
                            } else {
                                findViewById<TextView>(ViewIds.opponentEmojiText).text = chat.chat()
                                findViewById<TextView>(ViewIds.opponentEmojiText).visibility = View.VISIBLE
                                findViewById<ImageView>(ViewIds.opponentEmojiImage).visibility = View.INVISIBLE
                            }
                            SoundPlayer.playSound(SoundType.CHAT)
                            AnalyticsTracker.logEventWithDetails(
                                "EmojiMessageReceived",
                                "Emoji",
                                chat.type().toString(),
                                chat.id().toString()
                            )
                            findViewById<ConstraintLayout>(ViewIds.opponentEmojiBubble).visibility = View.VISIBLE
                            scheduleEmojiHide()
                            if (chatView != null) {
                                gamePlayManager?.closeChat(binding.badgeLayout, false)
                                chatView = null
                            }
                            slideOutChatPanel()
                        }
                    }

                    // Called for an emoji picked on this device. It shows the emoji in our own
                    // bubble and sends its description() through sendChatMessage. While chat is
                    // blocked, a toast is shown and nothing is sent.
                    override fun onEmojiSent(emojiChat: EmojiChat?) {
                        if (emojiChat != null) {
                            if (chatBlocked) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    getString(StringIds.chatBlockedMessage),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                if (emojiChat.type() == 1) {
                                    findViewById<TextView>(ViewIds.myEmojiText).visibility = View.INVISIBLE
                                    Glide.with(this@OnlineGamePlayActivity)
                                        .load(emojiChat.drawable())
                                        .into(findViewById<ImageView>(ViewIds.myEmojiImage))
                                    findViewById<ImageView>(ViewIds.myEmojiImage).visibility = View.VISIBLE
                                } else {
                                    findViewById<TextView>(ViewIds.myEmojiText).text = emojiChat.chat()
                                    findViewById<TextView>(ViewIds.myEmojiText).visibility = View.VISIBLE
                                    findViewById<ImageView>(ViewIds.myEmojiImage).visibility = View.INVISIBLE
                                }
                                findViewById<ConstraintLayout>(ViewIds.myEmojiBubble).visibility = View.VISIBLE
                                scheduleMyEmojiHide()
                                gamePlayManager?.sendChatMessage(emojiChat.description())
                                SoundPlayer.playSound(SoundType.CHAT)
                                AnalyticsTracker.logEventWithDetails(
                                    "EmojiMessageSent",
                                    "Emoji",
                                    emojiChat.type().toString(),
                                    emojiChat.id().toString()
                                )
                            }
                        }
                    }

                    // Only a live match (opponent ready, no result yet) records a CONNECTION_ERROR
                    // loss and goes to step five. gameResult is not set here: step five sets it
                    // and shows the connection-lost dialog.
                    override fun onError() {
                        if (opponentReady && gameResult == null) {
                            submitResult(GameResult.CONNECTION_LOST, 0)
                            recordMatchResult(
                                SDKGameResult.LOSE,
                                0,
                                SDKGameResultMethod.CONNECTION_ERROR,
                                0,
                                0,
                                gamePlayManager!!.opponentInfo().getScore(),
                                gamePlayManager!!.opponentInfo().getPlayerName(),
                                gamePlayManager!!.opponentInfo().getImgUri()
                            )
                            onAction(getStepFive())
                        }
                    }

                    override fun onMoveReceived(message: String) {
                        handleMoveMessage(message)
                    }

                    // Handles a live match like onError. If the match never became live and still
                    // has no result, step five finds opponentReady false and closes the screen
                    // through step one.
                    override fun onNetworkLost() {
                        if (opponentReady && gameResult == null) {
                            submitResult(GameResult.CONNECTION_LOST, 0)
                            recordMatchResult(
                                SDKGameResult.LOSE,
                                0,
                                SDKGameResultMethod.CONNECTION_ERROR,
                                0,
                                0,
                                gamePlayManager!!.opponentInfo().getScore(),
                                gamePlayManager!!.opponentInfo().getPlayerName(),
                                gamePlayManager!!.opponentInfo().getImgUri()
                            )
                            onAction(getStepFive())
                        } else {
                            if (gameResult == null) {
                                onAction(getStepFive())
                            }
                        }
                    }

                    // time is the remaining turn time in milliseconds. For example, 12500 shows
                    // "00:12" and 7400 shows "00:07", each followed by secondsSuffix.
                    override fun onTick(time: Long) {
                        if (opponentReady && gameResult == null) {

                            if (time >= 10000) {
                                findViewById<TextView>(ViewIds.timerText).text =
                                    "00:" + time / 1000 + getString(StringIds.secondsSuffix)
                            } else {
                                findViewById<TextView>(ViewIds.timerText).text =
                                    "00:0" + time / 1000 + getString(StringIds.secondsSuffix)
                            }

                            // A warning fires only when countdown holds its matching value and
                            // time has fallen to that many seconds. Each warning moves countdown
                            // to the next threshold, so each one fires at most once until
                            // showPlayerOneTurn resets countdown to 30.
                            if (countdown == 30 && time <= 30 * 1000) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "30 ${getString(StringIds.secondsLeft)}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                countdown = 15
                            } else if (countdown == 15 && time <= 15 * 1000) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "15 ${getString(StringIds.secondsLeft)}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                countdown = 5
                            } else if (countdown == 5 && time <= 5000) {
                                Toast.makeText(
                                    this@OnlineGamePlayActivity,
                                    "5 ${getString(StringIds.secondsLeft)}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                countdown = 0
                            }
                        }
                    }

                    override fun opponentLeft() {
                        handleOpponentLeft()
                    }

                    override fun opponentReady() {
                        showOpponentReady()
                    }

                    // A server-side quit during a live match records a PLAYER_LEFT loss for this
                    // device and shows the gameQuit dialog through step nine. Before the match is
                    // live, it leaves through step two unless a result already exists.
                    override fun quitGame() {
                        if (opponentReady && gameResult == null) {
                            gameResult = GameResult.PLAYER_ONE_LEFT
                            submitResult(gameResult!!, 0)
                            recordMatchResult(
                                SDKGameResult.LOSE,
                                0,
                                SDKGameResultMethod.PLAYER_LEFT,
                                0,
                                0,
                                gamePlayManager!!.opponentInfo().getScore(),
                                gamePlayManager!!.opponentInfo().getPlayerName(),
                                gamePlayManager!!.opponentInfo().getImgUri()
                            )
                            onAction(getStepNine())
                        } else {
                            if (gameResult == null) {
                                onAction(getStepTwo())
                            }
                        }
                    }

                    // Draw requests, declines and send confirmations cause no action on this
                    // screen.
                    override fun onDrawRequestDeclined() {
                    }

                    override fun onDrawRequestReceived(method: SDKGameResultMethod?) {
                    }

                    override fun onMoveSent() {
                    }
                })
            // Only the restarted case is logged, with the room id and the flag in the message,
            // before the connection-lost dialog is shown.
            if (gamePlayManager == null) {
                if (activityRestarted) {
                    ErrorLogger.logException(
                        OnlineGamePlayActivity::class.java.simpleName,
                        Exception("gamePlayManager is NULL ROOM ID:" + intent.getStringExtra("match_room_id") + " activityRestarted:" + activityRestarted)
                    )
                    showConnectionLostDialog()
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(StringIds.gameStartFailed),
                        Toast.LENGTH_LONG
                    ).show()
                    finish()
                }
                return
            }
            showLoadingDots()
            ownMoveWaitingTime = gamePlayManager!!.ownMoveWaitingTime()
            opponentMoveWaitingTime = gamePlayManager!!.opponentMoveWaitingTime()
            // turn names the side that moves first. The board receives it below through
            // createBoard, and again in resetBoardLayout through currentTurn.
            turn = if (gamePlayManager!!.isTossWon) {
                Turn.PLAYER_ONE
            } else {
                Turn.PLAYER_TWO
            }
            val opInfo = gamePlayManager!!.opponentInfo()
            val playerName = opInfo.getPlayerName()
            // A null or blank name becomes "Player 2".
            opponentName = if (playerName != null && !playerName.isBlank()) {
                opInfo.getPlayerName()!!
            } else {
                "Player 2"
            }
            if (opponentName.length > 12) {
                opponentName = opponentName.substring(0, 11)
            }
            setPlayerLabel(
                findViewById(ViewIds.myName),
                findViewById(ViewIds.myScore),
                resources.getString(StringIds.you),
                gamePlayManager!!.myInfo().getScore()
            )
            setPlayerLabel(
                findViewById(ViewIds.opponentNameText),
                findViewById(ViewIds.opponentScore),
                opponentName,
                gamePlayManager!!.opponentInfo().getScore()
            )
            SelriVioSDK.getInstance()
                .setPlayerImage(
                    this,
                    opInfo,
                    findViewById<ImageView>(ViewIds.opponentAvatar),
                    true
                )
            SelriVioSDK.getInstance()
                .setPlayerImage(
                    this,
                    gamePlayManager!!.myInfo(),
                    findViewById<ImageView>(ViewIds.myAvatar),
                    true
                )
            // createBoard receives turn, so it has to follow the toss assignment above. Every
            // getBoard()!! elsewhere depends on this call having run.
            setBoard(
                AiFactory.createBoard(
                    4,
                    turn,
                    this,
                    binding.boardRoot
                )
            )
            scheduleOverlayHide()
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Builds the result popup. DRAW and PLAYER_ONE_WIN show their text and points; any other
     * result shows the lost text with no points. It hides the timer bars, calls
     * setGameFinished(true) on the manager, closes chat and places the popup in badgeLayout, whose
     * click listener swallows taps behind it. Any exception is logged.
     */
    private fun showResult(rewardPoint: Int) {
        try {
            findViewById<ImageView>(ViewIds.myTimerBar).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.opponentTimerBar).visibility = View.INVISIBLE
            binding.labelFour.visibility = View.INVISIBLE
            binding.indicatorD.visibility = View.INVISIBLE
            binding.indicatorE.visibility = View.INVISIBLE
            gamePlayManager?.setGameFinished(true)
            // Every later line reads the popup through getResultBinding, so the new binding is
            // stored before any text or listener is set.
            setResultBinding(ResultPopupBinding.inflate(layoutInflater, binding.badgeLayout, false))

            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvResultText,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvResultPoints,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvAdvancedOptions,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvReviewGame,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvViewBoard,
                this@OnlineGamePlayActivity
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvSaveGame,
                this@OnlineGamePlayActivity
            )

            getResultBinding()!!.tvAdvancedOptions.visibility = View.VISIBLE
            getResultBinding()!!.tvReviewGame.visibility = View.VISIBLE
            getResultBinding()!!.tvViewBoard.visibility = View.VISIBLE
            getResultBinding()!!.tvSaveGame.visibility = View.VISIBLE

            when (gameResult) {
                GameResult.DRAW -> {
                    getResultBinding()!!.tvResultText.text =
                        resources.getString(StringIds.gameDraw)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.iconWin
                        )
                    )
                    getResultBinding()!!.tvResultPoints.text = "${
                        resources.getString(StringIds.points)
                    }: $rewardPoint"
                    AnalyticsTracker.logContentView(
                        "OnlineModeDraw",
                        "OnlineModeDraw",
                        "OnlineModeDraw"
                    )
                }
                GameResult.PLAYER_ONE_WIN -> {
                    getResultBinding()!!.tvResultText.text = resources.getString(StringIds.youWon)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.iconWin
                        )
                    )
                    getResultBinding()!!.tvResultPoints.text = "${
                        resources.getString(StringIds.points)
                    }: $rewardPoint"
                    AnalyticsTracker.logContentView(
                        "OnlineModeOneWin",
                        "OnlineModeOneWin",
                        "OnlineModeOneWin"
                    )
                }
                else -> {
                    getResultBinding()!!.tvResultText.text = resources.getString(StringIds.youLost)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.iconLost
                        )
                    )
                    getResultBinding()!!.tvResultPoints.text = ""
                    AnalyticsTracker.logContentView(
                        "OnlineModeTwoWin",
                        "OnlineModeTwoWin",
                        "OnlineModeTwoWin"
                    )
                }
            }
            getResultBinding()!!.closeButton.visibility = View.GONE
            getResultBinding()!!.tvResultPoints.visibility = View.VISIBLE
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvPlayAgainCTA,
                this
            )
            FontLoader.applyBoldFontToTextView(
                getResultBinding()!!.tvNewMatchCTA,
                this
            )

            // A missing request code defaults to 9007. Only 9012 changes anything here or in the
            // result code chosen in onAction.
            val request = intent.getIntExtra("extra_request_code", 9007)

            if (request == 9012) {
                getResultBinding()!!.tvNewMatchCTA.visibility = View.VISIBLE
                getResultBinding()!!.tvNewMatchCTA.setOnClickListener(
                    onNewGameClicked
                )
            }

            // Play Again is always offered unless the request code is 9012. With 9012 it appears
            // only when remote config enables rematch, the opponent has not left (!botPlaying),
            // and the opponent's SDK version is at least the minimum that supports rematch. A
            // missing version counts as 0.
            if (request != 9012 || (
                        RemoteConfigHelper.isRematchSupported && request == 9012 && (!botPlaying) && (SelriVioSDK.getInstance().getClient()
                            .minSupportedSDKVersionRematch() <= (gamePlayManager?.opponentInfo()?.getSdkVersion()
                            ?: 0))
                        )
            ) {
                getResultBinding()!!.tvPlayAgainCTA.text = getString(StringIds.playAgain)
                getResultBinding()!!.tvPlayAgainCTA.setOnClickListener {
                    clearOverlay()
                    AnalyticsTracker.logEventWithDetails(
                        "OnlineGamePlayAgainClicked",
                        "OnlineGamePlayAgainClicked",
                        "OnlineGamePlayAgainClicked_$request",
                        "OnlineGamePlayAgainClicked_$request"
                    )
                    // Play Again leaves through step three, which destroys the manager and hands
                    // step four to runActionAfterAd.
                    onAction(getStepThree())
                }
            } else {
                getResultBinding()!!.tvPlayAgainCTA.visibility = View.GONE
            }
            if (chatView != null) {
                gamePlayManager?.closeChat(binding.badgeLayout, false)
                chatView = null
            }
            slideOutChatPanel()
            clearOverlay()

            // Any earlier overlay in badgeLayout is removed, so the popup becomes its only child.
            binding.badgeLayout.removeAllViews()
            binding.badgeLayout.visibility = View.VISIBLE
            binding.badgeLayout.addView(getResultBinding()!!.root)
            binding.badgeLayout.setOnClickListener(onIgnoreClick)

            getResultBinding()!!.clResultPopupRoot.visibility = View.INVISIBLE

            // The popup root starts invisible and slides up after 200 ms. The result icon follows
            // 600 ms later, about 800 ms after showResult.
            getResultBinding()!!.root.postDelayed(
                {
                    RatePopupManager.slideUpPopup(
                        getResultBinding()!!.clResultPopupRoot,
                        this@OnlineGamePlayActivity
                    )
                    getResultBinding()!!.root.postDelayed(
                        {
                            showResultIcon(getResultBinding()!!)
                        },
                        600
                    )
                },
                200
            )

            getResultBinding()!!.ivClose.setOnClickListener(
                onMenuClicked
            )
            getResultBinding()!!.tvViewBoard.setOnClickListener(
                onViewBoardClicked
            )
            getResultBinding()!!.tvReviewGame.setOnClickListener(
                onReviewClicked
            )
            getResultBinding()!!.tvSaveGame.setOnClickListener(
                onSaveClicked
            )
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Places a cell-sized marker in actionBar over the last piece's view. After 300 ms
     * undoPreviewedPiece removes that piece, so the marker briefly flags which move is being taken
     * back.
     */
    private fun showPiecePreview(piece: Piece) {
        val previewBinding = PieceLayerBinding.inflate(
            layoutInflater,
            binding.actionBar,
            false
        )
        binding.actionBar.removeAllViews()
        binding.actionBar.addView(previewBinding.root)
        val cellSize = getBoard()!!.getCellSize()
        val params = previewBinding.root.layoutParams
        params.width = cellSize
        params.height = cellSize
        previewBinding.root.layoutParams = params
        previewBinding.root.invalidate()
        previewBinding.root.translationX = piece.pieceView!!.translationX
        previewBinding.root.translationY = piece.pieceView!!.translationY
        previewBinding.root.postDelayed(
            {
                undoPreviewedPiece(piece)
            },
            300
        )
    }

    /**
     * Removes the piece's view, undoes the move on the board and clears the marker.
     * onFinalDropDone then refreshes the counter and arrows and releases the review lock.
     */
    private fun undoPreviewedPiece(piece: Piece) {
        binding.container.removeView(piece.pieceView)
        getBoard()!!.undoMove()
        binding.actionBar.removeAllViews()
        onFinalDropDone()
    }

    /**
     * Starts this device's turn; a full board ends the game as a draw instead. Otherwise it resets
     * opponentMoved and sets countdown to 30, shows our cannon, puts the board on PLAYER_ONE,
     * reopens taps through isFinished and swaps the timer bars.
     */
    private fun showPlayerOneTurn() {
        if (getBoard()!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            showEndGame()
        } else {
            opponentMoved = false
            findViewById<TextView>(ViewIds.timerText).visibility = View.VISIBLE
            countdown = 30
            // Mirrored means we moved first and play yellow, so the yellow cannon is ours.
            if (isMirrored()) {
                findViewById<ImageView>(ViewIds.canonRed).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.canonYellow).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(ViewIds.canonRed).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.canonYellow).visibility = View.INVISIBLE
            }
            if (getBoard()!!.currentTurn != Turn.PLAYER_ONE) {
                getBoard()!!.switchTurn()
            }
            getBoard()!!.isFinished = true
            try {
                opponentTimerAnimation?.cancel()
            } catch (exception: Exception) {
                ErrorLogger.logException(
                    OnlineGamePlayActivity::class.java.simpleName,
                    exception
                )
            }
            findViewById<ImageView>(ViewIds.opponentTurnIndicator).visibility = View.GONE
            findViewById<ImageView>(ViewIds.opponentTimerBar).setImageDrawable(
                resources.getDrawable(
                    DrawableRes.timerInactive
                )
            )
            findViewById<ImageView>(ViewIds.myTimerBar).setImageDrawable(
                resources.getDrawable(
                    DrawableRes.timerActive
                )
            )
            findViewById<ImageView>(ViewIds.myTurnIndicator).visibility = View.VISIBLE

            // Scales X from 0.99 to 0 with the pivot at the left edge, so the bar empties over
            // ownMoveWaitingTime.
            myTimerAnimation = ScaleAnimation(
                0.99f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            myTimerAnimation!!.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }
            })
            myTimerAnimation!!.duration = ownMoveWaitingTime
            findViewById<ImageView>(ViewIds.myTimerBar).startAnimation(myTimerAnimation)
        }
    }

    /**
     * Mirror of showPlayerOneTurn for the opponent. Neither countdown nor the timer text is
     * touched here, and the bar drains over opponentMoveWaitingTime.
     */
    private fun showPlayerTwoTurn() {
        if (getBoard()!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            showEndGame()
        } else {
            opponentMoved = false
            if (isMirrored()) {
                findViewById<ImageView>(ViewIds.canonRed).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.canonYellow).visibility = View.INVISIBLE
            } else {
                findViewById<ImageView>(ViewIds.canonRed).visibility = View.INVISIBLE
                findViewById<ImageView>(ViewIds.canonYellow).visibility = View.VISIBLE
            }
            if (getBoard()!!.currentTurn != Turn.PLAYER_TWO) {
                getBoard()!!.switchTurn()
            }
            getBoard()!!.isFinished = true
            try {
                myTimerAnimation?.cancel()
            } catch (exception: Exception) {
                ErrorLogger.logException(
                    OnlineGamePlayActivity::class.java.simpleName,
                    exception
                )
            }
            findViewById<ImageView>(ViewIds.myTurnIndicator).visibility = View.GONE
            findViewById<ImageView>(ViewIds.myTimerBar).setImageDrawable(
                resources.getDrawable(
                    DrawableRes.timerInactive
                )
            )
            findViewById<ImageView>(ViewIds.opponentTimerBar).setImageDrawable(
                resources.getDrawable(
                    DrawableRes.timerActive
                )
            )
            findViewById<ImageView>(ViewIds.opponentTurnIndicator).visibility = View.VISIBLE
            // Mirror of showPlayerOneTurn: the opponent's bar empties over
            // opponentMoveWaitingTime.
            opponentTimerAnimation = ScaleAnimation(
                0.99f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            opponentTimerAnimation!!.setAnimationListener(object :
                Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                }
            })
            opponentTimerAnimation!!.duration = opponentMoveWaitingTime
            findViewById<ImageView>(ViewIds.opponentTimerBar).startAnimation(opponentTimerAnimation)
        }
    }

    /**
     * When the opponent leaves a live game, the local bot takes their side instead of the match
     * ending. The manager is torn down, the label shows the bot name with the opponent's score,
     * and if the opponent still owed a move it is computed now. A second call while the bot plays
     * does nothing. A match that is not live and has no result closes through step one.
     */
    private fun handleOpponentLeft() {
        if (gameResult == null && opponentReady && getBoard() != null) {
            if (!botPlaying) {
                gamePlayManager?.onDestroy()
                botPlaying = true
                opponentName = resources.getString(StringIds.botName)
                setPlayerLabel(
                    findViewById(ViewIds.opponentNameText),
                    findViewById(ViewIds.opponentScore),
                    opponentName,
                    gamePlayManager!!.opponentInfo().getScore()
                )
                if (getBoard()!!.currentTurn == Turn.PLAYER_TWO && !opponentMoved) {
                    computeOpponentMove()
                }
            }
        } else {
            if (gameResult == null) {
                onAction(getStepOne())
            }
        }
    }

    private fun hideKeyboard() {
        val inputManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            findViewById<EditText>(ViewIds.chatInput).windowToken,
            0
        )
    }

    /**
     * Runs after the toss popup closes. It sizes both cannons to one cell wide and 1.4 cells tall,
     * so a cellSize of 100 gives 100 × 140, clears the popup, puts the board on the starting side
     * and shows that side's turn.
     */
    private fun resetBoardLayout() {
        val canonRed = findViewById<ImageView>(ViewIds.canonRed)
        val redParams = canonRed.layoutParams
        redParams.width = getBoard()!!.getCellSize()
        redParams.height = (getBoard()!!.getCellSize() * 1.4).toInt()
        canonRed.layoutParams = redParams
        canonRed.invalidate()

        val canonYellow = findViewById<ImageView>(ViewIds.canonYellow)
        val yellowParams = canonYellow.layoutParams
        yellowParams.width = getBoard()!!.getCellSize()
        yellowParams.height = (getBoard()!!.getCellSize() * 1.4).toInt()
        canonYellow.layoutParams = yellowParams
        canonYellow.invalidate()

        clearOverlay()
        getBoard()!!.currentTurn = turn
        if (turn == Turn.PLAYER_ONE) {
            showPlayerOneTurn()
        } else {
            showPlayerTwoTurn()
        }
    }

    /**
     * The search runs on the shared cached pool, so the main thread keeps drawing; computeMove
     * hands its result back through runOnUiThread.
     */
    private fun computeOpponentMove() {
        AppExecutors.cachedPool.execute(computeMove)
    }

    /**
     * Brings the result popup back after View Board. It dims badgeLayout with overlayBackground,
     * disables board input and hides the review controls. The popup slides up from its own height
     * to padding_16 in 400 ms, and the close icon appears only after the slide ends.
     */
    private fun slideInResultPopup(resultBinding: ResultPopupBinding) {
        binding.footerDivider.visibility = View.INVISIBLE
        binding.badgeLayout.visibility = View.VISIBLE
        binding.badgeLayout.setBackgroundColor(resources.getColor(ColorIds.overlayBackground))
        setInputEnabled(false)
        binding.reviewControls.visibility = View.GONE
        resultBinding.ivClose.visibility = View.INVISIBLE
        val view = resultBinding.root
        view.translationY = resultBinding.clResultPopupRoot.height.toFloat()
        view.visibility = View.VISIBLE
        view.animate().translationY(
            view.resources.getDimension(
                R.dimen.padding_16
            )
        ).setDuration(
            400L
        ).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                resultBinding.ivClose.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Reverse of slideInResultPopup. Input is enabled first, then the popup slides down by its own
     * height in 400 ms. Only at the end does badgeLayout turn transparent and INVISIBLE, so board
     * taps get through only after the slide.
     */
    private fun slideOutResultPopup(resultBinding: ResultPopupBinding) {
        setInputEnabled(true)
        resultBinding.ivClose.visibility = View.INVISIBLE
        val root = resultBinding.root
        root.translationY = root.resources.getDimension(R.dimen.padding_16)
        root.visibility = View.VISIBLE
        root.animate().translationY(resultBinding.clResultPopupRoot.height.toFloat())
            .setDuration(400L)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    binding.badgeLayout.setBackgroundColor(
                        root.resources.getColor(android.R.color.transparent)
                    )
                    resultBinding.ivClose.visibility = View.VISIBLE
                    binding.footerDivider.visibility = View.VISIBLE
                    binding.badgeLayout.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    private fun showEndGame() {
        // The reward depends on the result and on the opponent's score. The same value goes to the
        // leaderboard and the local match record.
        val reward = AppUtils.calculateRewardPoints(gameResult!!, gamePlayManager!!.opponentInfo().getScore())
        submitResult(gameResult!!, reward)
        // A draw has no winning line, so only a win or a loss highlights the board's four
        // winningPieces. The popup then waits 1500 ms instead of the 300 ms used for a draw.
        if (gameResult == GameResult.DRAW) {
            recordMatchResult(
                SDKGameResult.DRAW,
                reward,
                SDKGameResultMethod.NORMAL,
                0,
                0,
                gamePlayManager!!.opponentInfo().getScore(),
                gamePlayManager!!.opponentInfo().getPlayerName(),
                gamePlayManager!!.opponentInfo().getImgUri()
            )
            SoundPlayer.playSound(SoundType.WIN_GAME)
            binding.boardRoot.postDelayed({ showResult(reward) }, 300)
        } else {
            if (gameResult == GameResult.PLAYER_ONE_WIN) {
                recordMatchResult(
                    SDKGameResult.WIN,
                    reward,
                    SDKGameResultMethod.NORMAL,
                    0,
                    0,
                    gamePlayManager!!.opponentInfo().getScore(),
                    gamePlayManager!!.opponentInfo().getPlayerName(),
                    gamePlayManager!!.opponentInfo().getImgUri()
                )
                SoundPlayer.playSound(SoundType.WIN_GAME)
            } else {
                recordMatchResult(
                    SDKGameResult.LOSE,
                    reward,
                    SDKGameResultMethod.NORMAL,
                    0,
                    0,
                    gamePlayManager!!.opponentInfo().getScore(),
                    gamePlayManager!!.opponentInfo().getPlayerName(),
                    gamePlayManager!!.opponentInfo().getImgUri()
                )
                SoundPlayer.playSound(SoundType.LOOSE_GAME)
            }
            // highlightLayer is emptied first, so only the four pieces of this line are marked.
            findViewById<RelativeLayout>(ViewIds.highlightLayer).removeAllViews()
            placePieceView(getBoard()!!.winningPieces!![0])
            placePieceView(getBoard()!!.winningPieces!![1])
            placePieceView(getBoard()!!.winningPieces!![2])
            placePieceView(getBoard()!!.winningPieces!![3])
            findViewById<RelativeLayout>(ViewIds.highlightLayer).postDelayed({ showResult(reward) }, 1500)
        }
    }

    /**
     * Applies an opponent move from the server. The message is dropped when it is not a move, when
     * there is no board yet, when the game has a result, when a move was already accepted this
     * turn, when it is not the opponent's turn, or when the column is negative.
     */
    fun handleMoveMessage(message: String) {
        val gameData = Gson().fromJson(message, OnlineGameData::class.java)
        if (gameData != null && gameData.callCase == OnlineGameData.CALL_CASE_MOVE) {
            val board = getBoard() ?: return
            if (gameResult != null || opponentMoved || board.currentTurn != Turn.PLAYER_TWO) {
                return
            }
            if (gameData.column < 0) {
                return
            }
            // Set before animateColumnHighlight so a repeated message that arrives during the drop cannot place
            // a second piece.
            opponentMoved = true
            animateColumnHighlight(gameData.column)
        }
    }

    /**
     * Stores one match in the local history through PlayerDao, stamped with the current time and
     * the client's default game variant. Every caller in this class passes 0 for both per-match
     * scores.
     */
    fun recordMatchResult(
        result: SDKGameResult,
        reward: Int,
        method: SDKGameResultMethod,
        playerScore: Int,
        oppScore: Int,
        oppTotalScore: Long,
        oppPlayerId: String?,
        opponentImg: String?
    ) {
        val matchResult = OnlineMatchResult.Builder()
            .opponentPlayerId(oppPlayerId)
            .opponentImg(opponentImg)
            .playerScore(playerScore)
            .opponentScore(oppScore)
            .gameResult(result)
            .gameResultMethod(method)
            .pointsWon(reward)
            .opponentTotalScore(oppTotalScore)
            .gameVariant(SelriVioSDK.getInstance().getClient().defaultGameVariant())
            .matchTime(Calendar.getInstance().timeInMillis)
            .build()
        PlayerDao.insertOnlineMatchResult(null, matchResult)
    }

    override fun getAppOpenAdView(): View {
        return binding.toolbar.appopenAdLoaderView
    }

    /**
     * Dispatches step codes from GameBoardActivity. Steps two, three and seven destroy the manager
     * and hand step one, four or eight to runActionAfterAd. Steps one, four and eight finish the
     * activity: step four with result 104, and step eight with 106 for request code 9012 or 104
     * otherwise. Step five handles disconnects, step nine shows the gameQuit dialog, and step six
     * handles a leave request. Exceptions are logged.
     */
    override fun onAction(action: Int) {
        try {
            allowScreenOff()
            if (action == getStepOne()) {
                gamePlayManager?.onDestroy()
                finish()
            } else if (action == getStepTwo()) {
                gamePlayManager?.onDestroy()
                runActionAfterAd(getStepOne())
            } else if (action == getStepThree()) {
                gamePlayManager?.onDestroy()
                runActionAfterAd(getStepFour())
            } else if (action == getStepSeven()) {
                gamePlayManager?.onDestroy()
                runActionAfterAd(getStepEight())
            } else if (action == getStepFour()) {
                gamePlayManager?.onDestroy()
                allowScreenOff()
                setResult(104, intent)
                finish()
            } else if (action == getStepEight()) {
                gamePlayManager?.onDestroy()
                allowScreenOff()
                if (intent.getIntExtra("extra_request_code", 9007) == 9012) {
                    setResult(106, intent)
                } else {
                    setResult(104, intent)
                }
                finish()
            } else if (action == getStepFive()) {
                // A live match shows the connection-lost dialog, a match that never became live
                // closes, and a match that already has a result is left as it is.
                if (gameResult == null && opponentReady) {
                    gameResult = GameResult.CONNECTION_LOST
                    showConnectionLostDialog()
                } else {
                    if (gameResult == null) {
                        onAction(getStepOne())
                    }
                }
            } else if (action == getStepNine()) {
                showServerError()
            } else if (action == getStepSix()) {
                if (gameResult != null) {
                    onAction(getStepTwo())
                } else {
                    showEndOptions()
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
    }

    /**
     * Falls back to the opponent string when the manager or its name is null. Unlike opponentName,
     * this value is neither shortened nor replaced by the bot name.
     */
    override fun getOpponentName(): String {
        return gamePlayManager?.opponentInfo()?.getPlayerName()
            ?: resources.getString(StringIds.opponent)
    }

    override fun onTurnFinished(row: Int, column: Int) {
        // A win by either side sets gameResult before the turn handling below, and that handling
        // then never starts a new turn. For a normal move of ours, currentTurn is PLAYER_ONE, so
        // onPieceDropped sends it and switches to PLAYER_TWO. The opponent's reply then arrives
        // with PLAYER_TWO, and showPlayerOneTurn gives the turn back.
        if (getBoard()!!.findWinner() != Turn.NONE) {
            gameResult = if (getBoard()!!.findWinner() == Turn.PLAYER_ONE) {
                GameResult.PLAYER_ONE_WIN
            } else {
                GameResult.PLAYER_TWO_WIN
            }
            showEndGame()
        }
        // currentTurn is still PLAYER_ONE when the piece that just landed was our own, because the
        // turn only flips inside showPlayerOneTurn and showPlayerTwoTurn. An online winning move
        // is still handed on to onPieceDropped so it gets sent to the opponent. Against the local
        // bot (botPlaying), a finished game stops here so no bot reply is computed.
        if (getBoard()!!.currentTurn == Turn.PLAYER_ONE && (gameResult == null || !botPlaying)) {
            onPieceDropped(Piece(column, row, Turn.PLAYER_ONE))
        } else {
            if (gameResult == null && getBoard()!!.currentTurn == Turn.PLAYER_TWO) {
                showPlayerOneTurn()
            }
        }
    }

    /**
     * Each emoji restarts the 3000 ms timer: pending hides are removed before a new one is posted,
     * so the bubble stays up 3 s after the last emoji.
     */
    fun scheduleEmojiHide() {
        if (emojiHandler == null) {
            emojiHandler = Handler()
        }
        emojiHandler!!.removeCallbacksAndMessages(null)
        emojiHandler!!.postDelayed(
            {
                findViewById<ConstraintLayout>(ViewIds.opponentEmojiBubble).visibility = View.GONE
            },
            3000
        )
    }

    /**
     * The checks run in this order. An app-open ad swallows back. A finished game whose popup was
     * slid away (input enabled) gets the popup back. Then an open overlay is cleared, leaving if a
     * result exists, or the waiting screen asks to leave, or the chat panel or quick chat is
     * closed. Only when nothing is open does step six ask to leave.
     */
    override fun onBackPressed() {
        if (isAppOpenAdVisible()) {
            return
        }
        if (getBoard() != null) {
            val result = gameResult
            if (result != null && result.isGameFinished() && isInputEnabled() && getResultBinding() != null) {
                slideInResultPopup(getResultBinding()!!)
                return
            }
        }
        if (binding.badgeLayout.visibility == View.VISIBLE) {
            clearOverlay()
            if (gameResult != null) {
                onAction(getStepTwo())
            }
        } else if (findViewById<RelativeLayout>(ViewIds.waitingOverlay).visibility == View.VISIBLE) {
            onAction(getStepSix())
        } else if (findViewById<RelativeLayout>(ViewIds.chatInputPanel).visibility == View.VISIBLE) {
            slideOutChatPanel()
        } else if (chatView != null) {
            gamePlayManager?.closeChat(binding.badgeLayout, true)
            chatView = null
        } else {
            onAction(getStepSix())
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        if (id == ViewIds.chatCloseButton) {
            slideOutChatPanel()
        } else if (id == ViewIds.chatSendButton) {
            if (chatBlocked) {
                Toast.makeText(this, getString(StringIds.chatBlockedMessage), Toast.LENGTH_LONG).show()
            } else if (findViewById<EditText>(ViewIds.chatInput).text != null) {
                val text: CharSequence = findViewById<EditText>(ViewIds.chatInput).text
                if (text.length > 0) {
                    try {
                        slideOutChatPanel()
                        val message = findViewById<EditText>(ViewIds.chatInput).text.toString()
                        if (currentChat != null) {
                            previousChat = currentChat
                        }
                        currentChat = Pair(1, message)
                        AnalyticsTracker.logEventWithDetails(
                            "ChatMessageSent",
                            "ChatMessageSent",
                            "ChatMessageSent",
                            "ChatMessageSent"
                        )
                        gamePlayManager?.sendChatMessage(message)
                    } catch (e: Exception) {
                        ErrorLogger.logException(
                            OnlineGamePlayActivity::class.java.simpleName,
                            e
                        )
                    }
                }
            }
        } else if (id == ViewIds.chatHistoryButton) {
            if (chatView != null) {
                gamePlayManager?.closeChat(binding.badgeLayout, false)
                chatView = null
            }
            // The history button first closes quick chat, so only one chat surface is open at a
            // time.
            openChatPanel()
        } else if (id == ViewIds.quickChatButton) {
            slideOutChatPanel()
            // Quick chat replaces the text panel. The returned view is kept so the other paths can
            // close it later.
            chatView = gamePlayManager?.openChat(binding.badgeLayout)
        } else if (id == ViewIds.backButton) {
            onBackPressed()
        } else if (id == ViewIds.blockChatButton) {
            // Blocking flips the button text between the two labels and changes how incoming chat
            // and emoji and outgoing emoji and lines are handled on this screen.
            if (chatBlocked) {
                Toast.makeText(
                    this,
                    getString(StringIds.chatUnblocked),
                    Toast.LENGTH_LONG
                ).show()
                findViewById<TextView>(ViewIds.blockChatButton).text =
                    getString(StringIds.blockChat)
                chatBlocked = false
                AnalyticsTracker.logEventWithDetails(
                    "ChatUnBlocked",
                    "ChatUnBlocked",
                    "ChatUnBlocked",
                    "ChatUnBlocked"
                )
            } else {
                Toast.makeText(
                    this,
                    getString(StringIds.chatBlocked),
                    Toast.LENGTH_LONG
                ).show()
                findViewById<TextView>(ViewIds.blockChatButton).text =
                    getString(StringIds.unblockChat)
                chatBlocked = true
                AnalyticsTracker.logEventWithDetails(
                    "ChatBlocked",
                    "ChatBlocked",
                    "ChatBlocked",
                    "ChatBlocked"
                )
            }
        }
    }

    /**
     * Order matters here. The transition and portrait orientation are set before super.onCreate.
     * setupTheme needs the inflated binding. initPauseDialogBinding must run before showEndOptions
     * reads pauseDialogBinding. startMatch comes last because it fills views and reads
     * activityRestarted.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        overridePendingTransition(0, 0)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = CoordinatorScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupTheme()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        keepScreenOn()
        AnalyticsTracker.logItemSelected("Online Game")
        initPauseDialogBinding()
        findViewById<ImageButton>(ViewIds.chatCloseButton).setOnClickListener(this)
        findViewById<ImageButton>(ViewIds.chatSendButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.chatHistoryButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.chatInputPanel).setOnClickListener(this)
        chatButton = findViewById(ViewIds.quickChatButton)
        chatButton!!.visibility = View.VISIBLE
        chatButton!!.setOnClickListener(this)
        findViewById<TextView>(ViewIds.blockChatButton).setOnClickListener(this)
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.blockChatButton),
            this
        )
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.opponentEmojiText),
            this
        )
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.myEmojiText),
            this
        )
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.myName),
            this
        )
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.opponentNameText),
            this
        )
        FontLoader.applyBoldFontToTextView(
            findViewById<TextView>(ViewIds.timerText),
            this
        )
        FontLoader.applyBoldFontToEditText(
            findViewById<EditText>(ViewIds.chatInput),
            this
        )
        // Only a saved true flag sets activityRestarted; onSaveInstanceState writes the key.
        if (savedInstanceState != null && savedInstanceState.containsKey("extra_activity_restart")
            && savedInstanceState.getBoolean("extra_activity_restart")
        ) {
            activityRestarted = savedInstanceState.getBoolean("extra_activity_restart")
        }
        adManager.loadBanner(this, binding.bannerAdContainer)
        startMatch()
    }

    override fun onDestroy() {
        try {
            // gamePlayManager.onDestroy() may already have run from onAction or
            // handleOpponentLeft; it is called again on every destroy, and errors are logged.
            gamePlayManager?.onDestroy()
            allowScreenOff()
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
        super.onDestroy()
    }

    /**
     * Flags the saved state, so a recreated instance knows it was restarted and reacts to a
     * missing manager with the connection-lost dialog instead of finishing.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("extra_activity_restart", true)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Lifecycle calls are forwarded to the manager, which stays null until startMatch has
        // created it.
        gamePlayManager?.onStart()
    }

    override fun onStop() {
        try {
            gamePlayManager?.onStop()
            allowScreenOff()
        } catch (e: Exception) {
            ErrorLogger.logException(
                OnlineGamePlayActivity::class.java.simpleName,
                e
            )
        }
        super.onStop()
    }

    /**
     * A tap picks a column only when there is no result, the board exists, it is not the
     * opponent's turn and isFinished is set. isFinished is cleared before the animation, so
     * further taps are ignored until the next turn display sets it again. A column of -1 is not
     * used, and the event is then not consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gameResult == null && getBoard() != null) {
            if (getBoard()!!.currentTurn != Turn.PLAYER_TWO) {
                if (getBoard()!!.isFinished && event.action == MotionEvent.ACTION_DOWN) {
                    val column = getBoard()!!.getColumnFromTouch(event)
                    if (column != -1) {
                        getBoard()!!.isFinished = false
                        animateColumnHighlight(column)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Uses the same timer-restart logic as scheduleEmojiHide, but for our own bubble.
     */
    fun scheduleMyEmojiHide() {
        if (myEmojiHandler == null) {
            myEmojiHandler = Handler()
        }
        myEmojiHandler!!.removeCallbacksAndMessages(null)
        myEmojiHandler!!.postDelayed(
            {
                findViewById<ConstraintLayout>(ViewIds.myEmojiBubble).visibility = View.GONE
            },
            3000
        )
    }

    /**
     * Refreshes the review controls after each step. The footer cannon of the next redo piece's
     * owner is shown, each arrow appears only when a piece exists in that direction, and the
     * counter reads redoCount / pieceCount, such as "3 / 12". It also releases the review lock
     * taken by the arrow listeners.
     */
    override fun onFinalDropDone() {
        val nextPiece = getBoard()?.redoPiece
        if (nextPiece != null) {
            if (nextPiece.player() == Turn.PLAYER_ONE) {
                if (isMirrored()) {
                    binding.footerIcon.visibility = View.INVISIBLE
                    binding.footerDividerTop.visibility = View.VISIBLE
                } else {
                    binding.footerIcon.visibility = View.VISIBLE
                    binding.footerDividerTop.visibility = View.INVISIBLE
                }
            } else {
                if (isMirrored()) {
                    binding.footerIcon.visibility = View.VISIBLE
                    binding.footerDividerTop.visibility = View.INVISIBLE
                } else {
                    binding.footerIcon.visibility = View.INVISIBLE
                    binding.footerDividerTop.visibility = View.VISIBLE
                }
            }
        }
        binding.nextMoveButton.visibility = if (nextPiece != null) View.VISIBLE else View.INVISIBLE
        binding.previousMoveButton.visibility =
            if (getBoard()?.previousPiece() != null) View.VISIBLE else View.INVISIBLE
        binding.tvMoveCounter.text =
            "${getBoard()!!.redoCount()} / ${getBoard()!!.pieceCount}"
        actionInProgress = false
    }

    companion object
}

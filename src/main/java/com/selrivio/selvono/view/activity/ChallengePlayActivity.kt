/*
 * Runs one challenge game against the computer. It rebuilds a preset position from the challenge's
 * played moves, then alternates player taps with an AI search that runs on a background executor.
 * Player taps and AI results both hand a column to animateColumnHighlight, and onTurnFinished then
 * picks startAiTurn, startPlayerTurn or showGameEnd. The shared state is gameResult (null while
 * play continues), the board from getBoard(), the move-limit counters and the review lock
 * inputLocked. Undo spends reward points to remove the computer's piece and then the player's, and
 * a rewarded ad can top the points up. After the game the board can be reviewed step by step, and
 * leaving or restarting goes through onAction's numbered steps.
 */
package com.selrivio.selvono.view.activity

import res.AdDimensions
import res.ColorIds
import res.DrawableRes
import res.LayoutIds
import res.StringIds
import res.ViewIds
import app.databinding.ActivityChallengePlayBinding
import app.databinding.PieceLayerBinding
import app.databinding.ResultPopupBinding
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Challenge
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.UserChallengeData
import com.selrivio.sdk.R
import app.ai.AiFactory
import app.ai.DifficultySettings
import app.ai.Searcher
import app.board.BoardSizeProvider
import app.board.GameBoard
import app.selvono.ui.GameBoardActivity
import app.popup.RatePopupManager
import app.sync.UserDataManager
import app.ui.AppExecutors
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.SoundPlayer
import ads.rewarded.RewardAdListener
import analytics.AnalyticsTracker
import iam.store.RemoveAdsManager

/**
 * Acts as its own click listener: onCreate registers this activity on the undo, restart and back
 * views, and onClick routes each click by view id.
 */
class ChallengePlayActivity : GameBoardActivity(), View.OnClickListener {

    companion object {
        /**
         * Intent extra that carries the challenge id. onCreate reads it to load the challenge, and
         * onAction writes it when it opens the next or the repeated challenge.
         */
        val challengeIdExtraKey = "EXTRA_CHALLENGE_ID"
    }

    /**
     * Shows the loader that covers the screen while a rewarded ad loads. The empty click listener
     * makes the overlay take taps, so views under it do not react. isRewardOverlayVisible reads
     * this same visibility to decide whether an ad that loads late should still be shown.
     */
    private fun setupRewardOverlay() {
        binding.rewardAdLoader.setOnClickListener { /* No interaction with overlay */ }
        binding.rewardAdLoader.visibility = View.VISIBLE
    }

    /**
     * Offers a rewarded video when the player tries to undo with no points left. The view is
     * inflated against the popup container for its layout params but is not attached; showView
     * adds it. Both buttons call clearOverlay before doing anything else.
     */
    private fun showRewardPopup() {
        val inflater: LayoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val layoutPopupContainer: ViewGroup? = findViewById<ViewGroup>(ViewIds.popupContainer)
        val popupView: View
        popupView =
            inflater.inflate(LayoutIds.popup_reward_video, layoutPopupContainer, false)

        val rewardedTitle = popupView.findViewById<TextView>(ViewIds.tvRewardTitle)
        FontLoader.applyBoldFontToTextView(rewardedTitle, this)

        val rewardAmount = popupView.findViewById<TextView>(ViewIds.tvRewardAmount)
        val rewardInfo = popupView.findViewById<TextView>(ViewIds.tvRewardInfo)
        FontLoader.applyBoldFontToTextView(rewardAmount, this)
        FontLoader.applyBoldFontToTextView(rewardInfo, this)

        // Set dynamic content
        rewardInfo.text =
            "View ad to receive ${RemoteConfigHelper.getVideoRewardPoints()} undo points"
        rewardAmount.text =
            "+" + RemoteConfigHelper.getVideoRewardPoints() + " " + resources.getString(StringIds.str_undo_points)

        val btnWatchAd = popupView.findViewById<TextView>(ViewIds.tvWatchVideo)
        FontLoader.applyBoldFontToTextView(btnWatchAd, this)
        val btnClose = popupView.findViewById<ImageView>(ViewIds.ivClose)

        // Button click handlers
        btnWatchAd.setOnClickListener {
            // The popup is dismissed before the ad flow starts, so the only thing on screen while
            // waiting is the overlay that loadRewardAd puts up.
            clearOverlay()
            AnalyticsTracker.logContentView(
                "RewardVideoStart",
                "RewardVideoStart",
                "RewardVideoStart"
            )
            loadRewardAd()
        }

        btnClose.setOnClickListener { clearOverlay() }

        // Prevent overlay interaction
        popupView.setOnClickListener { /* do nothing */ }

        showView(popupView)
    }

    /**
     * Null while the game is running. It is set by onTurnFinished, by startAiTurn (move limit or
     * full board) or by startPlayerTurn (full board). Touch input and undo both require it to be
     * null, and onBackPressed and onAction branch on it.
     */
    private var gameResult: GameResult? = null
    private lateinit var binding: ActivityChallengePlayBinding
    private var currentTurn: Turn = Turn.NONE
    /**
     * Created once in onCreate from difficultyLevel and used only by the background search in
     * startAiTurn.
     */
    private var aiEngine: Searcher? = null
    /**
     * Defaults to 1. onCreate replaces it with the challenge's level before the AI, the board and
     * the thinking-bar duration read it.
     */
    private var difficultyLevel: Int = 1
    /**
     * Kept so that each fade can cancel the other and so that a second call made while one is
     * running is ignored.
     */
    private var fadeInAnimator: ObjectAnimator? = null
    private var fadeOutAnimator: ObjectAnimator? = null
    /**
     * Lock for review navigation only, separate from the board's isInputLocked. The previous and
     * next handlers set it, and onFinalDropDone clears it, or the handler itself does when there
     * is nothing to step to.
     */
    private var inputLocked = false
    private var challenge: Challenge? = null
    /**
     * Challenge that onAction opens on getStepFour(). It holds the same id after a draw, a loss or
     * a restart, the next challenge's id after a win, and null or empty when there is no next
     * challenge.
     */
    private var restartChallengeId: String? = null
    private var scaleAnimation: Animation? = null
    /**
     * Decremented on each accepted player tap and given back by an undo. It only matters when
     * hasMaxMoves is true; with no limit it starts at the challenge's maxMoves (zero or below) and
     * counts down without being checked.
     */
    private var remainingMoves = 0
    private var hasMaxMoves = false
    /**
     * Number of preset moves. Undo is offered only while the move list is longer than this, so the
     * preset position itself can never be undone.
     */
    private var initialMoveCount = 0

    /**
     * Fades the undo button to full opacity over 200 ms. A running fade-out is cancelled first so
     * the two animations never fight over alpha. A fade-in already running, or a button already
     * opaque, makes the call a no-op, so repeated calls do not restart the animation from 0.
     */
    private fun fadeInUndoButton() {
        if (fadeOutAnimator != null && fadeOutAnimator?.isRunning == true) {
            fadeOutAnimator?.cancel()
        }
        if (fadeInAnimator != null && fadeInAnimator?.isRunning == true) {
            return
        }
        if (findViewById<RelativeLayout>(ViewIds.undoButton).alpha >= 1f) {
            return
        }
        fadeInAnimator =
            ObjectAnimator.ofFloat(findViewById<RelativeLayout>(ViewIds.undoButton), "alpha", 0f, 1f)
        fadeInAnimator?.duration = 200
        fadeInAnimator?.start()
    }

    /**
     * Mirror of fadeInUndoButton: cancels a running fade-in and is skipped if the button is already
     * transparent.
     */
    private fun fadeOutUndoButton() {
        if (fadeInAnimator != null && fadeInAnimator?.isRunning == true) {
            fadeInAnimator?.cancel()
        }
        if (fadeOutAnimator != null && fadeOutAnimator?.isRunning == true) {
            return
        }
        if (findViewById<RelativeLayout>(ViewIds.undoButton).alpha <= 0f) {
            return
        }
        fadeOutAnimator =
            ObjectAnimator.ofFloat(findViewById<RelativeLayout>(ViewIds.undoButton), "alpha", 1f, 0f)
        fadeOutAnimator?.duration = 200
        fadeOutAnimator?.start()
    }

    /**
     * Draws a preset piece directly at its cell, without a drop animation, after registering it
     * with the board. Example with a 100 px cell and an 80 px piece: column 2 gives x = 200 + 50 -
     * 40 = 210, centring the piece in its cell. y counts rows up from the bottom, so with 6 rows,
     * row 0 gives 100 * 5 + 10 = 510. Both values then get the resource offsets added.
     */
    private fun placePieceOnBoard(piece: Piece) {
        val pieceImage = createPieceImage(piece.player())
        getBoard()!!.addPiece(piece.player(), piece.row, piece.column, pieceImage)
        findViewById<RelativeLayout>(ViewIds.pieceContainer).addView(pieceImage)
        val size: Int = getBoard()!!.getPieceSize()
        val params = pieceImage.layoutParams
        params.width = size
        params.height = size
        pieceImage.layoutParams = params
        pieceImage.invalidate()
        val x: Int = piece.column * getBoard()!!.getCellSize() + getBoard()!!.getCellSize() / 2 - size / 2
        pieceImage.setTranslationX(x + resources.getDimension(AdDimensions.pieceOffsetX))
        val y: Int = getBoard()!!.getCellSize() * (BoardSizeProvider.rows - piece.row - 1) + getBoard()!!.getCellSize() / 2 - size / 2
        pieceImage.setTranslationY(y + resources.getDimension(AdDimensions.pieceOffsetY))
    }

    /**
     * Undoes one full exchange at one point's cost. The AI's piece is removed after 400 ms, then
     * the player's piece 150 ms later through a second call. isInputLocked stays true across both
     * steps, which blocks touches and further undo clicks until the player's piece is gone.
     */
    private fun animateUndoPiece(piece: Piece) {
        // The undo marker is sized to a full cell and placed at the piece's translation. The layer
        // is cleared first so only one marker shows at a time.
        val pieceLayer = findViewById<RelativeLayout>(ViewIds.undoLayer)
        val undoPieceView = layoutInflater.inflate(LayoutIds.layoutUndoPiece, pieceLayer, false)
        pieceLayer.removeAllViews()
        pieceLayer.addView(undoPieceView)
        val size = getBoard()!!.getCellSize()
        val params = undoPieceView.layoutParams
        params.width = size
        params.height = size
        undoPieceView.layoutParams = params
        undoPieceView.invalidate()
        undoPieceView.translationX = piece.pieceView!!.translationX
        undoPieceView.translationY = piece.pieceView!!.translationY
        undoPieceView.postDelayed({
            // Inside the delay the view, the board entry and the marker are removed in that order.
            // The lastPiece() read for the second step relies on the computer's piece already
            // being removed from the board.
            findViewById<RelativeLayout>(ViewIds.pieceContainer).removeView(piece.pieceView)
            getBoard()!!.removePiece(piece)
            pieceLayer.removeAllViews()
            if (piece.player() == Turn.PLAYER_TWO) {
                getBoard()!!.switchTurn()
                // The opponent's move is undone first, then the player's own move
                binding.boardRoot.postDelayed({
                    animateUndoPiece(getBoard()!!.lastPiece())
                }, 150)
            } else {
                // Gives back the move that onTouchEvent took when the undone player piece was
                // placed, then refreshes the counter.
                remainingMoves++
                updateMoveCounter()
                getBoard()!!.switchTurn()
                getBoard()!!.isInputLocked = false
            }
        }, 400)
    }

    /**
     * Replays a move in review mode. It picks the canon for the piece's owner, swapped when the
     * board is mirrored, and slides it to the column, while the other canon jumps there without
     * animation. When the slide ends, a new piece image is created, handed to the board through
     * redoMove, sized and placed in x, and animateDrop takes it down to its row's y.
     */
    private fun animatePieceMove(piece: Piece) {
        val movingCanon: View?
        movingCanon = if (piece.player() === Turn.PLAYER_ONE) {
            if (isMirrored()) binding.canonYellow else binding.canonRed
        } else {
            if (isMirrored()) binding.canonRed else binding.canonYellow
        }
        val otherCanon: View
        otherCanon = if (piece.player() === Turn.PLAYER_ONE) {
            if (isMirrored()) binding.canonRed else binding.canonYellow
        } else {
            if (isMirrored()) binding.canonYellow else binding.canonRed
        }
        otherCanon.translationX = getBoard()!!.getCellSize().toFloat() * piece.column
        movingCanon!!.animate().translationX(getBoard()!!.getCellSize().toFloat() * piece.column)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                // All placement happens in the end callback, so the piece does not appear before
                // the canon reaches the column.
                override fun onAnimationEnd(animation: Animator) {
                    val newPieceImage = createPieceImage(piece.player())
                    binding.pieceContainer.addView(newPieceImage)
                    getBoard()!!.redoMove(newPieceImage)
                    val size: Int = getBoard()!!.getPieceSize()
                    val params = newPieceImage.layoutParams
                    params.width = size
                    params.height = size
                    newPieceImage.layoutParams = params
                    newPieceImage.invalidate()
                    val x: Int =
                        piece.column * getBoard()!!.getCellSize() + getBoard()!!.getCellSize() / 2 - size / 2
                    newPieceImage.setTranslationX(x + resources.getDimension(AdDimensions.pieceOffsetX))
                    val y: Int =
                        getBoard()!!.getCellSize() * (BoardSizeProvider.rows - piece.row - 1) + getBoard()!!.getCellSize() / 2 - size / 2
                    animateDrop(
                        newPieceImage,
                        piece.row,
                        piece.column,
                        1,
                        y + resources.getDimension(AdDimensions.pieceOffsetY),
                        true
                    )
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            }
            )
    }

    /**
     * Builds the end-of-game popup, wires its buttons, schedules its slide-in and star reveal, and
     * records the result in the stored challenge stats. The outer try only logs, so a throw part
     * way through leaves the popup partly built instead of crashing the activity.
     */
    private fun showGameResult() {
        try {
            binding.headerPanel.visibility = View.INVISIBLE
            binding.footerPanel.visibility = View.INVISIBLE
            binding.actionPanel.visibility = View.INVISIBLE
            setResultBinding(
                ResultPopupBinding.inflate(
                    layoutInflater,
                    binding.resultContainer,
                    false
                )
            )
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvResultText, this)
            // Label sent with the play-again and close analytics events. Every branch of the when
            // below overwrites it.
            var text = "Play Again"
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvPlayAgainCTA, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvAdvancedOptions, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvReviewGame, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvViewBoard, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvSaveGame, this)

            // Display the buttons.
            getResultBinding()!!.tvAdvancedOptions.visibility = View.VISIBLE
            getResultBinding()!!.tvReviewGame.visibility = View.VISIBLE
            getResultBinding()!!.tvViewBoard.visibility = View.VISIBLE
            getResultBinding()!!.tvSaveGame.visibility = View.VISIBLE

            // MAX_MOVES_REACHED and PLAYER_TWO_WIN both fall into the else branch, so they are
            // shown and counted as a defeat.
            when (gameResult) {
                GameResult.DRAW -> {
                    getResultBinding()!!.tvResultText.text = resources.getString(StringIds.str_draw)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.ic_draw
                        )
                    )
                    getResultBinding()!!.tvPlayAgainCTA.text =
                        resources.getString(StringIds.str_play_again)
                    text = resources.getString(StringIds.str_play_again)
                    AnalyticsTracker.logEventWithDetails(
                        "ChallengeResult",
                        "Challenges",
                        "Draw",
                        challenge!!.title!! + "_Draw"
                    )
                    restartChallengeId = challenge!!.id
                }

                GameResult.PLAYER_ONE_WIN -> {
                    getResultBinding()!!.tvResultText.text = resources.getString(StringIds.str_victory)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.ic_draw
                        )
                    )
                    getResultBinding()!!.tvPlayAgainCTA.text = resources.getString(StringIds.str_next)
                    text = resources.getString(StringIds.str_next)
                    AnalyticsTracker.logEventWithDetails(
                        "ChallengeResult",
                        "Challenges",
                        "Win",
                        challenge!!.title!! + "_Win"
                    )
                    // A win moves on to the next challenge. When there is no next one, both the
                    // play-again and the advanced-options buttons are hidden, leaving close as the
                    // way out.
                    restartChallengeId = ChallengeDao.getNextChallengeId(challenge!!)
                    if (restartChallengeId.isNullOrEmpty()) {
                        getResultBinding()!!.tvPlayAgainCTA.visibility = View.INVISIBLE
                        getResultBinding()!!.tvAdvancedOptions.visibility = View.INVISIBLE
                    }
                }

                else -> {
                    getResultBinding()!!.tvResultText.text = resources.getString(StringIds.str_defeat)
                    getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                    getResultBinding()!!.ivResultIcon.setImageDrawable(
                        resources.getDrawable(
                            DrawableRes.ic_lost
                        )
                    )
                    getResultBinding()!!.tvPlayAgainCTA.text =
                        resources.getString(StringIds.str_play_again)
                    text = resources.getString(StringIds.str_play_again)
                    AnalyticsTracker.logEventWithDetails(
                        "ChallengeResult",
                        "Challenges",
                        "Lost",
                        challenge!!.title!! + "_Lost"
                    )
                    restartChallengeId = challenge!!.id
                }
            }
            // Read once here, so the delayed reveal below uses the value for this result: 3 after
            // a win and 0 otherwise.
            val stars = getEarnedStars()

            getResultBinding()!!.tvPlayAgainCTA.setOnClickListener { v ->
                clearOverlay()
                AnalyticsTracker.logEventWithDetails(
                    "ChallengePlayAgainClicked",
                    "Challenges",
                    text,
                    challenge!!.title!! + "_" + text
                )
                // Counts play-again clicks that went straight through without the ad step. Example
                // with challenge_ad_gap_count 3: stored values 0, 1 and 2 become 1, 2 and 3 and go
                // straight to getStepFour(). At 3 the test 3 > 2 holds, so the count resets to 0
                // and getStepThree() is taken, which onAction turns into
                // runActionAfterAd(getStepFour()). One click in four therefore passes through the
                // ad step.
                var challengesCountWithoutAd: Int = PreferenceDao.readInt(
                    this@ChallengePlayActivity,
                    "PREF_CHALLENGES_COUNT_WITHOUT_AD",
                    0
                )
                if (challengesCountWithoutAd > RemoteConfigHelper.getInt("challenge_ad_gap_count") - 1) {
                    challengesCountWithoutAd = 0
                    PreferenceDao.writeInt(
                        this@ChallengePlayActivity,
                        "PREF_CHALLENGES_COUNT_WITHOUT_AD",
                        challengesCountWithoutAd
                    )
                    onAction(getStepThree())
                } else {
                    challengesCountWithoutAd = challengesCountWithoutAd + 1
                    PreferenceDao.writeInt(
                        this@ChallengePlayActivity,
                        "PREF_CHALLENGES_COUNT_WITHOUT_AD",
                        challengesCountWithoutAd
                    )
                    onAction(getStepFour())
                }
            }

            // View board and review act only while isInputEnabled() is false. showResultPopup sets
            // that state and hideResultPopup clears it.
            getResultBinding()!!.tvViewBoard.setOnClickListener { v ->
                if (!isInputEnabled()) {
                    AnalyticsTracker.logContentView(
                        "ChallengePlayViewBoardClicked",
                        "ChallengePlayViewBoardClicked",
                        "ChallengePlayViewBoardClicked"
                    )
                    hideResultPopup(getResultBinding()!!)
                }
            }

            getResultBinding()!!.tvReviewGame.setOnClickListener { v ->
                if (!isInputEnabled()) {
                    hideResultPopup(getResultBinding()!!)
                    AnalyticsTracker.logContentView(
                        "ChallengePlayReviewClicked",
                        "ChallengePlayReviewClicked",
                        "ChallengePlayReviewClicked"
                    )
                    showReviewBoard()
                }
            }

            // The save button hides itself after one save, so the same game cannot be saved twice
            // from this popup.
            getResultBinding()!!.tvSaveGame.setOnClickListener { v ->
                saveGame(gameResult!!, 3, challenge?.id)
                AnalyticsTracker.logContentView(
                    "ChallengePlaySaveClicked",
                    "ChallengePlaySaveClicked",
                    "ChallengePlaySaveClicked"
                )
                Toast.makeText(
                    this@ChallengePlayActivity, getString(StringIds.str_game_saved),
                    Toast.LENGTH_LONG
                ).show()
                getResultBinding()!!.tvSaveGame.visibility = View.INVISIBLE
            }
            // Any earlier result view is removed before the new binding's root is added. The
            // container's empty click listener keeps taps from reaching the board below.
            clearOverlay()
            binding.resultContainer.removeAllViews()
            binding.resultContainer.visibility = View.VISIBLE
            binding.resultContainer.addView(getResultBinding()!!.root)
            binding.resultContainer.setOnClickListener { v -> /* NOP */ }
            // Kept hidden until slideUpPopup runs in the delayed block below.
            getResultBinding()!!.clResultPopupRoot.visibility = View.INVISIBLE
            // Timing: the popup slides up after 200 ms and the stars begin 600 ms later, one every
            // 500 ms. With 3 stars, the result icon appears about 2800 ms after this call.
            getResultBinding()!!.root.postDelayed({
                RatePopupManager.slideUpPopup(
                    getResultBinding()!!.clResultPopupRoot,
                    this
                )
                getResultBinding()!!.root.postDelayed({
                    if (stars > 0) {
                        scheduleStarReveal(getResultBinding()!!, 1, stars)
                    } else {
                        showResultIcon(getResultBinding()!!)
                    }
                }, 600)
            }, 200)
            // Close leaves the game through getStepTwo(), which onAction runs as
            // runActionAfterAd(getStepOne()).
            getResultBinding()!!.ivClose.setOnClickListener { v ->
                clearOverlay()
                AnalyticsTracker.logEventWithDetails(
                    "ChallengePlayAgainCloseClicked",
                    "Challenges",
                    text,
                    challenge!!.title!! + "_" + text
                )
                onAction(getStepTwo())
            }
            // The stats are written in their own try, so a storage failure is logged without
            // affecting the popup already set up. Each result adds exactly one to one counter and
            // sets upSyncPending and isUnlocked before saving.
            try {
                val data: UserChallengeData =
                    ChallengeDao.getUserChallengeData(challenge!!.id!!)
                when (gameResult) {
                    GameResult.DRAW -> data.drawCount = data.drawCount + 1
                    GameResult.PLAYER_ONE_WIN -> data.winCount = data.winCount + 1
                    else -> data.loseCount = data.loseCount + 1
                }
                data.upSyncPending = true
                data.isUnlocked = true
                ChallengeDao.insertUserChallengeData(null, data)
            } catch (e: Exception) {
                ErrorLogger.logException(
                    ChallengePlayActivity::class.java.getSimpleName(),
                    e
                )
            }
        } catch (e: Exception) {
            ErrorLogger.logException(
                ChallengePlayActivity::class.java.getSimpleName(),
                e
            )
        }
    }

    /**
     * Steps the review back one move. A marker the size of a cell covers the piece for 300 ms.
     * Then the piece view is removed, the board undoes the move, and onFinalDropDone refreshes the
     * arrows and the counter and releases inputLocked.
     */
    private fun showPieceHint(piece: Piece) {
        val inflater: LayoutInflater = layoutInflater
        val pieceBinding: PieceLayerBinding =
            PieceLayerBinding.inflate(inflater, binding.undoHighlightLayer, false)
        binding.undoHighlightLayer.removeAllViews()
        binding.undoHighlightLayer.addView(pieceBinding.root)
        val size: Int = getBoard()!!.getCellSize()
        val params = pieceBinding.root.layoutParams
        params.width = size
        params.height = size
        pieceBinding.root.layoutParams = params
        pieceBinding.root.invalidate()
        pieceBinding.root.setTranslationX(piece.pieceView!!.translationX)
        pieceBinding.root.setTranslationY(piece.pieceView!!.translationY)
        pieceBinding.root.postDelayed({
            binding.pieceContainer.removeView(piece.pieceView)
            getBoard()!!.undoMove()
            binding.undoHighlightLayer.removeAllViews()
            onFinalDropDone()
        }, 300)
    }

    /**
     * Hands the turn to the player, either after a computer move or once the preset position is
     * built. A full board instead ends the game as a draw. Otherwise the yellow canon shows, the
     * board is switched to PLAYER_ONE if needed, and isFinished is set, which onTouchEvent and
     * onUndoClicked both require.
     */
    private fun startPlayerTurn() {
        if (getBoard()!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            showGameEnd()
        } else {
            findViewById<ImageView>(ViewIds.ivCanonRed).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.ivCanonYellow).visibility = View.VISIBLE
            if (getBoard()!!.currentTurn != Turn.PLAYER_ONE) {
                getBoard()!!.switchTurn()
            }
            getBoard()!!.isFinished = true
            // Undo appears only once the player has moves of their own beyond the preset ones.
            if (getBoard()!!.moveList().size > initialMoveCount) {
                findViewById<RelativeLayout>(ViewIds.undoButton).visibility = View.VISIBLE
                fadeInUndoButton()
            }
            findViewById<ImageView>(ViewIds.ivThinkingBar).visibility = View.GONE
            // Stops the computer's thinking bar. A failure here is only logged, so the turn still
            // completes.
            try {
                if (scaleAnimation != null) {
                    scaleAnimation!!.cancel()
                }
            } catch (e: Exception) {
                ErrorLogger.logException(
                    ChallengePlayActivity::class.java.getSimpleName(), e
                )
            }
            findViewById<ImageView>(ViewIds.ivOpponentFrame)
                .setImageDrawable(resources.getDrawable(DrawableRes.turn_frame_inactive))
            findViewById<ImageView>(ViewIds.ivPlayerFrame)
                .setImageDrawable(resources.getDrawable(DrawableRes.turn_frame_active))
        }
    }

    /**
     * Three stars for a win and none for any other result, including a null one.
     * scheduleStarReveal needs at least one star, so at 0 showGameResult shows the icon directly.
     */
    private fun getEarnedStars(): Int {
        if (gameResult != GameResult.PLAYER_ONE_WIN) {
            return 0
        }
        return 3
    }

    /**
     * Called from the ad listener when the user earns the reward. It adds the remote-config amount
     * to the stored points and refreshes the undo label so the new total shows.
     */
    private fun rewardUndoPoints() {
        val rewardPoints = RemoteConfigHelper.getVideoRewardPoints()
        UserDataManager.addRewardPoints(this, rewardPoints.toInt())
        AnalyticsTracker.logContentView("RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded")
        AnalyticsTracker.logEventWithDetails(
            "UndoClicked",
            "Challenges",
            "RewardPointsAdded",
            challenge!!.title!!
        )
        updateRewardText()
    }

    /**
     * True while the loading overlay from setupRewardOverlay is up. A back press hides it, and
     * after that an ad that finishes loading is no longer shown.
     */
    private fun isRewardOverlayVisible(): Boolean {
        return binding.rewardAdLoader.visibility == View.VISIBLE
    }

    /**
     * Gives the turn to the computer. Example with maxMoves 5: after the player's fifth tap
     * remainingMoves is 0, so the game ends here as MAX_MOVES_REACHED before any search. Otherwise
     * the red canon shows, the board is switched to PLAYER_TWO, and a thinking bar grows from its
     * left edge over the difficulty's time budget while the search runs.
     */
    private fun startAiTurn() {
        // The move limit is checked after the player's move and before the board-full check. A
        // last move that wins still counts as a win, because onTurnFinished tests for a winner
        // before calling this.
        if (hasMaxMoves && remainingMoves == 0) {
            gameResult = GameResult.MAX_MOVES_REACHED
            showGameEnd()
            return
        }
        if (getBoard()!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            showGameEnd()
            return
        }
        findViewById<ImageView>(ViewIds.ivCanonRed).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.ivCanonYellow).visibility = View.INVISIBLE
        if (getBoard()!!.currentTurn != Turn.PLAYER_TWO) {
            getBoard()!!.switchTurn()
        }
        // isFinished stays set while the search runs. It is cleared on the UI thread only after a
        // move has been found, just before that move is animated.
        getBoard()!!.isFinished = true
        findViewById<ImageView>(ViewIds.ivThinkingBar).visibility = View.VISIBLE
        scaleAnimation = ScaleAnimation(
            0f, 1f, 1f, 1f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        scaleAnimation!!.duration = DifficultySettings.maxTimeForDifficulty(difficultyLevel)
        findViewById<ImageView>(ViewIds.ivThinkingBar).startAnimation(scaleAnimation)
        findViewById<ImageView>(ViewIds.ivPlayerFrame)
            .setImageDrawable(resources.getDrawable(DrawableRes.turn_frame_inactive))
        // The AI search runs off the UI thread
        AppExecutors.backgroundExecutor.execute {
            // The search is given the live board. Its column is applied through
            // animateColumnHighlight on the UI thread, the same entry point a player tap uses.
            val move: Int = aiEngine!!.search(difficultyLevel, getBoard()!!)
            runOnUiThread {
                getBoard()!!.isFinished = false
                animateColumnHighlight(move)
            }
        }
    }

    /**
     * Brings the result popup back after the player chose View board. The popup starts one popup
     * height below and slides to padding_16 over 400 ms. Input stays disabled and the review
     * controls stay hidden while it shows, and the close icon appears only when the slide ends.
     */
    private fun showResultPopup(resultBinding: ResultPopupBinding) {
        binding.topBar.visibility = View.INVISIBLE
        binding.resultContainer.visibility = View.VISIBLE
        binding.resultContainer.setBackgroundColor(resources.getColor(ColorIds.result_overlay))
        setInputEnabled(false)
        binding.reviewControls.visibility = View.GONE
        resultBinding.ivClose.visibility = View.INVISIBLE
        val root = resultBinding.root
        root.translationY = resultBinding.clResultPopupRoot.height.toFloat()
        root.visibility = View.VISIBLE
        root.animate().translationY(root.resources.getDimension(R.dimen.padding_16)).setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    resultBinding.ivClose.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * setInputEnabled(true) is set first so a back press can bring the popup back. The container
     * is hidden only after the slide ends.
     */
    private fun hideResultPopup(resultBinding: ResultPopupBinding) {
        setInputEnabled(true)
        resultBinding.ivClose.visibility = View.INVISIBLE
        val root = resultBinding.root
        root.translationY = root.resources.getDimension(R.dimen.padding_16)
        root.visibility = View.VISIBLE
        root.animate().translationY(resultBinding.clResultPopupRoot.height.toFloat()).setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    binding.resultContainer.setBackgroundColor(
                        root.resources.getColor(android.R.color.transparent)
                    )
                    resultBinding.ivClose.visibility = View.VISIBLE
                    binding.topBar.visibility = View.VISIBLE
                    binding.resultContainer.visibility = View.INVISIBLE
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    /**
     * Plays the end sound and schedules the popup. A draw gets the win sound and a 300 ms wait.
     * Otherwise the win sound plays unless the computer won or the move limit was reached. A win
     * by either side marks its four winning pieces through placePieceView, which needs
     * winningPieces to hold at least four, and the popup follows after 1500 ms. MAX_MOVES_REACHED
     * has no winning line, so it skips the marking.
     */
    private fun showGameEnd() {
        val result = gameResult
        if (result == GameResult.DRAW) {
            SoundPlayer.playSound(SoundType.WIN_GAME)
            binding.boardRoot.postDelayed({ showGameResult() }, 300)
        } else {
            SoundPlayer.playSound(
                if (result != GameResult.PLAYER_TWO_WIN && result != GameResult.MAX_MOVES_REACHED) SoundType.WIN_GAME
                else SoundType.LOOSE_GAME
            )
            if (gameResult != GameResult.MAX_MOVES_REACHED) {
                findViewById<RelativeLayout>(ViewIds.undoLayer).removeAllViews()
                placePieceView(getBoard()!!.winningPieces!![0])
                placePieceView(getBoard()!!.winningPieces!![1])
                placePieceView(getBoard()!!.winningPieces!![2])
                placePieceView(getBoard()!!.winningPieces!![3])
            }
            findViewById<RelativeLayout>(ViewIds.undoLayer).postDelayed({ showGameResult() }, 1500)
        }
    }

    /**
     * Undo is accepted only while there is no result, it is the player's turn with the board idle,
     * the player has moves beyond the preset ones, and no undo is already running. Without the
     * remove-ads purchase and with no points left, the reward popup is offered instead. Otherwise
     * a point is spent only when the last piece is the computer's; if the player's own piece is
     * last, nothing is undone.
     */
    private fun onUndoClicked() {
        if (gameResult == null
            && getBoard()!!.currentTurn == Turn.PLAYER_ONE
            && getBoard()!!.isFinished
            && getBoard()!!.moveList().size > initialMoveCount
            && !getBoard()!!.isInputLocked
        ) {
            AnalyticsTracker.logContentView("UndoClick", "UndoClick", "UndoClick")
            AnalyticsTracker.logEventWithDetails("UndoClicked", "Challenges", "Clicked", challenge!!.title!!)
            if (!RemoveAdsManager.isRemoveAdsPurchased() && UserDataManager.getRewardPoints(this) <= 0) {
                AnalyticsTracker.logContentView(
                    "InGameAddRewardClick",
                    "InGameAddRewardClick",
                    "InGameAddRewardClick"
                )
                AnalyticsTracker.logEventWithDetails(
                    "UndoClicked",
                    "Challenges",
                    "RewardPopupShown",
                    challenge!!.title!!
                )
                showRewardPopup()
            } else {
                val piece = getBoard()!!.lastPiece()
                if (piece.player() == Turn.PLAYER_TWO) {
                    UserDataManager.addRewardPoints(this, -1)
                    // When the last point is spent, a rewarded ad is preloaded, as onResume also
                    // does at zero points, so one may already be loaded for the next undo that
                    // finds no points.
                    if (UserDataManager.getRewardPoints(this) == 0) {
                        adManager.loadRewardedAd(this)
                    }
                    updateRewardText()
                    // Locked before the animation starts. animateUndoPiece releases the lock only
                    // after the second piece is removed.
                    getBoard()!!.isInputLocked = true
                    animateUndoPiece(piece)
                    AnalyticsTracker.logEventWithDetails(
                        "UndoClicked",
                        "Challenges",
                        "Applied",
                        challenge!!.title!!
                    )
                }
            }
        }
    }

    /**
     * Reuses the pause dialog as a yes/no restart prompt, rebuilding the binding first if its root
     * is still attached from an earlier showing. Confirming counts the abandoned game as a loss in
     * the stored stats, sets restartChallengeId to this challenge and goes through getStepThree().
     * The close and No buttons only dismiss the dialog.
     */
    private fun showRestartDialog() {
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val buttonOk: TextView = pauseDialogBinding!!.buttonOk
        val btnPause: TextView = pauseDialogBinding!!.btnPause
        btnPause.visibility = View.VISIBLE
        val message: TextView = pauseDialogBinding!!.message
        FontLoader.applyBoldFontToTextView(message, this)
        FontLoader.applyBoldFontToTextView(buttonOk, this)
        FontLoader.applyBoldFontToTextView(btnPause, this)
        val buttonClose: View = pauseDialogBinding!!.buttonClose
        message.text = resources.getString(StringIds.str_restart_challenge)
        buttonOk.text = resources.getString(StringIds.str_yes)
        btnPause.text = resources.getString(StringIds.str_no)
        buttonOk.setOnClickListener {
            try {
                clearOverlay()
                val data = ChallengeDao.getUserChallengeData(challenge!!.id!!)
                ++data.loseCount
                data.upSyncPending = true
                data.isUnlocked = true
                ChallengeDao.insertUserChallengeData(null, data)
                restartChallengeId = challenge!!.id
                onAction(getStepThree())
                AnalyticsTracker.logEventWithDetails(
                    "ChallengeResult",
                    "Challenges",
                    "ChallegeRestarted",
                    challenge!!.title!! + "_ChallegeRestarted"
                )
            } catch (e: Exception) {
                ErrorLogger.logException(
                    ChallengePlayActivity::class.java.getSimpleName(), e
                )
            }
        }
        buttonClose.setOnClickListener { clearOverlay() }
        btnPause.setOnClickListener { clearOverlay() }
        showView(pauseDialogBinding!!.root)
    }

    /**
     * index is 1-based and starCount must be at least 1, which is why the caller skips this at 0
     * stars. The calls chain until index equals starCount, and then the result icon is shown.
     */
    private fun scheduleStarReveal(resultBinding: ResultPopupBinding, index: Int, starCount: Int) {
        resultBinding.root.postDelayed({
            resultBinding.tvResultText.top = resultBinding.llStars.bottom
            val star = when (index) {
                1 -> resultBinding.ivStarOne
                2 -> resultBinding.ivStarTwo
                else -> resultBinding.ivStarThree
            }
            star.setImageDrawable(
                resources.getDrawable(
                    DrawableRes.ic_star_on
                )
            )
            animatePopIn(star, 0)
            if (index == starCount) {
                showResultIcon(resultBinding)
            } else {
                scheduleStarReveal(
                    resultBinding,
                    index + 1,
                    starCount
                )
            }
        }, 500)
    }

    /**
     * Shows the moves-left label followed by remainingMoves when the challenge has a limit.
     * Without a limit the counter view is hidden, which reverses the VISIBLE that onCreate sets.
     */
    private fun updateMoveCounter() {
        if (hasMaxMoves) {
            findViewById<TextView>(ViewIds.tvMovesLeft).text =
                resources.getString(StringIds.str_moves_left) + " " + remainingMoves
        } else {
            findViewById<TextView>(ViewIds.tvMovesLeft).visibility = View.GONE
        }
    }

    /**
     * Colours only the number. The span starts at label.length, so for a 3-character label and
     * count 4 the text has length 5 and the span covers indices 3 to 5, which are the space and
     * the digit.
     */
    private fun setCountText(view: TextView, label: String, count: Int) {
        val text = SpannableString("$label $count")
        text.setSpan(
            ForegroundColorSpan(resources.getColor(ColorIds.count_highlight)),
            label.length,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        view.text = text
    }

    /**
     * Inflates the board layout for boardType into boardRoot and skins its frame. The bottom
     * borders reuse the top drawables, both sides share one drawable, and all six edge views take
     * boardType.boardColor. Canon and piece images come from pieceType.
     */
    private fun applyBoardTheme() {
        val boardView = layoutInflater.inflate(boardType.path, binding.boardRoot, false)
        binding.boardRoot.addView(boardView)
        findViewById<ConstraintLayout>(ViewIds.clBoardBackground).background =
            resources.getDrawable(boardType.background)
        findViewById<ImageView>(ViewIds.ivBorderTop).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.ivBorderTopSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.ivBorderLeft).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.ivBorderRight).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.ivBorderBottomSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.ivBorderBottom).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.ivCanonRed).setImageResource(pieceType.canonRed())
        findViewById<ImageView>(ViewIds.ivCanonYellow).setImageResource(pieceType.canonYellow())
        findViewById<ImageView>(ViewIds.ivYellowPiece).setImageResource(pieceType.yellowPiece())
        findViewById<ImageView>(ViewIds.ivRedPiece).setImageResource(pieceType.redPiece())
        findViewById<View>(ViewIds.vBoardTop).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.vBoardLeftUpper).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.vBoardLeftLower).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.vBoardRightUpper).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.vBoardRightLower).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.vBoardBottom).setBackgroundColor(resources.getColor(boardType.boardColor))
    }

    /**
     * The undo label shows the point balance on a second line, unless the remove-ads purchase
     * exists, in which case only the word is shown. It is called at start, after each spent point
     * and after a reward.
     */
    private fun updateRewardText() {
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvUndo), this)
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            findViewById<TextView>(ViewIds.tvUndo).text = resources.getString(StringIds.str_undo)
        } else {
            findViewById<TextView>(ViewIds.tvUndo).text =
                resources.getString(StringIds.str_undo) + "\n" + UserDataManager.getRewardPoints(this)
        }
    }

    /**
     * Reuses the pause dialog in the same way as showRestartDialog, but confirming counts a loss
     * and leaves through getStepTwo() instead of restarting.
     */
    private fun showLeaveDialog() {
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val buttonOk: TextView = pauseDialogBinding!!.buttonOk
        val btnPause: TextView = pauseDialogBinding!!.btnPause
        btnPause.visibility = View.VISIBLE
        val message: TextView = pauseDialogBinding!!.message
        FontLoader.applyBoldFontToTextView(message, this)
        buttonOk.text = resources.getString(StringIds.str_yes)
        btnPause.text = resources.getString(StringIds.str_no)
        FontLoader.applyBoldFontToTextView(buttonOk, this)
        FontLoader.applyBoldFontToTextView(btnPause, this)
        val buttonClose: View = pauseDialogBinding!!.buttonClose
        message.text = resources.getString(StringIds.str_leave_challenge)
        buttonOk.setOnClickListener {
            try {
                clearOverlay()
                val data = ChallengeDao.getUserChallengeData(challenge!!.id!!)
                ++data.loseCount
                data.upSyncPending = true
                data.isUnlocked = true
                ChallengeDao.insertUserChallengeData(null, data)
                onAction(getStepTwo())
                AnalyticsTracker.logEventWithDetails(
                    "ChallengeResult",
                    "Challenges",
                    "LeftInMiddle",
                    challenge!!.title!! + "_LeftInMiddle"
                )
            } catch (e: Exception) {
                ErrorLogger.logException(
                    ChallengePlayActivity::class.java.getSimpleName(), e
                )
            }
        }
        buttonClose.setOnClickListener { clearOverlay() }
        btnPause.setOnClickListener { clearOverlay() }
        showView(pauseDialogBinding!!.root)
    }

    /**
     * Enters review mode. markHistoryBase is given the preset move count, and when it returns true
     * the piece layer is cleared; the first playedMoves.size pieces of the move list are then
     * drawn at once. The play controls give way to the review arrows, which start hidden and are
     * shown by onFinalDropDone according to what can be stepped to.
     */
    private fun showReviewBoard() {
        val board: GameBoard? = getBoard()
        if (board != null && board.markHistoryBase(challenge!!.playedMoves.size)) {
            binding.pieceContainer.removeAllViews()
        }
        // Only the preset pieces are drawn here. Later moves appear one at a time as the next
        // arrow is used.
        for (i in 0 until challenge!!.playedMoves.size) {
            val piece: Piece = getBoard()!!.moveList().get(i)
            val pieceImage = createPieceImage(piece.player())
            binding.pieceContainer.addView(pieceImage)
            val size: Int = getBoard()!!.getPieceSize()
            val params = pieceImage.layoutParams
            params.width = size
            params.height = size
            pieceImage.layoutParams = params
            pieceImage.invalidate()
            val x: Int = piece.column * getBoard()!!.getCellSize() + getBoard()!!.getCellSize() / 2 - size / 2
            pieceImage.setTranslationX(x + resources.getDimension(AdDimensions.pieceOffsetX))
            val y: Int = getBoard()!!.getCellSize() * (BoardSizeProvider.rows - piece.row - 1) + getBoard()!!.getCellSize() / 2 - size / 2
            pieceImage.setTranslationY(y + resources.getDimension(AdDimensions.pieceOffsetY))
        }
        binding.undoHighlightLayer.removeAllViews()
        binding.playControls.visibility = View.INVISIBLE
        binding.reviewControls.visibility = View.VISIBLE
        FontLoader.applyBoldFontToTextView(
            binding.tvMoveCounter,
            this
        )
        binding.ivReviewPrevious.visibility = View.INVISIBLE
        binding.ivReviewNext.visibility = View.INVISIBLE
        onFinalDropDone()
        // inputLocked blocks overlapping review steps until onFinalDropDone releases it. It
        // is released at once when there is no piece to step to.
        binding.ivReviewPrevious.setOnClickListener { v ->
            if (!inputLocked) {
                inputLocked = true
                val piece: Piece? = getBoard()!!.previousPiece()
                if (piece != null) {
                    showPieceHint(piece)
                } else {
                    inputLocked = false
                }
            }
        }
        binding.ivReviewNext.setOnClickListener { v ->
            if (!inputLocked) {
                inputLocked = true
                val piece: Piece? = getBoard()!!.redoPiece
                if (piece != null) {
                    animatePieceMove(piece)
                } else {
                    inputLocked = false
                }
            }
        }
    }

    /**
     * Registers the listener first, so callbacks from a load already in flight reach this
     * activity. A ready ad is then shown at once. Otherwise the loading overlay goes up, and a new
     * load starts only if none is running. An ad that loads after the overlay was dismissed is not
     * shown.
     */
    private fun loadRewardAd() {
        adManager.setRewardedListener(object : RewardAdListener {
            override fun onAdLoaded() {
                if (isRewardOverlayVisible()) {
                    binding.rewardAdLoader.visibility = View.GONE
                    AnalyticsTracker.logEventWithDetails(
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch"
                    )
                    adManager.showRewardedAd(this@ChallengePlayActivity)
                }
            }

            // Preloads the next ad once this one closes.
            override fun onAdClosed() {
                adManager.loadRewardedAd(this@ChallengePlayActivity)
            }

            // A failure only drops the overlay: no message is shown and no points are granted.
            override fun onAdFailedToLoad(errorMessage: String) {
                if (isRewardOverlayVisible()) {
                    binding.rewardAdLoader.visibility = View.GONE
                }
            }

            override fun onAdFailedToShow(errorMessage: String) {
                if (isRewardOverlayVisible()) {
                    binding.rewardAdLoader.visibility = View.GONE
                }
            }

            override fun onUserEarnedReward() {
                rewardUndoPoints()
            }
        })
        if (adManager.isRewardedLoaded()) {
            adManager.showRewardedAd(this)
        } else if (adManager.isRewardedLoading()) {
            setupRewardOverlay()
        } else {
            adManager.loadRewardedAd(this)
            setupRewardOverlay()
        }
    }

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    /**
     * Routes the numbered steps. getStepFour() opens the challenge in restartChallengeId with
     * FLAG_ACTIVITY_CLEAR_TOP when one is set, and finishes this activity in every case.
     * getStepTwo() and getStepThree() run getStepOne() and getStepFour() through runActionAfterAd.
     * getStepOne() lets the screen turn off again and finishes. getStepSix() handles back and does
     * nothing while no board exists.
     */
    override fun onAction(action: Int) {
        if (action == getStepFour()) {
            val nextChallengeId: CharSequence? = restartChallengeId
            if (nextChallengeId != null && nextChallengeId.length != 0) {
                val intent = Intent(this, ChallengePlayActivity::class.java)
                intent.putExtra(challengeIdExtraKey, restartChallengeId)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            finish()
        } else if (action == getStepTwo()) {
            runActionAfterAd(getStepOne())
        } else if (action == getStepOne()) {
            allowScreenOff()
            finish()
        } else if (action == getStepThree()) {
            runActionAfterAd(getStepFour())
        } else if (action == getStepSix()) {
            if (getBoard() == null) {
                return
            }
            // After a result, back leaves through the ad step if the result container is showing
            // and leaves directly otherwise. During play it closes an open overlay or asks whether
            // to leave.
            if (gameResult != null) {
                if (binding.resultContainer.visibility == View.VISIBLE) {
                    onAction(getStepTwo())
                } else {
                    onAction(getStepOne())
                }
            } else {
                if (binding.resultContainer.visibility == View.VISIBLE) {
                    clearOverlay()
                } else {
                    showLeaveDialog()
                }
            }
        }
    }

    override fun getOpponentName(): String {
        return resources.getString(StringIds.str_computer)
    }

    /**
     * A winner found on the board ends the game. Otherwise the next turn follows from the board's
     * currentTurn: PLAYER_ONE starts the computer's turn and any other value starts the player's
     * turn.
     */
    override fun onTurnFinished(row: Int, column: Int) {
        if (getBoard()!!.findWinner() != Turn.NONE) {
            gameResult = if (getBoard()!!.findWinner() == Turn.PLAYER_ONE) GameResult.PLAYER_ONE_WIN else GameResult.PLAYER_TWO_WIN
            showGameEnd()
        } else {
            if (getBoard()!!.currentTurn == Turn.PLAYER_ONE) {
                startAiTurn()
            } else {
                startPlayerTurn()
            }
        }
    }

    /**
     * Back is ignored while an app-open ad is up. After a finished game whose popup was hidden
     * with View board, back brings the popup back. Otherwise back first closes the reward overlay,
     * and only when that is not showing does it fall through to the same choices as getStepSix().
     */
    override fun onBackPressed() {
        if (isAppOpenAdVisible()) {
            return
        }
        if (getBoard() != null) {
            val result = gameResult
            if (result != null) {
                if (result.isGameFinished() && isInputEnabled() && getResultBinding() != null) {
                    showResultPopup(getResultBinding()!!)
                    return
                }
            }
        }
        if (isRewardOverlayVisible()) {
            binding.rewardAdLoader.visibility = View.GONE
        } else if (gameResult != null) {
            if (binding.resultContainer.visibility == View.VISIBLE) {
                onAction(getStepTwo())
            } else {
                onAction(getStepOne())
            }
        } else {
            if (binding.resultContainer.visibility == View.VISIBLE) {
                clearOverlay()
            } else {
                // With no result and nothing open, the leave prompt comes from onAction's
                // getStepSix() branch.
                onAction(getStepSix())
            }
        }
    }

    override fun onClick(view: View) {
        val id = view.id
        // ivBack is routed through onBackPressed, so the on-screen back follows the same rules as
        // the system back.
        if (id == ViewIds.undoButton) {
            onUndoClicked()
        } else if (id == ViewIds.ivRestart) {
            showRestartDialog()
        } else if (id == ViewIds.ivBack) {
            onBackPressed()
        }
    }

    /**
     * Orientation is requested before super.onCreate. The challenge must be present in the intent,
     * because the rest of setup dereferences it. Its playedMoves give the starting position,
     * initialMoveCount and the board's first player, and its stored stats fill the win and loss
     * counters.
     */
    override fun onCreate(bundle: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(bundle)
        binding = ActivityChallengePlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyBoardTheme()
        if (intent.hasExtra(challengeIdExtraKey)) {
            challenge = ChallengeDao.getChallenge(intent.getStringExtra(challengeIdExtraKey)!!)
            difficultyLevel = challenge!!.difficultyLevel
        }
        // Created after difficultyLevel is known, so the AI and the board match the challenge's
        // level.
        aiEngine = AiFactory.createAi(difficultyLevel)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        keepScreenOn()
        AnalyticsTracker.logItemSelected("Challenge Game")
        // Built once here. The restart and leave dialogs rebuild it only when its root is still
        // attached.
        initPauseDialogBinding()
        findViewById<ProgressBar>(ViewIds.progressBar).indeterminateDrawable
            .setColorFilter(resources.getColor(ColorIds.progress_tint), PorterDuff.Mode.SRC_IN)
        updateRewardText()
        findViewById<RelativeLayout>(ViewIds.undoButton).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ViewIds.undoButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivRestart).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvWinCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvLoseCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvMovesLeft), this)
        adManager.loadBanner(this, binding.bannerAdContainer)
        // Set from the first preset move's owner, the same value passed to createBoard below.
        currentTurn = challenge!!.playedMoves[0].player()
        val data = ChallengeDao.getUserChallengeData(challenge!!.id!!)
        setCountText(
            findViewById<TextView>(ViewIds.tvWinCount),
            resources.getString(StringIds.str_you),
            data.winCount
        )
        setCountText(
            findViewById<TextView>(ViewIds.tvLoseCount),
            resources.getString(StringIds.str_computer),
            data.loseCount
        )
        setBoard(
            AiFactory.createBoard(
                difficultyLevel,
                challenge!!.playedMoves[0].player(),
                this,
                binding.boardRoot
            )
        )
        initialMoveCount = challenge!!.playedMoves.size
        findViewById<TextView>(ViewIds.tvMovesLeft).visibility = View.VISIBLE
        // The preset position, canon sizes, first turn and move limit are all applied 200 ms later
        // in a posted block. Until then hasMaxMoves stays false and the board holds no pieces.
        binding.boardRoot.postDelayed({
            // Rebuild the challenge's starting position
            for (move in challenge!!.playedMoves) {
                // Each preset piece is followed by one switchTurn call, so the turn alternates
                // once per placed piece.
                placePieceOnBoard(move!!)
                getBoard()!!.switchTurn()
            }
            try {
                val canonRed = findViewById<ImageView>(ViewIds.ivCanonRed)
                val redParams = canonRed.layoutParams
                redParams.width = getBoard()!!.getCellSize()
                // Canons are one cell wide and 1.4 cells tall; a 100 px cell gives 100 by 140.
                redParams.height = (getBoard()!!.getCellSize() * 1.4).toInt()
                canonRed.layoutParams = redParams
                canonRed.invalidate()
                val canonYellow = findViewById<ImageView>(ViewIds.ivCanonYellow)
                val yellowParams = canonYellow.layoutParams
                yellowParams.width = getBoard()!!.getCellSize()
                yellowParams.height = (getBoard()!!.getCellSize() * 1.4).toInt()
                canonYellow.layoutParams = yellowParams
                canonYellow.invalidate()
                // startPlayerTurn also ends the game as a draw if the preset position already
                // fills the board.
                startPlayerTurn()
                scheduleOverlayHide()
                // A maxMoves of zero or less means no limit.
                hasMaxMoves = challenge!!.maxMoves > 0
                remainingMoves = challenge!!.maxMoves
                updateMoveCounter()
            } catch (e: Exception) {
                ErrorLogger.logException(
                    ChallengePlayActivity::class.java.getSimpleName(), e
                )
            }
        }, 200)
    }

    /**
     * Preloads a rewarded ad whenever the point balance is exactly zero, so one may be ready when
     * an undo needs it.
     */
    override fun onResume() {
        super.onResume()
        if (UserDataManager.getRewardPoints(this) == 0) {
            adManager.loadRewardedAd(this)
        }
    }

    /**
     * Accepts only a press down while there is no result, the board is unlocked and idle, and it
     * is the player's turn. getColumnFromTouch returns -1 outside any column, and such a press is
     * not consumed. An accepted press clears isFinished at once so a second press cannot start
     * another move, fades out undo, hands the column to animateColumnHighlight and spends one
     * move.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gameResult == null
            && !getBoard()!!.isInputLocked
            && getBoard()!!.currentTurn == Turn.PLAYER_ONE
            && getBoard()!!.isFinished
            && event.action == MotionEvent.ACTION_DOWN
        ) {
            val column = getBoard()!!.getColumnFromTouch(event)
            if (column != -1) {
                getBoard()!!.isFinished = false
                fadeOutUndoButton()
                animateColumnHighlight(column)
                remainingMoves--
                updateMoveCounter()
                return true
            }
        }
        return false
    }

    /**
     * Refreshes the review controls after each step. The canon shown belongs to the owner of the
     * next redo piece, swapped when mirrored. The next arrow shows only if a redo piece exists,
     * and the previous arrow only if previousPiece() returns one. The counter reads redoCount()
     * over pieceCount, and inputLocked is released last.
     */
    override fun onFinalDropDone() {
        val piece: Piece? = getBoard()?.redoPiece
        if (piece != null) {
            if (piece.player() == Turn.PLAYER_ONE) {
                if (isMirrored()) {
                    binding.canonRed.visibility = View.INVISIBLE
                    binding.canonYellow.visibility = View.VISIBLE
                } else {
                    binding.canonRed.visibility = View.VISIBLE
                    binding.canonYellow.visibility = View.INVISIBLE
                }
            } else if (isMirrored()) {
                binding.canonRed.visibility = View.VISIBLE
                binding.canonYellow.visibility = View.INVISIBLE
            } else {
                binding.canonRed.visibility = View.INVISIBLE
                binding.canonYellow.visibility = View.VISIBLE
            }
        }
        binding.ivReviewNext.visibility = if (piece != null) View.VISIBLE else View.INVISIBLE
        binding.ivReviewPrevious.visibility =
            if (getBoard()?.previousPiece() != null) View.VISIBLE else View.INVISIBLE
        binding.tvMoveCounter.text =
            getBoard()!!.redoCount().toString() + " / " + getBoard()!!.pieceCount
        inputLocked = false
    }
}

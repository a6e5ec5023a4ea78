/*
 * Runs a single-player game against a computer searcher, on top of the GameBoardActivity base,
 * which supplies the board, overlays, popups and ad manager. onCreate builds the themed board and
 * picks who moves first. After the first-turn popup, play alternates between startPlayerTurn,
 * where onTouchEvent takes input, and startOpponentTurn, where the search runs on a background
 * pool. Each finished drop comes back through onTurnFinished. handleGameEnd marks the winning
 * pieces and opens a result panel that records per-difficulty scores and offers replay, board
 * view, save and a step-by-step review. Undo spends reward points that a rewarded ad can top up;
 * board.isFinished, board.isInputLocked and the inputLocked field gate which input is accepted at
 * each moment.
 */
package com.selrivio.selvono.view.activity

import android.animation.Animator
import android.animation.ObjectAnimator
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

import app.ai.AiFactory
import app.ai.DifficultySettings
import app.ai.Searcher
import app.board.BoardSizeProvider
import app.databinding.ActivityChallengePlayBinding
import app.databinding.PieceLayerBinding
import app.databinding.ResultPopupBinding
import app.selvono.ui.GameBoardActivity
import app.popup.RatePopupManager
import res.AdDimensions
import res.ColorIds
import res.DrawableRes
import res.LayoutIds
import res.StringIds
import res.ViewIds
import app.sync.UserDataManager
import app.ui.AppExecutors
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.SoundPlayer
import analytics.AnalyticsTracker
import ads.rewarded.RewardAdListener
import iam.store.RemoveAdsManager
import com.selrivio.selvono.database.dao.LevelScoreDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.sdk.R

/**
 * Besides the click listener for the undo, pause and back views, it overrides the base hooks
 * onTurnFinished, onFinalDropDone and onAction, along with getAppOpenAdView and getOpponentName.
 */
class SinglePlayerGamePlayActivity : GameBoardActivity(), View.OnClickListener {

    /**
     * Inflated in onCreate before any other method reads it. Every method here reaches views
     * either through it or through findViewById on the content it sets.
     */
    private lateinit var binding: ActivityChallengePlayBinding
    /**
     * Stays null while a game is in progress. It is set by onTurnFinished on a win or by the
     * start*Turn methods on a full board. Once non-null, touch input and undo are refused, and
     * back presses take the exit paths instead of opening the exit dialog.
     */
    private var gameResult: GameResult? = null
    /**
     * Used only by the review arrows, so that only one replay or rewind animation runs at a time.
     * onFinalDropDone clears it, and so does the branch that finds no piece to move.
     */
    private var inputLocked = false
    /**
     * Kept with fadeInAnimator so that each fade can cancel the other or skip starting when the
     * same fade is already running.
     */
    private var fadeOutAnimator: ObjectAnimator? = null
    private var fadeInAnimator: ObjectAnimator? = null
    /**
     * Built from difficulty in onCreate and then called only from the cached pool thread in
     * startOpponentTurn.
     */
    private var aiEngine: Searcher? = null
    /**
     * Replaced in onCreate by the stored choice. It keys the score record's per-difficulty counts,
     * the AI search and the opponent timer duration.
     */
    private var difficulty = 2
    /**
     * The opponent's timer bar animation. It is kept so startPlayerTurn can cancel it when the
     * human's turn begins.
     */
    private var pulseAnimation: Animation? = null
    /**
     * Records only who starts this game; once play begins, board.currentTurn tracks whose move it
     * is.
     */
    private var currentTurn = Turn.NONE

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Portrait is requested before super.onCreate, ahead of any layout work.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = ActivityChallengePlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must follow setContentView, because it inflates the board layout into boardRoot and then
        // looks up that layout's views with findViewById.
        applyThemeToBoard()
        difficulty = UserDataManager.getSinglePlayerDifficulty(this)
        // The difficulty is read first because both the searcher and, later, the board are built
        // for that level.
        aiEngine = AiFactory.createAi(difficulty)

        // Fullscreen
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Paired with allowScreenOff in action one, which runs just before the activity finishes.
        keepScreenOn()
        AnalyticsTracker.logItemSelected("Single Player Game")

        initPauseDialogBinding()
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        // Tints the indeterminate spinner drawable with the progress colour, using SRC_IN so that
        // only the drawable's shape takes the colour.
        progressBar.indeterminateDrawable.setColorFilter(
            resources.getColor(ColorIds.progress_tint), PorterDuff.Mode.SRC_IN
        )
        updateUndoText()
        // Hidden at start; startPlayerTurn reveals it only once the board has at least one move.
        findViewById<RelativeLayout>(ViewIds.undoButton).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(ViewIds.undoButton).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivPause).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.ivBack).setOnClickListener(this)

        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvPlayerScore), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.tvComputerScore), this)

        adManager.loadBanner(this, binding.bannerAdContainer)

        // Decided before the board is built, since createBoard receives it and showFirstTurnPopup
        // and startFirstTurn branch on it.
        currentTurn = DifficultySettings.chooseFirstTurn(difficulty)
        // The record under key -1 holds the single-player counts for every difficulty. The pause,
        // exit and result paths save under the same key.
        val singleScore = LevelScoreDao.loadScore(-1)
        // Shows a label such as "You 5", where setScoreLabel colours the number part.
        setScoreLabel(
            findViewById(ViewIds.tvPlayerScore),
            resources.getString(StringIds.you),
            singleScore.getWinCount(difficulty)
        )
        setScoreLabel(
            findViewById(ViewIds.tvComputerScore),
            resources.getString(StringIds.computer),
            singleScore.getLoseCount(difficulty)
        )
        // The board gets the first turn and the board root it draws into.
        board = AiFactory.createBoard(difficulty, currentTurn, this, binding.boardRoot)

        // Deferred 200 ms on the board root's queue, so the first-turn popup is built after
        // onCreate has returned.
        binding.boardRoot.postDelayed({
            showFirstTurn()
        }, 200)
    }

    private fun showFirstTurn() {
        // Any exception from showing the popup is logged and swallowed rather than ending the
        // activity.
        try {
            scheduleOverlayHide()
            showFirstTurnPopup()
        } catch (e: Exception) {
            ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * Dispatches navigation action codes. Actions two and three pass actions one and four on to
     * runActionAfterAd. Restart relaunches this activity with CLEAR_TOP and finishes the
     * current instance.
     */
    override fun onAction(action: Int) {
        if (action == getStepFour()) {
            // Restart: this same activity is launched with CLEAR_TOP, then the current instance is
            // finished.
            val intent = Intent(this, SinglePlayerGamePlayActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else if (action == getStepTwo()) {
            runActionAfterAd(getStepOne())
        } else if (action == getStepOne()) {
            // Undoes keepScreenOn from onCreate before leaving.
            allowScreenOff()
            finish()
        } else if (action == getStepThree()) {
            runActionAfterAd(getStepFour())
        } else if (action == getStepSix()) {
            if (board == null) return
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
                    showExitDialog()
                }
            }
        }
    }

    private fun showRewardedAd() {
        // The listener is replaced on every call, so only the latest reward flow receives
        // callbacks.
        adManager.setRewardedListener(object : RewardAdListener {
            // Points are granted only when the ad reports an earned reward, not when it merely
            // closes.
            override fun onUserEarnedReward() {
                grantRewardPoints()
            }

            override fun onAdFailedToLoad(errorMessage: String) {
                // Errors surface only while the loading prompt is on screen, meaning the user is
                // still waiting for this ad.
                if (isRewardPromptVisible()) {
                    Toast.makeText(this@SinglePlayerGamePlayActivity, errorMessage, Toast.LENGTH_LONG).show()
                    binding.rewardAdLoader.visibility = View.GONE
                }
            }

            override fun onAdFailedToShow(errorMessage: String) {
                if (isRewardPromptVisible()) {
                    Toast.makeText(this@SinglePlayerGamePlayActivity, errorMessage, Toast.LENGTH_LONG).show()
                    binding.rewardAdLoader.visibility = View.GONE
                }
            }

            override fun onAdClosed() {
                // A new ad is loaded after each close, so the next undo refill can show one
                // without waiting.
                adManager.loadRewardedAd(this@SinglePlayerGamePlayActivity)
            }

            override fun onAdLoaded() {
                // The ad shows on load only if the user is still waiting. If the prompt was
                // dismissed with back, the loaded ad stays unshown until a later request.
                if (isRewardPromptVisible()) {
                    binding.rewardAdLoader.visibility = View.GONE
                    AnalyticsTracker.logEventWithDetails(
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch",
                        "RewardVideoLoaderWatch"
                    )
                    adManager.showRewardedAd(this@SinglePlayerGamePlayActivity)
                }
            }
        })
        // There are three cases: a ready ad shows at once; an ad still loading leaves the prompt
        // up until onAdLoaded fires; otherwise a load starts and the prompt waits for it.
        if (adManager.isRewardedLoaded()) {
            adManager.showRewardedAd(this)
        } else if (adManager.isRewardedLoading()) {
            showRewardPrompt()
        } else {
            adManager.loadRewardedAd(this)
            showRewardPrompt()
        }
    }

    private fun grantRewardPoints() {
        // The remote value is converted with toInt before it is added. For example, a value of 3
        // with a balance of 0 leaves 3, and the undo label then reads "Undo" with 3 on a second
        // line.
        val pointsToAdd = RemoteConfigHelper.getVideoRewardPoints()
        UserDataManager.addRewardPoints(this, pointsToAdd.toInt())
        AnalyticsTracker.logContentView("RewardPointsAdded", "RewardPointsAdded", "RewardPointsAdded")
        updateUndoText()
    }

    private fun isRewardPromptVisible(): Boolean {
        return binding.rewardAdLoader.visibility == View.VISIBLE
    }

    override fun onTurnFinished(slot: Int, column: Int) {
        // Turn.NONE means nobody has four in a row yet. Any other winner ends the game, with
        // PLAYER_ONE mapped to the human's win.
        if (board!!.findWinner() != Turn.NONE) {
            gameResult = if (board!!.findWinner() == Turn.PLAYER_ONE) GameResult.PLAYER_ONE_WIN else GameResult.PLAYER_TWO_WIN
            handleGameEnd()
        } else {
            // PLAYER_ONE is read as the side that has just dropped, so the computer goes next. The
            // start*Turn methods then switch the board's turn themselves.
            if (board!!.currentTurn == Turn.PLAYER_ONE) {
                startOpponentTurn()
            } else {
                startPlayerTurn()
            }
        }
    }

    override fun getAppOpenAdView(): View
        = binding.appOpenAdLoader.appopenAdLoaderView

    override fun getOpponentName(): String
        = resources.getString(StringIds.computer)

    override fun onClick(v: View) {
        if (v.id == ViewIds.undoButton) {
            onUndoClicked()
        } else if (v.id == ViewIds.ivPause) {
            showPauseDialog()
        } else if (v.id == ViewIds.ivBack) {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        // While an app-open ad covers the screen, back is ignored completely.
        if (isAppOpenAdVisible()) return
        // Covers the case where the finished game's board is being viewed. hideResultPanel
        // re-enabled input, so back slides the result panel up again instead of leaving.
        if (board != null && gameResult != null && gameResult!!.isGameFinished() && isInputEnabled()) {
            val resultBinding = getResultBinding()
            if (resultBinding != null) {
                showResultPanel(resultBinding)
                return
            }
        }
        // Back first dismisses the reward loading prompt, if it is showing, without cancelling the
        // ad load.
        if (isRewardPromptVisible()) {
            binding.rewardAdLoader.visibility = View.GONE
            return
        }
        // The remaining cases match action six. With no result and no overlay, the call below ends
        // up in showExitDialog.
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
                onAction(getStepSix())
            }
        }
    }

    private fun showRewardPrompt() {
        // The empty listener makes the loader clickable, so it consumes taps that would otherwise
        // reach the board beneath it.
        binding.rewardAdLoader.setOnClickListener {
        }
        binding.rewardAdLoader.visibility = View.VISIBLE
    }

    private fun startFirstTurn() {
        // Each cannon is sized one cell wide and 1.4 cells tall. With a 100 px cell, that is 100 x
        // 140, truncated by toInt.
        val canonRed = findViewById<ImageView>(ViewIds.canonRed)
        var params = canonRed.layoutParams
        params.width = board!!.getCellSize()
        params.height = (board!!.getCellSize() * 1.4).toInt()
        canonRed.layoutParams = params
        canonRed.invalidate()

        val canonYellow = binding.canonYellow
        params = canonYellow.layoutParams
        params.width = board!!.getCellSize()
        params.height = (board!!.getCellSize() * 1.4).toInt()
        canonYellow.layoutParams = params
        canonYellow.invalidate()
        // Removes the first-turn popup before the first turn starts.
        clearOverlay()
        // Uses currentTurn from onCreate; after this point, the board's own turn drives play.
        if (currentTurn == Turn.PLAYER_ONE) {
            startPlayerTurn()
        } else {
            startOpponentTurn()
        }
    }

    /**
     * Enters review mode. When markHistoryBase returns true the placed pieces are cleared, so
     * stepping rebuilds the game from an empty board.
     */
    private fun startReviewMode() {
        if (board != null && board!!.markHistoryBase(0)) {
            binding.pieceContainer.removeAllViews()
        }
        // Drops any undo highlight that is still on screen before review starts.
        binding.undoHighlightLayer.removeAllViews()
        binding.playControls.visibility = View.INVISIBLE
        binding.reviewControls.visibility = View.VISIBLE

        FontLoader.applyBoldFontToTextView(binding.tvMoveCounter, this)
        binding.ivReviewPrevious.visibility = View.INVISIBLE
        binding.ivReviewNext.visibility = View.INVISIBLE

        // Sets the arrows' visibility and the move counter for the review's starting position.
        onFinalDropDone()

        binding.ivReviewPrevious.setOnClickListener {
            // A tap during a running animation is ignored; the animation's end, through
            // onFinalDropDone, clears the lock.
            if (inputLocked) return@setOnClickListener
            inputLocked = true
            val piece = board!!.previousPiece()
            if (piece != null) {
                animateUndoPiece(piece)
            } else {
                // No piece means no animation will reach onFinalDropDone, so the lock is released
                // here.
                inputLocked = false
            }
        }

        binding.ivReviewNext.setOnClickListener {
            if (inputLocked) return@setOnClickListener
            inputLocked = true
            // The next piece to replay. animatePieceDrop re-adds its view and registers it through
            // redoMove.
            val piece = board!!.redoPiece
            if (piece != null) {
                animatePieceDrop(piece)
            } else {
                inputLocked = false
            }
        }
    }

    private fun updateUndoText() {
        FontLoader.applyBoldFontToTextView(findViewById(ViewIds.tvUndo), this)
        // With ads removed, the label omits the balance. Otherwise the point count is shown on a
        // second line.
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            findViewById<TextView>(ViewIds.tvUndo).text =
                resources.getString(StringIds.undo)
        } else {
            findViewById<TextView>(ViewIds.tvUndo).text =
                resources.getString(StringIds.undo) + "\n" + UserDataManager.getRewardPoints(
                    this
                )
        }
    }

    private fun showPauseDialog() {
        // A view can have only one parent. If the dialog root is still attached from an earlier
        // showing, a fresh binding is made so showView can add it.
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val dialogBinding = pauseDialogBinding!!
        val yesBtn = dialogBinding.buttonOk
        val continueBtn = dialogBinding.btnPause
        continueBtn.visibility = View.VISIBLE
        val title = dialogBinding.message
        FontLoader.applyBoldFontToTextView(title, this)
        FontLoader.applyBoldFontToTextView(yesBtn, this)
        FontLoader.applyBoldFontToTextView(continueBtn, this)
        val noBtn = dialogBinding.buttonClose

        title.text = resources.getString(StringIds.pause_message)
        yesBtn.text = resources.getString(StringIds.exit)
        continueBtn.text = resources.getString(StringIds.resume)

        // Exiting from pause counts as a loss at this difficulty, unlocks that difficulty, and
        // reports PLAYER_ONE_LEFT. It then takes action three, which runs runActionAfterAd with
        // the restart action.
        yesBtn.setOnClickListener {
            try {
                clearOverlay()
                val dao = LevelScoreDao
                val score = dao.loadScore(-1)
                score.setUnlocked(difficulty, true)
                score.setLoseCount(difficulty, score.getLoseCount(difficulty) + 1)
                // Writes the record back under the same key -1 record that loadScore returned.
                dao.saveScore(null, score)
                UserDataManager
                    .onGameResult(this, GameResult.PLAYER_ONE_LEFT, difficulty, -1)
                onAction(getStepThree())
                AnalyticsTracker.logContentView(
                    "SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle",
                    "SinglePlayerGameFinishInMiddle"
                )
            } catch (e: Exception) {
                ErrorLogger.logException(
                    SinglePlayerGamePlayActivity::class.java.simpleName, e
                )
            }
        }
        // Both the close icon and the resume button only dismiss the overlay; the game carries on
        // unchanged.
        noBtn.setOnClickListener {
            clearOverlay()
        }
        continueBtn.setOnClickListener {
            clearOverlay()
        }
        showView(dialogBinding.root)
    }

    private fun showExitDialog() {
        // Same reattachment check as showPauseDialog, since both dialogs share pauseDialogBinding.
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val dialogBinding = pauseDialogBinding!!
        val ok = dialogBinding.buttonOk
        val no = dialogBinding.btnPause
        no.visibility = View.VISIBLE
        val title = dialogBinding.message
        FontLoader.applyBoldFontToTextView(title, this)
        ok.text = resources.getString(StringIds.exit)
        no.text = resources.getString(StringIds.resume)
        FontLoader.applyBoldFontToTextView(ok, this)
        FontLoader.applyBoldFontToTextView(no, this)
        val noBtn = dialogBinding.buttonClose

        title.text = resources.getString(StringIds.exit_message)
        // Records a loss and PLAYER_ONE_LEFT exactly as the pause exit does, but then takes action
        // two, which leaves the screen after runActionAfterAd.
        ok.setOnClickListener {
            try {
                clearOverlay()
                val dao = LevelScoreDao
                val score = dao.loadScore(-1)
                score.setUnlocked(difficulty, true)
                score.setLoseCount(difficulty, score.getLoseCount(difficulty) + 1)
                dao.saveScore(null, score)
                UserDataManager
                    .onGameResult(this, GameResult.PLAYER_ONE_LEFT, difficulty, -1)
                onAction(getStepTwo())
                AnalyticsTracker.logContentView(
                    "SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle",
                    "SinglePlayerGameFinishInMiddle"
                )
            } catch (e: Exception) {
                ErrorLogger.logException(
                    SinglePlayerGamePlayActivity::class.java.simpleName, e
                )
            }
        }
        noBtn.setOnClickListener {
            clearOverlay()
        }
        // Resuming dismisses the dialog and logs the same mid-game finish event name that the exit
        // button logs.
        no.setOnClickListener {
            clearOverlay()
            AnalyticsTracker.logContentView(
                "SinglePlayerGameFinishInMiddle", "SinglePlayerGameFinishInMiddle",
                "SinglePlayerGameFinishInMiddle"
            )
        }
        showView(dialogBinding.root)
    }

    private fun showUndoRewardDialog() {
        val layoutInflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with the popup container as the parent only for layout params; showView is what
        // attaches it.
        val view: View =
            layoutInflater.inflate(LayoutIds.popup_undo_reward, findViewById(ViewIds.popupContainer), false)
        val header: TextView = view.findViewById(ViewIds.tvRewardHeader)
        FontLoader.applyBoldFontToTextView(header, this)
        val title: TextView = view.findViewById(ViewIds.tvRewardPoints)
        val message: TextView = view.findViewById(ViewIds.tvRewardMessage)
        FontLoader.applyBoldFontToTextView(title, this)
        FontLoader.applyBoldFontToTextView(message, this)
        // Both texts use the remote reward value. With a value of 3, the title reads "+3" followed
        // by the undo points string.
        message.text =
            "View ad to receive ${RemoteConfigHelper.getVideoRewardPoints()} undo points"
        title.text = "+${RemoteConfigHelper.getVideoRewardPoints()} ${resources.getString(StringIds.undo_points)}"
        val getNow = view.findViewById<TextView>(ViewIds.tvWatchVideo)
        FontLoader.applyBoldFontToTextView(getNow, this)
        val cancelBtn = view.findViewById<ImageView>(ViewIds.ivClosePopup)
        // Closes this popup before the reward flow starts, so the loading prompt from
        // showRewardedAd is not stacked under it.
        getNow.setOnClickListener {
            clearOverlay()
            AnalyticsTracker.logContentView("RewardVideoStart", "RewardVideoStart", "RewardVideoStart")
            showRewardedAd()
        }
        cancelBtn.setOnClickListener {
            clearOverlay()
        }
        // Consumes taps on the popup body so they do not fall through to the overlay behind it.
        view.setOnClickListener {
        }
        showView(view)
    }

    /**
     * Shows who moves first, with the win sound when the player starts and the lose sound when the
     * computer does. Play begins when the popup closes, either by its close button or after 3000
     * ms. The isResultShown flag makes sure startFirstTurn runs once, whichever comes
     * first.
     */
    private fun showFirstTurnPopup() {
        try {
            val rootView = findViewById<ViewGroup>(ViewIds.popupContainer)
            val view = layoutInflater.inflate(LayoutIds.popup_first_turn, rootView, false)
            val messageView = view.findViewById<TextView>(ViewIds.tvFirstTurn)
            FontLoader.applyBoldFontToTextView(messageView, this)
            val turnIcon = view.findViewById<ImageView>(ViewIds.ivFirstTurn)
            if (currentTurn == Turn.PLAYER_ONE) {
                SoundPlayer.playSound(SoundType.WIN_GAME)
                messageView.text = resources.getString(StringIds.you_play_first)
                turnIcon.setImageDrawable(resources.getDrawable(DrawableRes.ic_trophy))
            } else {
                SoundPlayer.playSound(SoundType.LOOSE_GAME)
                messageView.text = resources.getString(StringIds.computer_plays_first)
                turnIcon.setImageDrawable(resources.getDrawable(DrawableRes.ic_computer))
            }
            // Raised before the popup shows; the close button and the 3000 ms timer each check and
            // lower it before starting play.
            setResultShown(true)
            showView(view)

            val cancelBtn = view.findViewById<ImageView>(ViewIds.ivClosePopup)
            cancelBtn.setOnClickListener {
                if (isResultShown()) {
                    setResultShown(false)
                    startFirstTurn()
                }
            }

            view.postDelayed({
                if (isResultShown()) {
                    setResultShown(false)
                    startFirstTurn()
                }
            }, 3000)
        } catch (e: Exception) {
            ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, e)
        }
    }

    private fun startPlayerTurn() {
        // A full board with no winner ends the game as a draw before the turn is handed over.
        if (board!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            handleGameEnd()
        } else {
            // The yellow cannon is the human's marker here, so red hides while yellow shows.
            findViewById<ImageView>(ViewIds.canonRed).visibility = View.INVISIBLE
            binding.canonYellow.visibility = View.VISIBLE
            // Only switches when needed, so calling this twice in a row leaves the board on
            // PLAYER_ONE.
            if (board!!.currentTurn != Turn.PLAYER_ONE) board!!.switchTurn()
            // true marks the board as waiting for a move; onTouchEvent and onUndoClicked both
            // require it.
            board!!.isFinished = true

            // Undo appears only once a move exists, and it fades in, since onTouchEvent faded it
            // out on the previous drop.
            if (board!!.moveCount > 0) {
                findViewById<RelativeLayout>(ViewIds.undoButton).visibility = View.VISIBLE
                fadeInUndoButton()
            }
            findViewById<ImageView>(ViewIds.opponentTimer).visibility = View.GONE
            try {
                // Stops the opponent timer bar. Any error from cancelling is logged without
                // interrupting the turn.
                pulseAnimation?.cancel()
            } catch (e: Exception) {
                ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, e)
            }

            findViewById<ImageView>(ViewIds.ivPlayerTurn)
                .setImageDrawable(resources.getDrawable(DrawableRes.turn_indicator))
            findViewById<ImageView>(ViewIds.ivOpponentTurn)
                .setImageDrawable(resources.getDrawable(DrawableRes.turn_indicator_idle))
        }
    }

    private fun startOpponentTurn() {
        if (board!!.isBoardFull()) {
            gameResult = GameResult.DRAW
            handleGameEnd()
            return
        }

        findViewById<ImageView>(ViewIds.canonRed).visibility = View.VISIBLE
        binding.canonYellow.visibility = View.INVISIBLE
        // The flag is set to true while the computer thinks. Touch and undo still refuse input,
        // because both also require the turn to be PLAYER_ONE.
        if (board!!.currentTurn != Turn.PLAYER_TWO) board!!.switchTurn()
        board!!.isFinished = true
        findViewById<ImageView>(ViewIds.opponentTimer).visibility = View.VISIBLE

        // Scales x from 0 to 1 with y fixed at 1, pivoting on the left edge and the vertical
        // middle, so the bar grows rightward to full width.
        pulseAnimation =
            ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f)
        // The bar's duration is the difficulty's maximum search time, so it roughly tracks the
        // computer's thinking window.
        pulseAnimation!!.setDuration(DifficultySettings.maxTimeForDifficulty(difficulty))
        findViewById<ImageView>(ViewIds.opponentTimer).startAnimation(pulseAnimation)

        findViewById<ImageView>(ViewIds.ivOpponentTurn)
            .setImageDrawable(resources.getDrawable(DrawableRes.turn_indicator))

        // The search runs on a pooled background thread. Its chosen column is posted back with
        // runOnUiThread, since the board and views are touched only on the UI thread.
        AppExecutors.cachedPool.execute {
            val column = aiEngine!!.search(difficulty, board!!)
            runOnUiThread {
                // The flag is cleared as the drop begins; onTurnFinished then routes to the next
                // turn.
                board!!.isFinished = false
                animateColumnHighlight(column)
            }
        }
    }

    private fun handleGameEnd() {
        if (gameResult == GameResult.DRAW) {
            // A draw plays the win sound and opens the result panel after 300 ms, with no winning
            // pieces to mark.
            SoundPlayer.playSound(SoundType.WIN_GAME)
            binding.boardRoot.postDelayed({
                showGameResult()
            }, 300)
        } else {
            // Only a computer win plays the lose sound; a player win plays the win sound.
            SoundPlayer.playSound(
                if (gameResult == GameResult.PLAYER_TWO_WIN) SoundType.LOOSE_GAME else SoundType.WIN_GAME
            )
            // Clears any undo highlight so that the winning marks are not drawn under it.
            findViewById<RelativeLayout>(ViewIds.undoHighlightContainer).removeAllViews()
            // Reads winningPieces as at least four entries, indices 0 to 3, each marked with
            // placePieceView.
            placePieceView(board!!.winningPieces!![0])
            placePieceView(board!!.winningPieces!![1])
            placePieceView(board!!.winningPieces!![2])
            placePieceView(board!!.winningPieces!![3])
            // The 1500 ms delay leaves the marked line visible before the result panel covers the
            // board.
            findViewById<RelativeLayout>(ViewIds.undoHighlightContainer).postDelayed({
                showGameResult()
            }, 1500)
        }
    }

    private fun calculateStarRating(): Int {
        // Only a player win earns stars. For example, a moveCount of 19 gives 3 stars, 20 through
        // 34 give 2, and 35 or more give 1.
        if (gameResult != GameResult.PLAYER_ONE_WIN) {
            return 0
        }
        if (board!!.moveCount < 20) {
            return 3
        }
        if (board!!.moveCount < 35) {
            return 2
        }
        return 1
    }

    /**
     * The result panel is kept in a field so back presses can slide it back after the board has
     * been viewed. Its root starts invisible. It slides up after 200 ms, and the stars or the
     * result icon follow 600 ms later.
     */
    private fun showGameResult() {
        try {
            // The header, footer and action panels are hidden so that only the result panel shows.
            binding.headerPanel.visibility = View.INVISIBLE
            binding.footerPanel.visibility = View.INVISIBLE
            binding.actionPanel.visibility = View.INVISIBLE
            // A new binding is created for each result and stored, replacing any earlier one;
            // onBackPressed later reads it to show the panel again.
            setResultBinding(ResultPopupBinding.inflate(layoutInflater, binding.resultContainer, false))
            val resultBinding = getResultBinding()!!
            FontLoader.applyBoldFontToTextView(resultBinding.tvResultText, this)
            FontLoader.applyBoldFontToTextView(resultBinding.tvPlayAgainCTA, this)
            FontLoader.applyBoldFontToTextView(resultBinding.tvAdvancedOptions, this)
            FontLoader.applyBoldFontToTextView(resultBinding.tvReviewGame, this)
            FontLoader.applyBoldFontToTextView(resultBinding.tvViewBoard, this)
            FontLoader.applyBoldFontToTextView(resultBinding.tvSaveGame, this)
            resultBinding.tvAdvancedOptions.visibility = View.VISIBLE
            resultBinding.tvReviewGame.visibility = View.VISIBLE
            resultBinding.tvViewBoard.visibility = View.VISIBLE
            resultBinding.tvSaveGame.visibility = View.VISIBLE

            when (gameResult) {
                GameResult.DRAW -> {
                    resultBinding.tvResultText.text = resources.getString(StringIds.game_draw)
                    // In every branch the icon starts invisible; showResultIcon reveals it after
                    // the stars, or at once when there are no stars.
                    resultBinding.ivResultIcon.visibility = View.INVISIBLE
                    resultBinding.ivResultIcon
                        .setImageDrawable(resources.getDrawable(DrawableRes.ic_trophy))
                    resultBinding.tvPlayAgainCTA.text = resources.getString(StringIds.play_again)
                    AnalyticsTracker.logContentView(
                        "SinglePlayerDraw",
                        "SinglePlayerDraw",
                        "SinglePlayerDraw"
                    )
                }

                GameResult.PLAYER_ONE_WIN -> {
                    resultBinding.tvResultText.text = resources.getString(StringIds.you_won)
                    resultBinding.ivResultIcon.visibility = View.INVISIBLE
                    resultBinding.ivResultIcon
                        .setImageDrawable(resources.getDrawable(DrawableRes.ic_trophy))
                    resultBinding.tvPlayAgainCTA.text = resources.getString(StringIds.play_next)
                    AnalyticsTracker.logContentView("SinglePlayerWin", "SinglePlayerWin", "SinglePlayerWin")
                }

                else -> {
                    resultBinding.tvResultText.text = resources.getString(StringIds.you_lost)
                    resultBinding.ivResultIcon.visibility = View.INVISIBLE
                    resultBinding.ivResultIcon
                        .setImageDrawable(resources.getDrawable(DrawableRes.ic_computer))
                    resultBinding.tvPlayAgainCTA.text = resources.getString(StringIds.play_again)
                    AnalyticsTracker.logContentView(
                        "SinglePlayerLose",
                        "SinglePlayerLose",
                        "SinglePlayerLose"
                    )
                }
            }
            // Computed once, then used both by the delayed star animation and by the saved best
            // rating below.
            val starRating = calculateStarRating()
            // Play again goes through action three, which restarts the screen after
            // runActionAfterAd.
            resultBinding.tvPlayAgainCTA.setOnClickListener {
                clearOverlay()
                onAction(getStepThree())
            }
            resultBinding.tvViewBoard.setOnClickListener {
                // Input is disabled while the panel covers the board, so these taps act only then.
                // After hideResultPanel re-enables input, further taps are ignored until the panel
                // is back.
                if (!isInputEnabled()) {
                    AnalyticsTracker.logContentView(
                        "SinglePlayerViewBoardClicked",
                        "SinglePlayerViewBoardClicked",
                        "SinglePlayerViewBoardClicked"
                    )
                    hideResultPanel(resultBinding)
                }
            }
            resultBinding.tvReviewGame.setOnClickListener {
                if (!isInputEnabled()) {
                    hideResultPanel(resultBinding)
                    AnalyticsTracker.logContentView(
                        "SinglePlayerReviewClicked",
                        "SinglePlayerReviewClicked",
                        "SinglePlayerReviewClicked"
                    )
                    // Review starts only after the panel has begun sliding away, so the review
                    // controls are reachable.
                    startReviewMode()
                }
            }
            resultBinding.tvSaveGame.setOnClickListener {
                // The save action is passed the final result along with the argument 1.
                saveGame(gameResult!!, 1)
                AnalyticsTracker.logContentView(
                    "SinglePlayerSaveClicked",
                    "SinglePlayerSaveClicked",
                    "SinglePlayerSaveClicked"
                )
                Toast.makeText(this, getString(StringIds.game_saved), Toast.LENGTH_LONG)
                    .show()
                // The save button hides after one tap, so this panel can save the game only once.
                resultBinding.tvSaveGame.visibility = View.INVISIBLE
            }
            clearOverlay()
            // The container is emptied first, so only this result's view is inside it.
            binding.resultContainer.removeAllViews()
            binding.resultContainer.visibility = View.VISIBLE
            binding.resultContainer.addView(resultBinding.root)
            // Consumes taps on the container so they do not reach the board beneath it.
            binding.resultContainer.setOnClickListener {
            }

            // The popup root stays hidden until slideUpPopup animates it in.
            resultBinding.clResultPopupRoot.visibility = View.INVISIBLE

            // The timing nests: the slide starts at 200 ms and the stars start at 800 ms, then one
            // star per 500 ms. A rating of 3 fills stars at 1300, 1800 and 2300 ms.
            resultBinding.root.postDelayed({
                RatePopupManager.slideUpPopup(resultBinding.clResultPopupRoot, this)
                resultBinding.root.postDelayed({
                    if (starRating > 0) {
                        animateResultStars(resultBinding, 1, starRating)
                    } else {
                        showResultIcon(resultBinding)
                    }
                }, 600)
            }, 200)

            // The close icon leaves through action two, the ad-backed exit.
            resultBinding.ivClose.setOnClickListener {
                clearOverlay()
                onAction(getStepTwo())
            }
            // Every finished game unlocks its difficulty and adds to exactly one of the win, draw
            // or lose counts.
            try {
                val dao = LevelScoreDao
                val score = dao.loadScore(-1)
                score.setUnlocked(difficulty, true)
                when (gameResult) {
                    GameResult.PLAYER_ONE_WIN -> {
                        score.setWinCount(difficulty, score.getWinCount(difficulty) + 1)
                        // The best rating is only ever raised. A stored 2 becomes 3 after a 3-star
                        // win, but a 1-star win leaves it at 2.
                        if (starRating > score.getRating(difficulty)) {
                            score.setRating(difficulty, starRating)
                        }
                    }

                    GameResult.DRAW -> {
                        score.setDrawCount(difficulty, score.getDrawCount(difficulty) + 1)
                    }

                    else -> {
                        score.setLoseCount(difficulty, score.getLoseCount(difficulty) + 1)
                    }
                }
                dao.saveScore(null, score)
                UserDataManager.onGameResult(
                    this, gameResult!!, difficulty,
                    -1
                )
            } catch (e: Exception) {
                ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, e)
            }
        } catch (e: Exception) {
            ErrorLogger.logException(SinglePlayerGamePlayActivity::class.java.simpleName, e)
        }
    }

    /**
     * Fills one star every 500 ms, recursing from star 1 up to starRating, and shows the result
     * icon after the last one. With a rating of 2, star one fills at 500 ms, star two at 1000 ms,
     * then the icon appears. Any star above 2 maps to the third image.
     */
    private fun animateResultStars(resultBinding: ResultPopupBinding, star: Int, starRating: Int) {
        resultBinding.root.postDelayed({
            // On each tick, the result text's top is pinned to the bottom of the star row.
            resultBinding.tvResultText.top = resultBinding.llStars.bottom
            // Any star number other than 1 or 2 uses the third star image.
            val iv = when (star) {
                1 -> resultBinding.ivStarOne
                2 -> resultBinding.ivStarTwo
                else -> resultBinding.ivStarThree
            }
            iv.setImageDrawable(resources.getDrawable(DrawableRes.star_filled))
            animatePopIn(iv, 0)
            if (star == starRating) {
                showResultIcon(resultBinding)
            } else {
                animateResultStars(resultBinding, star + 1, starRating)
            }
        }, 500)
    }

    private fun animatePieceDrop(piece: Piece) {
        // The moving cannon belongs to the piece's side: PLAYER_ONE uses red, or yellow when
        // mirrored, and PLAYER_TWO uses the opposite.
        val movingCanon =
            if (piece.player() == Turn.PLAYER_ONE) if (isMirrored()) binding.canonYellow else binding.canonRed else if (isMirrored()) binding.canonRed else binding.canonYellow
        val otherCanon = if (piece.player() == Turn.PLAYER_ONE) if (isMirrored()) binding.canonRed else binding.canonYellow else if (isMirrored()) binding.canonYellow else findViewById<ImageView>(
            ViewIds.canonRed
        )
        // The other cannon jumps straight to the column, while the moving one animates there.
        otherCanon.translationX = (board!!.getCellSize() * piece.column).toFloat()
        val targetX = board!!.getCellSize() * piece.column
        movingCanon.animate()
            .translationX(targetX.toFloat())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // The piece exists only once the cannon arrives. It is created, added to the piece
                // container and registered with the board through redoMove.
                override fun onAnimationEnd(animation: Animator) {

                    val pieceView = createPieceImage(piece.player())
                    binding.pieceContainer.addView(pieceView)
                    board!!.redoMove(pieceView)

                    val size = board!!.getPieceSize()
                    val lp = pieceView.layoutParams
                    lp.width = size
                    lp.height = size
                    pieceView.layoutParams = lp
                    pieceView.invalidate()

                    val col = piece.column
                    // The x position centres the piece in its column, plus a fixed offset. With a
                    // 100 px cell, column 2 and an 80 px piece, that is 200 + 50 - 40 = 210 px
                    // before the offset.
                    val startX =
                        board!!.getCellSize() * col + board!!.getCellSize() / 2 - size / 2 + resources.getDimension(
                            AdDimensions.pieceOffsetX
                        )
                    // Rows count up from the bottom, so the row is flipped. With 6 rows, a 100 px
                    // cell and an 80 px piece, row 0 gives 5*100 + 50 - 40 = 510 px before the
                    // offset.
                    val startY =
                        board!!.getCellSize() * (BoardSizeProvider.rows - piece.row - 1) + board!!.getCellSize() / 2 - size / 2 + resources.getDimension(
                            AdDimensions.pieceOffsetY
                        )
                    pieceView.translationX = startX
                    // Only the x position is set here; startY is handed to animateDrop.
                    animateDrop(pieceView, piece.row, piece.column, 1, startY, true)
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }

    private fun animateUndoPiece(piece: Piece) {
        val inflater = layoutInflater
        // This local binding shadows the field, so the activity's own views are reached through
        // this.binding below.
        val binding = PieceLayerBinding.inflate(inflater, this.binding.undoHighlightLayer, false)
        this.binding.undoHighlightLayer.removeAllViews()
        this.binding.undoHighlightLayer.addView(binding.root)
        val size = board!!.getCellSize()
        val lp1 = binding.root.layoutParams
        lp1.width = size
        lp1.height = size
        binding.root.layoutParams = lp1
        binding.root.invalidate()
        // The highlight sits exactly over the piece being rewound, using the position of its view.
        binding.root.translationX = piece.pieceView!!.translationX
        binding.root.translationY = piece.pieceView!!.translationY
        // After 300 ms, the piece view is removed and the board steps back. onFinalDropDone then
        // refreshes the arrows and counter and releases inputLocked.
        binding.root.postDelayed({
            this.binding.pieceContainer.removeView(piece.pieceView)
            board!!.undoMove()
            this.binding.undoHighlightLayer.removeAllViews()
            onFinalDropDone()
        }, 300)
    }

    /**
     * Undo needs no finished game, an active PLAYER_ONE turn, more than one move on the board and
     * no undo already running. Without the ad-removal purchase and with zero or fewer points, it
     * offers the reward dialog instead. Points are spent only when the last piece is the
     * computer's, since the chained removal in removePieceForUndo expects to start there.
     */
    private fun onUndoClicked() {
        if (gameResult == null && board!!.currentTurn == Turn.PLAYER_ONE && board!!.isFinished && board!!.moveList()
                .size > 1 && !board!!.isInputLocked
        ) {
            AnalyticsTracker.logContentView("UndoClick", "UndoClick", "UndoClick")
            if (!RemoveAdsManager.isRemoveAdsPurchased()
                && UserDataManager.getRewardPoints(this) <= 0
            ) {
                AnalyticsTracker.logContentView("InGameAddRewardClick", "InGameAddRewardClick", "InGameAddRewardClick")
                showUndoRewardDialog()
            } else {
                val undoPiece = board!!.lastPiece()
                // Nothing happens unless the last piece is the computer's, because the chained
                // removal starts there and then takes the player's piece.
                if (undoPiece.player() == Turn.PLAYER_TWO) {
                    // One point is spent per undo, wherever the check above let the call through,
                    // including with ads removed.
                    UserDataManager.addRewardPoints(this, -1)
                    val balance = UserDataManager.getRewardPoints(this)
                    // At exactly zero points, a rewarded ad is preloaded for the next refill.
                    if (balance == 0) {
                        adManager.loadRewardedAd(this)
                    }
                    updateUndoText()
                    // The board lock blocks both touches and a second undo until
                    // removePieceForUndo reaches the player's piece.
                    board!!.isInputLocked = true
                    removePieceForUndo(undoPiece)
                }
            }
        }
    }

    private fun removePieceForUndo(piece: Piece) {
        val targetView = findViewById<RelativeLayout>(ViewIds.undoHighlightContainer)
        // The highlight layout is inflated into the undo container, which is cleared first so only
        // one highlight shows at a time.
        val v = layoutInflater.inflate(LayoutIds.undo_highlight, targetView, false)
        targetView.removeAllViews()
        targetView.addView(v)
        val size = board!!.getCellSize()
        var lp1: ViewGroup.LayoutParams = v.layoutParams
        lp1.width = size
        lp1.height = size
        v.layoutParams = lp1
        v.invalidate()
        v.translationX = piece.pieceView!!.translationX
        v.translationY = piece.pieceView!!.translationY
        // Each piece is removed 400 ms after its highlight appears, and its removal switches the
        // turn.
        v.postDelayed({
            findViewById<RelativeLayout>(ViewIds.pieceContainer).removeView(piece.pieceView)
            board!!.removePiece(piece)
            targetView.removeAllViews()
            // After the computer's piece, the player's piece follows 150 ms later. Starting from a
            // PLAYER_ONE turn, the two switches leave the turn on PLAYER_ONE and then release the
            // lock.
            if (piece.player() == Turn.PLAYER_TWO) {
                board!!.switchTurn()
                binding.boardRoot.postDelayed({
                    removePieceForUndo(board!!.lastPiece())
                }, 150)
            } else {
                board!!.switchTurn()
                board!!.isInputLocked = false
            }
        }, 400)
    }

    private fun setScoreLabel(tv: TextView, prefix: String, value: Int) {
        // The span starts at the prefix's length, so it covers the space and the number. In "You
        // 5", that is indices 3 to 5, " 5".
        val text = SpannableString("$prefix $value")
        text.setSpan(
            ForegroundColorSpan(resources.getColor(ColorIds.score_highlight)),
            prefix.length,
            text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.setText(text)
    }

    override fun onFinalDropDone() {
        // redoPiece is the next piece to replay, or null when the review is at the last move.
        val piece = if (board != null) board!!.redoPiece else null
        if (piece != null) {
            // The visible cannon is the one belonging to the side of that next piece, swapped when
            // mirrored, to match animatePieceDrop.
            if (piece.player() == Turn.PLAYER_ONE) {
                if (isMirrored()) {
                    binding.canonRed.visibility = View.INVISIBLE
                    binding.canonYellow.visibility = View.VISIBLE
                } else {
                    binding.canonRed.visibility = View.VISIBLE
                    binding.canonYellow.visibility = View.INVISIBLE
                }
            } else {
                if (isMirrored()) {
                    binding.canonRed.visibility = View.VISIBLE
                    binding.canonYellow.visibility = View.INVISIBLE
                } else {
                    binding.canonRed.visibility = View.INVISIBLE
                    binding.canonYellow.visibility = View.VISIBLE
                }
            }
        }
        binding.ivReviewNext.visibility = if (piece != null) View.VISIBLE else View.INVISIBLE
        // The back arrow shows only when previousPiece returns a piece for the current position.
        binding.ivReviewPrevious.visibility = if (board?.previousPiece() != null) View.VISIBLE else View.INVISIBLE
        // The counter shows redo progress against the total piece count, for example "4 / 12".
        binding.tvMoveCounter.text = "${board!!.redoCount()} / ${board!!.pieceCount}"
        // Releases the review arrows' lock, since the animation that set it has finished.
        inputLocked = false
    }

    private fun applyThemeToBoard() {
        // The board layout from boardType is inflated first, because every lookup below finds
        // views inside it.
        binding.boardRoot.addView(layoutInflater.inflate(boardType.path, binding.boardRoot, false))

        findViewById<ConstraintLayout>(ViewIds.boardBackground).background =
            resources.getDrawable(boardType.background)
        findViewById<ImageView>(ViewIds.borderTop).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.borderTopSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.borderLeft).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.borderRight).background =
            resources.getDrawable(boardType.borderSide)
        // The bottom borders reuse the top drawables, the small ones and the full ones alike.
        findViewById<ImageView>(ViewIds.borderBottomSmall).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.borderBottom).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.canonRed).setImageResource(pieceType.canonRed())
        findViewById<ImageView>(ViewIds.canonYellow).setImageResource(pieceType.canonYellow())
        findViewById<ImageView>(ViewIds.ivYellowPiece).setImageResource(pieceType.yellowPiece())
        findViewById<ImageView>(ViewIds.ivRedPiece).setImageResource(pieceType.redPiece())

        // The same board colour fills all six edge views.
        findViewById<View>(ViewIds.boardEdgeTop).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )

        findViewById<View>(ViewIds.boardEdgeLeftTop).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )

        findViewById<View>(ViewIds.boardEdgeLeftBottom).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )

        findViewById<View>(ViewIds.boardEdgeRightTop).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )

        findViewById<View>(ViewIds.boardEdgeRightBottom).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )
        findViewById<View>(ViewIds.boardEdgeBottom).setBackgroundColor(
            resources.getColor(boardType.boardColor)
        )
    }

    private fun showResultPanel(resultBinding: ResultPopupBinding) {
        // The top bar hides and the container gets the overlay colour while the panel covers the
        // board.
        binding.topBar.visibility = View.INVISIBLE
        binding.resultContainer.visibility = View.VISIBLE
        binding.resultContainer
            .setBackgroundColor(resources.getColor(ColorIds.result_overlay))
        // Input is disabled here, so the panel's View board and Review taps act again, and
        // onBackPressed stops re-showing it.
        setInputEnabled(false)
        binding.reviewControls.visibility = View.GONE
        resultBinding.ivClose.visibility = View.INVISIBLE
        val panel: View = resultBinding.root
        // The panel starts below its resting place, offset by the popup's height, and slides up to
        // the padding_16 offset over 400 ms.
        panel.translationY = resultBinding.clResultPopupRoot.getHeight().toFloat()
        panel.visibility = View.VISIBLE
        panel.animate().translationY(
            panel.getResources().getDimension(R.dimen.padding_16)
        ).setDuration(400).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The close icon returns only after the slide ends, so it cannot be tapped
                // mid-animation.
                resultBinding.ivClose.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    private fun hideResultPanel(resultBinding: ResultPopupBinding) {
        // Input is enabled, which onBackPressed treats as the sign to bring the panel back on the
        // next back press.
        setInputEnabled(true)
        resultBinding.ivClose.visibility = View.INVISIBLE
        val panel: View = resultBinding.root
        panel.translationY = panel.getResources().getDimension(R.dimen.padding_16)
        panel.visibility = View.VISIBLE
        // The panel slides down by the popup's height over 400 ms from the padding_16 offset.
        panel.animate().translationY(
            resultBinding.clResultPopupRoot.getHeight().toFloat()
        ).setDuration(
            400
        ).setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // At the end, the overlay turns transparent and the container is hidden, so
                // touches reach the board again.
                binding.resultContainer.setBackgroundColor(
                    panel.resources.getColor(
                        android.R.color.transparent
                    )
                )
                resultBinding.ivClose.visibility = View.VISIBLE
                binding.topBar.visibility = View.VISIBLE
                binding.resultContainer.visibility = View.INVISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // A rewarded ad is preloaded on each resume, but only when the balance is exactly zero.
        if (UserDataManager.getRewardPoints(this) == 0) {
            adManager.loadRewardedAd(this)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are refused after the game ends, during an undo, on the computer's turn, and
        // while a drop is already running.
        if (gameResult != null || board!!.isInputLocked || board!!.currentTurn != Turn.PLAYER_ONE || !board!!.isFinished) {
            return false
        }
        if (event.action == MotionEvent.ACTION_DOWN) {
            // -1 means the touch was outside every column, so the event is not consumed.
            val column = board!!.getColumnFromTouch(event)
            if (column != -1) {
                // Cleared at once, so a second tap cannot start another drop before
                // startPlayerTurn sets the flag again.
                board!!.isFinished = false
                // The undo button fades out while the piece drops, and fades back in at the
                // player's next turn.
                fadeOutUndoButton()
                animateColumnHighlight(column)
                return true
            }
        }
        return false
    }


    private fun fadeInUndoButton() {
        // A running fade-out is cancelled so the two animators never fight over the alpha value.
        fadeOutAnimator?.takeIf { it.isRunning }?.cancel()
        // The return here leaves fadeInUndoButton, not just the let block.
        fadeInAnimator?.takeIf { it.isRunning }?.let { return }
        val undoButton = findViewById<RelativeLayout>(ViewIds.undoButton)
        // The fade is skipped when the button is already fully visible.
        if (undoButton.alpha >= 1f) return
        // The fade always runs from 0 to 1 over 200 ms, so a partly faded button first jumps to 0.
        fadeInAnimator = ObjectAnimator.ofFloat(undoButton, "alpha", 0f, 1f).apply {
            duration = 200
            start()
        }
    }

    /**
     * Mirror of fadeInUndoButton. It cancels a running fade-in and skips when already
     * transparent or already fading out.
     */
    private fun fadeOutUndoButton() {
        fadeInAnimator?.takeIf { it.isRunning }?.cancel()
        fadeOutAnimator?.takeIf { it.isRunning }?.let { return }
        val undoButton = findViewById<RelativeLayout>(ViewIds.undoButton)
        if (undoButton.alpha <= 0f) return
        // The fade always runs from 1 to 0 over 200 ms, so a partly visible button first jumps to
        // full opacity.
        fadeOutAnimator = ObjectAnimator.ofFloat(undoButton, "alpha", 1f, 0f).apply {
            duration = 200
            start()
        }
    }
}

/*
 * Runs a local two-player game on one board and then shows its result, with options to review,
 * save, replay or leave. Touches pick a column, and the board calls onTurnFinished when a turn is
 * done. That either starts the win or draw sequence or hands the turn to the other side by
 * swapping the cannon images and the turn indicators. The result popup leads into review mode,
 * where the previous and next buttons step through the move history one animated piece at a time,
 * guarded by inputLocked. Leaving and restarting go through onAction step numbers, and some of
 * them pass through runActionAfterAd.
 */
package com.selrivio.selvono.view.activity

import android.animation.Animator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnalyticsTracker
import app.board.BoardSizeProvider
import app.board.LocalBoard
import app.databinding.ActivityGameReviewBinding
import app.databinding.ResultPopupBinding
import app.selvono.ui.GameBoardActivity
import app.popup.RatePopupManager
import res.AdDimensions
import res.ColorIds
import res.DrawableRes
import res.LayoutIds
import res.StringIds
import res.ViewIds
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.SoundPlayer
import com.selrivio.selvono.model.SoundType
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.GameResult
import com.selrivio.selvono.model.game.Piece
import com.selrivio.sdk.R

class MultiPlayerActivity : GameBoardActivity(), View.OnClickListener {
    /**
     * Starting side. It is only set here; it is passed to LocalBoard in onCreate and picks the
     * branch in resizeCanons and showFirstTurnPopup.
     */
    private var currentTurn = Turn.PLAYER_ONE
    /**
     * Stays null while play goes on. Once it is set, onTouchEvent ignores all touches, and the
     * back and step-six handling switch from the quit dialog to leaving the screen.
     */
    private var result: GameResult? = null
    /**
     * Review-mode lock. A previous or next click sets it, and onFinalDropDone clears it once the
     * step is drawn, so a second tap cannot start an overlapping animation.
     */
    private var inputLocked = false
    private lateinit var binding: ActivityGameReviewBinding

    override fun getOpponentName(): String {
        return resources.getString(StringIds.opponentName)
    }

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    /**
     * Redraws the review controls after each review step and once when review starts. The cannon
     * on the side of the next redo piece is shown and the other is hidden, with the sides swapped
     * when isMirrored() is true. The next and previous buttons are shown only when the board has a
     * piece in that direction. The counter reads redoCount over pieceCount, for example "5 / 20".
     * Clearing inputLocked at the end lets the next review click through.
     */
    override fun onFinalDropDone() {
        val nextPiece = getBoard()?.redoPiece

        nextPiece?.let { piece ->
            if (piece.player() == Turn.PLAYER_ONE) {
                if (isMirrored()) {
                    binding.firstCanon.visibility = View.INVISIBLE
                    binding.secondCanon.visibility = View.VISIBLE
                } else {
                    binding.firstCanon.visibility = View.VISIBLE
                    binding.secondCanon.visibility = View.INVISIBLE
                }
            }else{
                if (isMirrored()) {
                    binding.firstCanon.visibility = View.VISIBLE
                    binding.secondCanon.visibility = View.INVISIBLE
                }else{
                    binding.firstCanon.visibility = View.INVISIBLE
                    binding.secondCanon.visibility = View.VISIBLE
                }
            }
        }
        // With no redo piece the let block above is skipped, so the cannon visibility stays as it
        // was and only the button is hidden.
        binding.btnNext.visibility = if (nextPiece != null) View.VISIBLE else View.INVISIBLE
        binding.btnPrevious.visibility =
            if (getBoard()?.previousPiece() != null) View.VISIBLE else View.INVISIBLE

        binding.tvMoveCounter.text = "${getBoard()!!.redoCount()} / ${getBoard()!!.pieceCount}"
        inputLocked = false
    }

    /**
     * Gives the turn to player one unless the board is full, in which case the game ends as a
     * draw.
     */
    private fun onPlayerOneTurn() {

        if (getBoard()!!.isBoardFull()) {
            result = GameResult.DRAW
            showWinAnimation()
        } else {
            findViewById<ImageView>(ViewIds.imgCanonRed).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.imgCanonYellow).visibility = View.VISIBLE
            // The board may already be on PLAYER_ONE, for example at start; only a mismatch is
            // flipped, so the board turn always ends up matching this side.
            if(getBoard()!!.currentTurn != Turn.PLAYER_ONE)
                getBoard()!!.switchTurn() // reset to PlayerOne
            // isFinished works as the "ready for input" flag. onTouchEvent only accepts a column
            // while it is true and lowers it when a column is taken.
            getBoard()!!.isFinished = true
            findViewById<ImageView>(ViewIds.imgLeftIndicator).setImageDrawable(resources.getDrawable(DrawableRes.drawableTurnActive))
            findViewById<ImageView>(ViewIds.imgRightIndicator).setImageDrawable(resources.getDrawable(DrawableRes.drawableTurnIdle))
        }
    }

    /**
     * Mirror of onPlayerOneTurn for player two: the opposite cannon and indicator become active,
     * and the board turn is forced to PLAYER_TWO.
     */
    private fun onPlayerTwoTurn() {
        if (getBoard()!!.isBoardFull()) {
            result = GameResult.DRAW
            showWinAnimation()
        } else {
            findViewById<ImageView>(ViewIds.imgCanonRed).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imgCanonYellow).visibility = View.INVISIBLE
            if(getBoard()!!.currentTurn != Turn.PLAYER_TWO)
                getBoard()!!.switchTurn()
            getBoard()!!.isFinished = true
            findViewById<ImageView>(ViewIds.imgRightIndicator).setImageDrawable(resources.getDrawable(DrawableRes.drawableTurnActive))
            findViewById<ImageView>(ViewIds.imgLeftIndicator).setImageDrawable(resources.getDrawable(DrawableRes.drawableTurnIdle))
        }
    }

    /**
     * Sizes both cannon images to one cell wide and 1.4 cells tall, truncated. A 100 px cell gives
     * 100 x 140. It then clears the overlay and sets up the current turn, so it also serves as the
     * start of play after the first-turn popup.
     */
    private fun resizeCanons() {
        val canonRed = findViewById<ImageView>(ViewIds.imgCanonRed)
        val params = canonRed.layoutParams
        params.width = getBoard()!!.getCellSize()
        params.height = (getBoard()!!.getCellSize() * 1.4).toInt()
        canonRed.layoutParams = params
        canonRed.invalidate()

        val canonYellow = findViewById<ImageView>(ViewIds.imgCanonYellow)
        val paramsYellow = canonYellow.layoutParams
        paramsYellow.width = getBoard()!!.getCellSize()
        paramsYellow.height = (getBoard()!!.getCellSize() * 1.4).toInt()
        canonYellow.layoutParams = paramsYellow
        canonYellow.invalidate()
        // Runs after the resize so the turn setup below works on the final sizes and with the
        // first-turn popup gone.
        clearOverlay()
        if (currentTurn == Turn.PLAYER_ONE) {
            onPlayerOneTurn()
        } else {
            onPlayerTwoTurn()
        }

    }

    /**
     * Slides the result popup back up from below the card's height to padding_16 over 400 ms. The
     * close icon stays hidden until the animation ends.
     */
    private fun animateResultPopupIn(popup: ResultPopupBinding) {
        binding.gameControls.visibility = View.INVISIBLE
        binding.resultOverlay.visibility = View.VISIBLE
        binding.resultOverlay.setBackgroundColor(resources.getColor(ColorIds.colorOverlay))
        // Input is disabled while the popup is up. The View Board and Review buttons only react
        // while input is disabled, which limits them to one response per appearance of the popup.
        setInputEnabled(false)
        binding.reviewControls.visibility = View.GONE
        popup.ivClose.visibility = View.INVISIBLE
        val popupRoot = popup.root
        // Starts one card-height down. The height is only non-zero if the card has already been
        // laid out, which holds after showResultPopup has displayed it once.
        popupRoot.translationY = popup.clResultPopupRoot.height.toFloat()
        popupRoot.visibility = View.VISIBLE

        popupRoot.animate()
            .translationY(popupRoot.resources.getDimension(R.dimen.padding_16))
            .setDuration(400)
            .setListener(CloseButtonRevealListener(popup))
    }


    /**
     * Reverse of animateResultPopupIn: it slides the card down out of view, then makes the overlay
     * transparent and invisible and brings the game controls back.
     */
    private fun animateResultPopupOut(popup: ResultPopupBinding) {
        // Re-enabling input here means that a back press while input is enabled slides the popup
        // back in through onBackPressed.
        setInputEnabled(true)
        popup.ivClose.visibility = View.INVISIBLE
        val popupRoot = popup.root
        popupRoot.translationY = popupRoot.resources.getDimension(R.dimen.padding_16)
        popupRoot.visibility = View.VISIBLE

        popupRoot.animate()
            .translationY(popup.clResultPopupRoot.height.toFloat())
            .setDuration(400)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    binding.resultOverlay.setBackgroundColor(popupRoot.resources.getColor(android.R.color.transparent))
                    popup.ivClose.visibility = View.VISIBLE
                    binding.gameControls.visibility = View.VISIBLE
                    binding.resultOverlay.visibility = View.INVISIBLE
                }
            })
    }

    /**
     * Plays the win sound for both outcomes, then opens the result popup. A draw waits 300 ms. A
     * win first draws the winning pieces and waits 1500 ms so they can be seen.
     */
    private fun showWinAnimation() {
        if (result == GameResult.DRAW) {
            SoundPlayer.playSound(SoundType.WIN_GAME)
            binding.boardRoot.postDelayed({
                showResultPopup()
            }, 300)
        } else {
            SoundPlayer.playSound(SoundType.WIN_GAME)
            val container = findViewById<RelativeLayout>(ViewIds.winLineContainer)
            container.removeAllViews()
            // Indexes 0 to 3 directly, so winningPieces must hold at least four pieces whenever
            // result is a win.
            placePieceView((getBoard()!!.winningPieces)!![0])
            placePieceView((getBoard()!!.winningPieces)!![1])
            placePieceView((getBoard()!!.winningPieces)!![2])
            placePieceView((getBoard()!!.winningPieces)!![3])
            container.postDelayed({
                showResultPopup()
            }, 1500)
        }
    }


    /**
     * Builds and shows the pause dialog. Its OK button goes to step three, which passes through
     * runActionAfterAd to step four and restarts the screen. Close and continue only dismiss the
     * overlay.
     */
    private fun showPauseDialog() {
        // An Android view can have only one parent, and adding one that still has a parent throws.
        // So a binding whose root is still attached is replaced with a fresh one before it is
        // shown again.
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val dialogBtnOk: TextView = pauseDialogBinding!!.buttonOk
        val pauseContinue = pauseDialogBinding!!.btnPause
        val dialogMessage = pauseDialogBinding!!.message
        val dialogBtnClose = pauseDialogBinding!!.buttonClose
        FontLoader.applyBoldFontToTextView(dialogMessage, this)
        FontLoader.applyBoldFontToTextView(dialogBtnOk, this)
        FontLoader.applyBoldFontToTextView(pauseContinue, this)
        pauseContinue.visibility = View.VISIBLE
        dialogMessage.text =
            resources.getString(StringIds.pauseMessage)
        dialogBtnOk.text = resources.getString(StringIds.pauseOkLabel)
        pauseContinue.text = resources.getString(StringIds.pauseBtnLabel)
        dialogBtnOk.setOnClickListener {
            try {
                clearOverlay()
                SoundPlayer.playSound(SoundType.BUTTON_CLICK)
                onAction(getStepThree())
                AnalyticsTracker.logContentView("MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle")
            } catch (e: Exception) {
                ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
            }
        }
        dialogBtnClose.setOnClickListener { clearOverlay(); SoundPlayer.playSound(SoundType.BUTTON_CLICK) }
        pauseContinue.setOnClickListener { clearOverlay(); SoundPlayer.playSound(SoundType.BUTTON_CLICK) }
        showView(pauseDialogBinding!!.root)
    }

    private fun setLabel(view: TextView, text: String) {
        view.text = text
    }

    /**
     * Puts the selected board layout into boardRoot and applies the theme's border and background
     * drawables and the piece images to the fixed views. onCreate calls it right after
     * setContentView so findViewById can resolve these ids.
     */
    private fun setupBoardTheme() {
        val inflater = layoutInflater
        val layoutRes = boardType.path

        // Inflated with boardRoot as the parent only for its layout params; addView on the next
        // line attaches it.
        val boardView = inflater.inflate(layoutRes, binding.boardRoot, false)
        binding.boardRoot.addView(boardView)
        findViewById<ConstraintLayout>(ViewIds.layoutBoardBackground).background =
            resources.getDrawable(boardType.background)
        findViewById<ImageView>(ViewIds.imgBorderTopLeft).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.imgBorderTopSmallLeft).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.imgBorderSideLeft).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.imgBorderSideRight).background =
            resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.imgBorderTopSmallRight).background =
            resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.imgBorderTopRight).background =
            resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.imgCanonRed).setImageResource(pieceType.canonRed())
        findViewById<ImageView>(ViewIds.imgCanonYellow).setImageResource(pieceType.canonYellow())
        findViewById<ImageView>(ViewIds.imgYellowPiece).setImageResource(pieceType.yellowPiece())
        findViewById<ImageView>(ViewIds.imgRedPiece).setImageResource(pieceType.redPiece())
        // Every board colour view listed here gets the same boardType.boardColor.
        findViewById<View>(ViewIds.boardBackground).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardSlotA).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardSlotB).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardSlotD).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardSlotE).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardSlotY).setBackgroundColor(resources.getColor(boardType.boardColor))
    }

    /**
     * Same dialog as showPauseDialog, with the quit message. Its OK button goes to step two, then
     * through runActionAfterAd to step one, which closes the screen.
     */
    private fun showQuitDialog() {
        if (pauseDialogBinding!!.root.parent != null) {
            initPauseDialogBinding()
        }
        bindNativeAd()
        val dialogOkButton = pauseDialogBinding!!.buttonOk
        val pauseContinueButton = pauseDialogBinding!!.btnPause
        pauseContinueButton.visibility = View.VISIBLE
        val dialogMessage = pauseDialogBinding!!.message
        FontLoader.applyBoldFontToTextView(dialogMessage, this)
        dialogOkButton.text = resources.getString(StringIds.pauseOkLabel)
        pauseContinueButton.text = resources.getString(StringIds.pauseBtnLabel)
        FontLoader.applyBoldFontToTextView(dialogOkButton, this)
        FontLoader.applyBoldFontToTextView(pauseContinueButton, this)
        val dialogBtnClose = pauseDialogBinding!!.buttonClose
        dialogMessage.text = resources.getString(StringIds.quitMessage)
        dialogOkButton.setOnClickListener {
            try {
                clearOverlay()
                SoundPlayer.playSound(SoundType.BUTTON_CLICK)
                onAction(getStepTwo())
                AnalyticsTracker.logContentView("MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle", "MultiPlayerGameFinishInMiddle")
            } catch (e: Exception) {
                ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
            }
        }
        dialogBtnClose.setOnClickListener {
            clearOverlay(); SoundPlayer.playSound(SoundType.BUTTON_CLICK)
        }
        pauseContinueButton.setOnClickListener {
            clearOverlay(); SoundPlayer.playSound(SoundType.BUTTON_CLICK)
        }
        showView(pauseDialogBinding!!.root)
    }

    /**
     * Switches the finished game into step-by-step review. When markHistoryBase(0) returns true,
     * the drawn pieces are removed so the replay starts from an empty board view. Both buttons are
     * hidden first, and onFinalDropDone then shows only those that have a piece to move to.
     */
    private fun startReviewMode() {
        if (getBoard()?.markHistoryBase(0) == true) {
            binding.pieceContainer.removeAllViews()
        }
        binding.previewLayer.removeAllViews()
        binding.playControls.visibility = View.INVISIBLE
        binding.reviewControls.visibility = View.VISIBLE

        val reviewText = binding.tvMoveCounter
        FontLoader.applyBoldFontToTextView(reviewText, this)
        binding.btnPrevious.visibility = View.INVISIBLE
        binding.btnNext.visibility = View.INVISIBLE
        onFinalDropDone()
        binding.btnPrevious.setOnClickListener {
            if (!inputLocked) {
                inputLocked = true
                val piece = getBoard()!!.previousPiece()
                // When there is no piece to undo, the lock is released at once. Otherwise
                // onFinalDropDone releases it after the undo animation.
                piece?.let(::showUndoPieceAnimation) ?: run { inputLocked = false }
            }
        }

        binding.btnNext.setOnClickListener {
            if (!inputLocked) {
                inputLocked = true
                val piece = getBoard()!!.redoPiece
                // Same pattern for redo: animateRedoPiece ends in animateDrop, and the lock stays
                // held until onFinalDropDone runs.
                piece?.let(::animateRedoPiece) ?: run { inputLocked = false }
            }
        }
    }

    /**
     * Shows the popup for who moves first. It is closed either by its close button or after 3000
     * ms, whichever comes first. The isResultShown flag makes sure resizeCanons, and so the start
     * of play, runs only once.
     */
    private fun showFirstTurnPopup() {
        try {
            val inflater = layoutInflater
            val container = findViewById<ViewGroup>(ViewIds.popupContainer)
            // The container is passed only for layout params; showView is what puts the popup on
            // screen.
            val popup = inflater.inflate(LayoutIds.layoutWinPopup, container, false)
            val winText = popup.findViewById<TextView>(ViewIds.tvWinText)
            FontLoader.applyBoldFontToTextView(winText, this)
            val winIcon = popup.findViewById<ImageView>(ViewIds.imgWinIcon)
            if (currentTurn == Turn.PLAYER_ONE) {
                SoundPlayer.playSound(SoundType.WIN_GAME)
                winText.text = resources.getString(StringIds.winTitlePlayerOne)
                winIcon.setImageDrawable(resources.getDrawable(DrawableRes.drawableWinIcon))
            } else {
                SoundPlayer.playSound(SoundType.WIN_GAME)
                winText.text = resources.getString(StringIds.winTitlePlayerTwo)
                winIcon.setImageDrawable(resources.getDrawable(DrawableRes.drawableLoseIcon))
            }
            // Raised before the two dismiss paths are wired, so both of them see it and the first
            // one lowers it.
            setResultShown(true)
            showView(popup)

            popup.findViewById<ImageView>(ViewIds.btnWinClose).setOnClickListener {
                if (isResultShown()) {
                    setResultShown(false)
                    resizeCanons()
                }
            }
            popup.postDelayed({
                if (isResultShown()) {
                    setResultShown(false)
                    resizeCanons()
                }
            }, 3000)
        } catch (e: Exception) {
            ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
        }
    }

    /**
     * Entry point after the 500 ms start delay in onCreate. It schedules the overlay hide, then
     * shows the first-turn popup. Errors are logged so a failed popup cannot crash the start.
     */
    private fun showFirstTurn() {
        try {
            scheduleOverlayHide()
            showFirstTurnPopup()
        } catch (e: Exception) {
            ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
        }
    }

    /**
     * Called by the board when a drop ends. A winner ends the game with the matching result.
     * Otherwise the turn passes to the opposite side from the board's currentTurn, for example
     * PLAYER_ONE leads to onPlayerTwoTurn, which flips the board to PLAYER_TWO and reopens input.
     */
    override fun onTurnFinished(row: Int, col: Int) {
        if (getBoard()!!.findWinner() != Turn.NONE) {
            result =
                if (getBoard()!!.findWinner() == Turn.PLAYER_ONE) GameResult.PLAYER_ONE_WIN else GameResult.PLAYER_TWO_WIN
            showWinAnimation()
        } else {
            if (getBoard()!!.currentTurn == Turn.PLAYER_ONE) {
                onPlayerTwoTurn()
            } else {
                onPlayerOneTurn()
            }
        }
    }

    /**
     * Undo step in review. A preview copy of the piece, one cell in size, is placed at the same
     * translation as the placed piece. After 300 ms the real piece view is removed, the board
     * undoes the move, the preview is cleared, and onFinalDropDone refreshes the controls and
     * releases inputLocked.
     */
    private fun showUndoPieceAnimation(piece: Piece) {
        val inflater = layoutInflater
        val layoutRes = LayoutIds.layoutUndoPiece
        val pieceView = inflater.inflate(layoutRes, binding.previewLayer, false)
        binding.previewLayer.removeAllViews()
        binding.previewLayer.addView(pieceView)
        val size = getBoard()!!.getCellSize()
        val params = pieceView.layoutParams
        params.width = size
        params.height = size
        pieceView.layoutParams = params
        pieceView.invalidate()
        // The piece must still have a view here. Redo builds one through redoMove, and pieces
        // drawn during play are expected to carry theirs.
        pieceView.translationX = piece.pieceView!!.translationX
        pieceView.translationY = piece.pieceView!!.translationY
        pieceView.postDelayed({
            binding.pieceContainer.removeView(piece.pieceView)
            getBoard()!!.undoMove()
            binding.previewLayer.removeAllViews()
            onFinalDropDone()
        }, 300)
    }

    /**
     * Redo step in review. It picks the cannon for the piece's side (swapped when mirrored), snaps
     * the other cannon to the same column with no animation, and slides the moving cannon over
     * that column. When the slide ends, it creates a new piece view, records it through redoMove,
     * and drops it into place.
     */
    private fun animateRedoPiece(redoPiece: Piece) {
        val movingCanon: View = if (redoPiece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.secondCanon else binding.firstCanon
        } else {
            if (isMirrored()) binding.firstCanon else binding.secondCanon
        }
        val otherCanon: View = if (redoPiece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.firstCanon else binding.secondCanon
        } else {
            if (isMirrored()) binding.secondCanon else binding.firstCanon
        }
        // Column x equals cellSize times column. With a 100 px cell, column 3 ends at translationX
        // 300.
        otherCanon.translationX = getBoard()!!.getCellSize().toFloat() * redoPiece.column
        movingCanon.animate().translationX(getBoard()!!.getCellSize().toFloat() * redoPiece.column)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    val piece = createPieceImage(redoPiece.player())
                    binding.pieceContainer.addView(piece)
                    getBoard()!!.redoMove(piece)
                    val size = getBoard()!!.getPieceSize()
                    val params = piece.layoutParams
                    params.width = size
                    params.height = size
                    piece.layoutParams = params
                    piece.invalidate()
                    // Centres the piece inside its cell. With column 2, a 100 px cell and an 80 px
                    // piece: 200 + 50 - 40 = 210.
                    val startX = redoPiece.column * getBoard()!!.getCellSize() + getBoard()!!.getCellSize() / 2 - (size / 2)
                    // Row 0 is drawn lowest, hence rows - row - 1. With 6 rows, row 0, a 100 px
                    // cell and an 80 px piece: 5 * 100 + 50 - 40 = 510.
                    val startY = (BoardSizeProvider.rows - redoPiece.row - 1) * getBoard()!!.getCellSize() + getBoard()!!.getCellSize() / 2 - (size / 2)
                    piece.translationX = startX + resources.getDimension(AdDimensions.pieceOffsetX)

                    animateDrop(
                        piece,
                        redoPiece.row,
                        redoPiece.column,
                        1,
                        startY + resources.getDimension(AdDimensions.pieceOffsetY),
                        true
                    )
                }
            })
    }

    /**
     * Builds a new result popup for the current result on every call, replaces whatever the
     * overlay held, and wires its buttons. Play again restarts through step three, close leaves
     * through step two, view board hides the popup, review hides it and starts review mode, and
     * save stores the game once.
     */
    private fun showResultPopup() {
        try {
            binding.progressOverlay.visibility = View.INVISIBLE
            setResultBinding(ResultPopupBinding.inflate(layoutInflater, binding.resultOverlay, false))
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvResultText, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvPlayAgainCTA, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvAdvancedOptions, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvReviewGame, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvViewBoard, this)
            FontLoader.applyBoldFontToTextView(getResultBinding()!!.tvSaveGame, this)

            getResultBinding()!!.tvAdvancedOptions.visibility = View.VISIBLE
            getResultBinding()!!.tvReviewGame.visibility = View.VISIBLE
            getResultBinding()!!.tvViewBoard.visibility = View.VISIBLE
            getResultBinding()!!.tvSaveGame.visibility = View.VISIBLE

            if (result == GameResult.DRAW) {
                getResultBinding()!!.tvResultText.text =
                    resources.getString(StringIds.drawTitle)
                // In all three branches the icon is hidden here and a drawable is still set.
                // showResultIcon later receives the binding.
                getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE

                getResultBinding()!!.ivResultIcon.setImageDrawable(resources.getDrawable(DrawableRes.drawableWinIcon))
                getResultBinding()!!.tvPlayAgainCTA.text = resources.getString(StringIds.playAgainLabel)
                AnalyticsTracker.logContentView("MultiPlayerDraw", "MultiPlayerDraw", "MultiPlayerDraw")
            } else if (result == GameResult.PLAYER_ONE_WIN) {
                getResultBinding()!!.tvResultText.text =
                    resources.getString(StringIds.playerOneWinTitle)
                getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE

                getResultBinding()!!.ivResultIcon.setImageDrawable(resources.getDrawable(DrawableRes.drawableWinIcon))
                getResultBinding()!!.tvPlayAgainCTA.text =
                    resources.getString(StringIds.playerOneWinAction)
                AnalyticsTracker.logContentView("MultiPlayerOneWin", "MultiPlayerOneWin", "MultiPlayerOneWin")
            } else {
                getResultBinding()!!.tvResultText.text =
                    resources.getString(StringIds.playerTwoWinTitle)
                getResultBinding()!!.ivResultIcon.visibility = View.INVISIBLE
                getResultBinding()!!.ivResultIcon.setImageDrawable(resources.getDrawable(DrawableRes.drawableWinIcon))
                getResultBinding()!!.tvPlayAgainCTA.text = resources.getString(StringIds.playAgainLabel)
                AnalyticsTracker.logContentView("MultiPlayerTwoWin", "MultiPlayerTwoWin", "MultiPlayerTwoWin")
            }
            getResultBinding()!!.nativeAdContainer.visibility = View.GONE

            getResultBinding()!!.tvPlayAgainCTA.setOnClickListener {
                SoundPlayer.playSound(SoundType.BUTTON_CLICK)
                clearOverlay()
                onAction(getStepThree())
            }
            // Only acts while input is disabled, meaning the popup is fully up. Repeated taps
            // during the slide-out are ignored.
            getResultBinding()!!.tvViewBoard.setOnClickListener {
                if (!isInputEnabled()) {
                    AnalyticsTracker.logContentView("MultiPlayerViewBoardClicked", "MultiPlayerViewBoardClicked", "MultiPlayerViewBoardClicked")
                    animateResultPopupOut(getResultBinding()!!)
                }
            }

            getResultBinding()!!.tvReviewGame.setOnClickListener {
                if (!isInputEnabled()) {
                    animateResultPopupOut(getResultBinding()!!)
                    AnalyticsTracker.logContentView("MultiPlayerReviewClicked", "MultiPlayerReviewClicked", "MultiPlayerReviewClicked")
                    startReviewMode()
                }
            }
            getResultBinding()!!.tvSaveGame.setOnClickListener {
                // Passes result with !!, which holds because this popup is only built after
                // showWinAnimation has set a result.
                saveGame(result!!, 2)
                AnalyticsTracker.logContentView("MultiPlayerSaveClicked", "MultiPlayerSaveClicked", "MultiPlayerSaveClicked")
                Toast.makeText(this, getString(StringIds.gameSavedToast), Toast.LENGTH_LONG)
                    .show()
                // Hiding the button after saving keeps the same game from being saved twice from
                // this popup.
                getResultBinding()!!.tvSaveGame.visibility = View.INVISIBLE
            }
            clearOverlay()
            binding.resultOverlay.removeAllViews()
            binding.resultOverlay.visibility = View.VISIBLE
            binding.resultOverlay.addView(getResultBinding()!!.root)
            // An empty listener makes the overlay consume taps, so touches do not reach the board
            // underneath.
            binding.resultOverlay.setOnClickListener {
                // Catch click
            }
            // Kept invisible for 200 ms, then slid up. The result icon follows 600 ms later.
            getResultBinding()!!.clResultPopupRoot.visibility = View.INVISIBLE
            getResultBinding()!!.root.postDelayed({
                RatePopupManager.slideUpPopup(getResultBinding()!!.clResultPopupRoot, this)
                getResultBinding()!!.root.postDelayed({
                    showResultIcon(getResultBinding()!!)
                }, 600)
            }, 200)
            getResultBinding()!!.ivClose.setOnClickListener {
                clearOverlay()
                onAction(getStepTwo())
            }
        } catch (e: Exception) {
            ErrorLogger.logException(MultiPlayerActivity::class.java.simpleName, e)
        }
    }

    /**
     * Step four restarts this screen with CLEAR_TOP. Step one lets the screen turn off and closes
     * it. Steps two and three forward to step one and step four through runActionAfterAd.
     */
    override fun onAction(step: Int) {
        if (step == getStepFour()) {
            val intent = Intent(this, MultiPlayerActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else if (step == getStepTwo()) {
            runActionAfterAd(getStepOne())
        } else if (step == getStepOne()) {
            allowScreenOff()
            finish()
        } else if (step == getStepThree()) {
            runActionAfterAd(getStepFour())
        } else if (step == getStepSix()) {
            if(getBoard() == null)
                return
            if(result != null)
            {
                if(binding.resultOverlay.visibility == View.VISIBLE)
                    onAction(getStepTwo())
                else
                    onAction(getStepOne())
            }else{
                if(binding.resultOverlay.visibility == View.VISIBLE)
                    clearOverlay()
                else
                    showQuitDialog()
            }
        }
    }

    /**
     * Routes the toolbar buttons: pause opens the pause dialog, and back takes the same path as
     * the system back key.
     */
    override fun onClick(view: View) {
        if (view.id == ViewIds.btnPause) {
            showPauseDialog()
        } else if (view.id == ViewIds.btnBack) {
            onBackPressed()
        }
    }

    /**
     * Back is ignored while an app-open ad is showing. After a finished game whose popup was slid
     * away (input enabled, binding present), back slides the popup in again. Otherwise the rules
     * match step six, except that an unfinished game with the overlay hidden goes through step six
     * itself, which needs a board before it shows the quit dialog.
     */
    override fun onBackPressed() {
        if(isAppOpenAdVisible())
            return
        if (getBoard() != null && result != null && result!!.isGameFinished() && isInputEnabled() && getResultBinding() != null) {
            animateResultPopupIn(getResultBinding()!!)
        } else {
            if(result != null)
            {
                if(binding.resultOverlay.visibility == View.VISIBLE)
                    onAction(getStepTwo())
                else
                    onAction(getStepOne())
            }else{
                if(binding.resultOverlay.visibility == View.VISIBLE)
                    clearOverlay()
                else
                    onAction(getStepSix())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity is created in portrait from the start.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = ActivityGameReviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupBoardTheme()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        keepScreenOn()
        AnalyticsTracker.logItemSelected("Multi Player Game")
        // Creates the pause dialog binding up front, because showPauseDialog and showQuitDialog
        // read it with !!.
        initPauseDialogBinding()
        findViewById<ImageView>(ViewIds.btnPause).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.btnBack).setOnClickListener(this)
        FontLoader.applyBoldFontToTextView(findViewById(ViewIds.tvPlayerOneName), this)
        FontLoader.applyBoldFontToTextView(findViewById(ViewIds.tvPlayerTwoName), this)
        adManager.loadBanner(this, binding.bannerAdContainer)
        setLabel(findViewById(ViewIds.tvPlayerOneName), resources.getString(StringIds.playerOneName))
        setLabel(findViewById(ViewIds.tvPlayerTwoName), resources.getString(StringIds.opponentName))
        // The board is created after the theme and labels, and it is attached to boardRoot with
        // the starting turn from currentTurn.
        setBoard(LocalBoard(1, currentTurn, this, binding.boardRoot))
        (binding.boardRoot).postDelayed({
            showFirstTurn()
        }, 500)

    }

    /**
     * Only ACTION_DOWN is handled, and only before a result exists and while the board is ready. A
     * valid column (not -1) lowers the ready flag and starts the column animation, so further
     * touches are refused until the next turn setup raises the flag again. Returning true only for
     * an accepted column leaves all other touches unconsumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (result != null) return false

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if(!getBoard()!!.isFinished)
                    return false
                val col = getBoard()!!.getColumnFromTouch(event)
                if (col != -1) {
                    getBoard()!!.isFinished = false
                    animateColumnHighlight(col)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Shows the popup's close icon once the slide-in ends. As a nested class that is not inner, it
     * holds only the popup binding and no reference to the activity.
     */
    private class CloseButtonRevealListener(private val popup: ResultPopupBinding) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            popup.ivClose.visibility = View.VISIBLE
        }
    }
}

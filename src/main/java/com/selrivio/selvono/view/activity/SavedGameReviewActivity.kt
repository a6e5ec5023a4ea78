/*
 * Replays a stored game one move at a time on a themed board. onCreate loads the game from the id
 * extra and closes the activity when none is found. It then themes the board and, 500 ms later,
 * initLayout sizes the canons and renderMoves lays down any moves already played in a linked
 * challenge before showing the review controls. Next slides a canon over the next move's column
 * and drops a new piece through the board's redoMove. Previous flashes an overlay on the last
 * piece, removes it and calls undoMove. The isBusy flag blocks clicks while either step is
 * running.
 */
package com.selrivio.selvono.view.activity

import analytics.AnalyticsTracker
import android.animation.Animator
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.selvono.ui.GameBoardActivity
import app.board.BoardSizeProvider
import app.board.SavedBoard
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.Turn
import com.selrivio.selvono.model.game.Piece
import com.selrivio.selvono.model.game.SavedGame
import app.databinding.ActivityGameReviewBinding
import app.databinding.PieceLayerBinding
import res.AdDimensions
import res.DrawableRes
import res.StringIds
import res.ViewIds
import app.ui.ErrorLogger
import app.ui.FontLoader

class SavedGameReviewActivity : GameBoardActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate; applyTheme and getAppOpenAdView read it, so neither may run before
     * inflation.
     */
    private lateinit var binding: ActivityGameReviewBinding
    /**
     * Stays null until loaded; when the lookup fails, the activity finishes before anything reads
     * it.
     */
    private var savedGame: SavedGame? = null
    /**
     * Set by either navigation button and cleared only in onFinalDropDone or when there is no move
     * to step to.
     */
    private var isBusy = false

    override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate so the base activity starts up already in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        
        binding = ActivityGameReviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // Runs after setContentView because it adds the board layout into boardRoot and looks up
        // views in the inflated content.
        applyTheme()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        keepScreenOn()
        
        AnalyticsTracker.logItemSelected("Review Game")
        
        findViewById<ImageView>(ViewIds.headerActionIcon).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener(this)
        
        FontLoader.applyBoldFontToTextView(findViewById(ViewIds.playerOneName), this)
        FontLoader.applyBoldFontToTextView(findViewById(ViewIds.playerTwoName), this)
        
        // Load Banner Ad
        adManager.loadBanner(this, binding.bannerAdContainer)

        // Load saved game
        val gameId = intent.getIntExtra("extra_game_id", -1)
        savedGame = SavedGameDao.loadGame(gameId)
        
        // The return skips the rest of onCreate, whose savedGame!! calls would otherwise throw;
        // the banner load above has already started by then.
        if (savedGame == null) {
            finish()
            return
        }
        
        // Set player names
        val playerOneName = if (savedGame!!.gameMode == 2) {
            resources.getString(StringIds.playerOneNameModeTwo)
        } else {
            resources.getString(StringIds.playerOneNameDefault)
        }
        setLabel(findViewById(ViewIds.playerOneName), playerOneName)
        setLabel(findViewById(ViewIds.playerTwoName), savedGame!!.playerTwoName)
        
        setBoard(SavedBoard(savedGame!!, this, binding.boardRoot))
        
        // Sizing is deferred by 500 ms because the canon and piece sizes come from the board's
        // cell size.
        binding.boardRoot.postDelayed({
            initLayout()
        }, 500)
    }

    override fun onClick(v: View) {
        if (v.id == ViewIds.backButton) {
            onBackPressed()
        }
    }
    
    private fun setLabel(view: TextView, text: String) {
        view.text = text
    }
    
    private fun applyTheme() {
        // Inflates the layout given by boardType.path into boardRoot, then applies the board and
        // piece theme drawables to the borders, canons and icons.
        val res = boardType.path
        val view = layoutInflater.inflate(res, binding.boardRoot, false)
        binding.boardRoot.addView(view)
        
        findViewById<ConstraintLayout>(ViewIds.layoutRoot).background = resources.getDrawable(boardType.background)
        findViewById<ImageView>(ViewIds.upperBorder).background = resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.upperBorderSmall).background = resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.sideBorderOne).background = resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.sideBorderTwo).background = resources.getDrawable(boardType.borderSide)
        findViewById<ImageView>(ViewIds.lowerBorderSmall).background = resources.getDrawable(boardType.borderTopSmall)
        findViewById<ImageView>(ViewIds.lowerBorder).background = resources.getDrawable(boardType.borderTop)
        findViewById<ImageView>(ViewIds.redCanon).setImageResource(pieceType.canonRed())
        findViewById<ImageView>(ViewIds.yellowCanon).setImageResource(pieceType.canonYellow())
        findViewById<ImageView>(ViewIds.yellowPieceIcon).setImageResource(pieceType.yellowPiece())
        findViewById<ImageView>(ViewIds.redPieceIcon).setImageResource(pieceType.redPiece())
        
        // All six fill views get the same boardColor.
        findViewById<View>(ViewIds.boardFillFirst).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardFillSecond).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardFillThird).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardFillFourth).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardFillFifth).setBackgroundColor(resources.getColor(boardType.boardColor))
        findViewById<View>(ViewIds.boardFillSixth).setBackgroundColor(resources.getColor(boardType.boardColor))
    }
    
    private fun resizeBoardImages() {
        val imageViewRed = findViewById<ImageView>(ViewIds.redCanon)
        var layoutParams = imageViewRed.layoutParams
        // Canons are one cell wide and 1.4 cells tall, truncated by toInt; for example, a 100 px
        // cell gives 100 × 140.
        layoutParams.width = board!!.getCellSize()
        layoutParams.height = (board!!.getCellSize() * 1.4).toInt()
        imageViewRed.layoutParams = layoutParams
        imageViewRed.invalidate()
        
        val imageViewYellow = findViewById<ImageView>(ViewIds.yellowCanon)
        layoutParams = imageViewYellow.layoutParams
        layoutParams.width = board!!.getCellSize()
        layoutParams.height = (board!!.getCellSize() * 1.4).toInt()
        imageViewYellow.layoutParams = layoutParams
        imageViewYellow.invalidate()
        
        // Clears the overlay before renderMoves repaints the starting position.
        clearOverlay()
        renderMoves()
    }
    
    private fun renderMoves() {
        // Only games tied to a challenge start with pieces on the board; any other game uses a
        // history base of 0.
        if (savedGame?.challengeId != null) {
            // challenge!! throws if no challenge is found; the exception reaches initLayout's
            // catch and the rest of renderMoves is skipped.
            val challenge = ChallengeDao.getChallenge(savedGame!!.challengeId!!)
            // When markHistoryBase reports true, existing piece views are cleared so the loop
            // below does not stack duplicates.
            if (board?.markHistoryBase(challenge!!.playedMoves.size) == true) {
                binding.pieceContainer.removeAllViews()
            }
            
            // Reads moveList from index 0, so it must hold at least playedMoves.size pieces or the
            // indexing throws.
            for (i in 0..<challenge!!.playedMoves.size) {
                val piece: Piece = board!!.moveList()[i]
                val view: View = createPieceImage(piece.player())
                binding.pieceContainer.addView(view)
                
                val size = board!!.getPieceSize()
                var layoutParams = view.layoutParams
                layoutParams.width = size
                layoutParams.height = size
                view.layoutParams = layoutParams
                view.invalidate()
                
                // Centres the piece in its cell using integer math before the float offset is
                // added; for example, column 2, cell 100 and size 80 give 200 + 50 − 40 = 210.
                view.translationX = (piece.column * board!!.getCellSize() + (board!!.getCellSize() / 2) - size / 2) +
                    resources.getDimension(AdDimensions.pieceOffsetX)
                // Rows are counted from the bottom of the board
                view.translationY =
                    (BoardSizeProvider.rows - piece.row - 1) * board!!.getCellSize() + (board!!.getCellSize() / 2) - size / 2 + resources.getDimension(
                        AdDimensions.pieceOffsetY
                    )
            }
        } else {
            if (board?.markHistoryBase(0) == true) {
                binding.pieceContainer.removeAllViews()
            }
        }
        
        //overlay
        binding.previewLayer.removeAllViews()
        
        // Swaps the play controls for the review controls.
        binding.playControls.visibility = View.INVISIBLE
        binding.reviewControls.visibility = View.VISIBLE
        FontLoader.applyBoldFontToTextView(binding.tvMoveCounter, this)
        
        // Both buttons start hidden; onFinalDropDone then shows only those that have a move to
        // step to.
        binding.btnPrevious.visibility = View.INVISIBLE
        binding.btnNext.visibility = View.INVISIBLE
        
        // Sets the indicators, the visible canon and the counter for the starting position. The
        // listeners are attached only after that.
        onFinalDropDone()
        binding.btnPrevious.setOnClickListener(View.OnClickListener { v: View? -> this.onPreviousClicked(v) })
        binding.btnNext.setOnClickListener({ v: View? -> this.onNextClicked(v) })
    }
    
    /**
     * Schedules the overlay hide first, then resizes and renders. An exception from any step is
     * logged, and the steps after it are skipped.
     */
    private fun initLayout() {
        try {
            scheduleOverlayHide()
            resizeBoardImages()
        } catch (ex: Exception) {
            ErrorLogger.logException(SavedGameReviewActivity::class.java.simpleName, ex)
        }
    }
    
    private fun animateNextMove(piece: Piece) {
        // When mirrored, player one uses secondCanon and player two uses firstCanon; otherwise it
        // is the reverse.
        val movingCanon = if (piece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.secondCanon else binding.firstCanon
        } else {
            if (isMirrored()) binding.firstCanon else binding.secondCanon
        }
        
        val otherCanon = if (piece.player() == Turn.PLAYER_ONE) {
            if (isMirrored()) binding.firstCanon else binding.secondCanon
        } else {
            if (isMirrored()) binding.secondCanon else binding.firstCanon
        }
        // The idle canon jumps to the same column without animation, so both canons end up over
        // the column being played.
        otherCanon.translationX = (piece.column * board!!.getCellSize()).toFloat()
        
        // The target is the column's left edge, not its centre; for example, column 3 with a 100
        // px cell gives 300.
        movingCanon.animate()
            .translationX((piece.column * board!!.getCellSize()).toFloat())
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                
                override fun onAnimationEnd(animation: Animator) {
                    // Add proper piece and perform final drop
                    val view: View = createPieceImage(piece.player())
                    binding.pieceContainer.addView(view)
                    // The new view is handed to redoMove, which advances the board's replay
                    // position.
                    board!!.redoMove(view)
                    
                    // Scale
                    val size = board!!.getPieceSize()
                    var layoutParams = view.layoutParams
                    layoutParams.width = size
                    layoutParams.height = size
                    view.setLayoutParams(layoutParams)
                    view.invalidate()
                    
                    view.translationX =
                        (piece.column * board!!.getCellSize() + (board!!.getCellSize() / 2) - size / 2).toFloat() + resources!!.getDimension(
                            AdDimensions.pieceOffsetX
                        )
                    
                    // Drop
                    val toRow = piece.row
                    val toColumn = piece.column
                    // Uses the same bottom-up row math as renderMoves, so a replayed piece lands
                    // where a pre-rendered one would sit.
                    val y =
                        (BoardSizeProvider.rows - piece.row - 1) * board!!.getCellSize() + (board!!.getCellSize() / 2) - size / 2 + resources!!.getDimension(
                            AdDimensions.pieceOffsetY
                        )
                    // isBusy stays true after this point; only onFinalDropDone clears it.
                    animateDrop(view, toRow, toColumn, 1, y, true)
                }
                
                override fun onAnimationCancel(animation: Animator) {}
                
                override fun onAnimationRepeat(animation: Animator) {}
            })
    }
    
    /**
     * Shows a cell-sized overlay at the position of the piece about to be removed, then steps the
     * board back.
     */
    private fun showMovePreview(piece: Piece) {
        val pieceLayer = PieceLayerBinding.inflate(
            layoutInflater, binding.previewLayer, false
        )
        binding.previewLayer.removeAllViews()
        binding.previewLayer.addView(pieceLayer.root)
        
        val size = board!!.getCellSize()
        var layoutParams = pieceLayer.root.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        pieceLayer.root.layoutParams = layoutParams
        pieceLayer.root.invalidate()
        
        pieceLayer.root.translationX = piece.pieceView!!.translationX
        pieceLayer.root.translationY = piece.pieceView!!.translationY
        // After 300 ms the piece view is removed and undoMove is called before onFinalDropDone, so
        // redoPiece and previousPiece already reflect the stepped-back board when it reads them.
        pieceLayer.root.postDelayed({
            binding.pieceContainer
                .removeView(piece.pieceView)
            board!!.undoMove()
            binding.previewLayer.removeAllViews()
            onFinalDropDone()
        }, 300)
    }
    
    override fun onFinalDropDone() {
        // redoPiece is the next move Next would replay. The turn indicators and the visible canon
        // follow its player; when it is null, they keep their last state.
        val piece = board?.redoPiece
        if (piece != null) {
            if (piece.player() == Turn.PLAYER_ONE) {
                binding.playerOneIndicator.setImageDrawable(resources.getDrawable(DrawableRes.activeTurnIndicator))
                binding.playerTwoIndicator.setImageDrawable(resources.getDrawable(DrawableRes.inactiveTurnIndicator))
                if (isMirrored()) {
                    binding.firstCanon.visibility = View.INVISIBLE
                    binding.secondCanon.visibility = View.VISIBLE
                } else {
                    binding.firstCanon.visibility = View.VISIBLE
                    binding.secondCanon.visibility = View.INVISIBLE
                }
            } else {
                binding.playerTwoIndicator.setImageDrawable(resources.getDrawable(DrawableRes.activeTurnIndicator))
                binding.playerOneIndicator.setImageDrawable(resources.getDrawable(DrawableRes.inactiveTurnIndicator))
                if (isMirrored()) {
                    binding.firstCanon.visibility = View.VISIBLE
                    binding.secondCanon.visibility = View.INVISIBLE
                } else {
                    binding.firstCanon.visibility = View.INVISIBLE
                    binding.secondCanon.visibility = View.VISIBLE
                }
            }
        }
        
        // Next appears only if a move remains to redo, and Previous only if one can be undone. The
        // counter reads as redoCount / pieceCount, for example "4 / 20".
        binding.btnNext.visibility = if (piece != null) View.VISIBLE else View.INVISIBLE
        binding.btnPrevious.visibility = if (board?.previousPiece() != null) View.VISIBLE else View.INVISIBLE
        binding.tvMoveCounter.text = board!!.redoCount().toString() + " / " + board!!.pieceCount
        
        isBusy = false
    }
    
    //region callbacks
    private fun onPreviousClicked(v: View?) {
        // Ignores clicks while a preview or drop is running; when no piece is available, the flag
        // is reset at once so later clicks still work.
        if (!isBusy) {
            isBusy = true
            val piece = board!!.previousPiece()
            if (piece != null) {
                showMovePreview(piece)
            } else {
                isBusy = false
            }
        }
    }
    
    private fun onNextClicked(v: View?) {
        // Same guard as Previous, so a second Next cannot start a new canon animation before the
        // current drop finishes.
        if (!isBusy) {
            isBusy = true
            val piece = board!!.redoPiece
            if (piece != null) {
                animateNextMove(piece)
            } else {
                isBusy = false
            }
        }
    }
    
    //endregion
    
    override fun getOpponentName(): String {
        return resources.getString(StringIds.opponentName)
    }
    
    /**
     * Left empty; replay moves go through redoMove and undoMove instead.
     */
    override fun onTurnFinished(row: Int, column: Int) {}
    
    override fun onAction(action: Int) {
        // Action two runs action one after any ready interstitial. Any other action ends the
        // activity.
        if (action == getStepTwo()) {
            runActionAfterAd(getStepOne())
        } else {
            finish()
        }
    }
    
    override fun onBackPressed() {
        // Back does nothing while the app-open ad is showing; otherwise it follows the same path
        // as action two.
        if (isAppOpenAdVisible()) {
            return
        }
        onAction(getStepTwo())
    }
    
    companion object
}

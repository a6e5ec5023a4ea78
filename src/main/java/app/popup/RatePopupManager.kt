/*
 * Decides when to ask the player for a store rating, shows the custom rating and feedback card,
 * and shows the more-games cross-promotion card and the board/piece picker. Each card is inflated
 * into a caller-supplied root ViewGroup, and each dismissal reports back through the Callback with
 * 0. Cooldowns and counters are kept through PreferenceDao, so timing survives restarts. Call
 * requestReviewInfo early so a ReviewInfo is cached before maybeShowRatePopup needs it. Otherwise
 * maybeShowRatePopup falls back to the custom card when in-app review is disabled by remote
 * config.
 */
package app.popup

import analytics.AnalyticsTracker
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.AppExecutors
import app.ui.AppUtils
import app.ui.DateUtils
import app.ui.ErrorLogger
import app.ui.FontLoader
import app.ui.ImageCache
import com.selrivio.selvono.database.dao.ChallengeDao
import com.selrivio.selvono.database.dao.LevelScoreDao
import com.selrivio.selvono.database.dao.PreferenceDao
import com.selrivio.selvono.factory.remoteconfig.RemoteConfigHelper
import com.selrivio.selvono.model.BoardType
import com.selrivio.selvono.model.Callback
import com.selrivio.selvono.model.FeedbackData
import com.selrivio.selvono.model.MoreGameHolder
import com.selrivio.selvono.model.PieceType
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R
import com.selrivio.sdk.entity.LeaderBoardData
import com.selrivio.sdk.utils.SDKUiUtils
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar
import res.LayoutIds
import res.StringIds
import res.ViewIds

object RatePopupManager {

    /**
     * Holds the ReviewInfo from the last successful requestReviewFlow. It is only assigned in
     * onReviewInfoReady and is read by launchReviewFlow, which does nothing while it is null.
     */
    private var reviewInfo: ReviewInfo? = null
    /**
     * True from the moment requestReviewInfo starts a request until its completion listener runs.
     * It is reset to false when the request is skipped, so maybeShowRatePopup can tell a request
     * is still in flight.
     */
    private var reviewRequestPending = false

    /**
     * Runs the same eligibility test as the in-app path in maybeShowRatePopup before spending a
     * Play review request. The result comes back asynchronously through onReviewInfoReady.
     */
    fun requestReviewInfo(context: Context) {
        if (!shouldShowRatePopup(context)) {
            reviewRequestPending = false
            return
        }

        reviewRequestPending = true
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> -> onReviewInfoReady(task) }
    }

    /**
     * Clears the pending flag whether or not the request succeeded. On failure, reviewInfo keeps
     * whatever value it had before.
     */
    private fun onReviewInfoReady(task: Task<ReviewInfo>) {
        reviewRequestPending = false
        if (task.isSuccessful) {
            reviewInfo = task.result
        }
    }

    /**
     * Returns true only when the custom card was shown. The in-app review branch always returns
     * false, even when it starts the Play flow, because the caller gets no card to manage.
     */
    fun maybeShowRatePopup(context: Activity, rootView: ViewGroup, callback: Callback): Boolean {
        // When the in-app path is not eligible, the custom card is considered only if remote
        // config has in-app review turned off and the user has not tapped "already rated". If
        // in-app review is on but not yet eligible, the method simply returns false.
        if (!shouldShowRatePopup(context)) {
            if (!RemoteConfigHelper.isInAppReviewEnabled &&
                !PreferenceDao.readBoolean(context, "PREF_ALREADY_RATED")
            ) {
                // A stored show time of 0 means the card was never shown, so it may appear at
                // once. A negative stored value leaves shouldShow false.
                var shouldShow = false
                val showTime = PreferenceDao.readLong(context, "PREF_RATE_POPUP_SHOW_TIME")
                if (showTime == 0L) {
                    shouldShow = true
                } else {
                    // shown before: wait 2 days, or 7 days once the user has rated or given feedback
                    var diff: Long
                    // Example: the card was shown 3 days ago with no rating or feedback recorded,
                    // so diff is 3, which is greater than 2, and the card may show. With
                    // PREF_RATE_GIVEN set, 3 is not greater than 7, so it is held back.
                    if (showTime > 0) {
                        val rateShowtime = DateUtils.calendarOf(showTime)
                        diff = DateUtils.daysBetween(rateShowtime, Calendar.getInstance())
                        shouldShow =
                            if (!PreferenceDao.readBoolean(context, "PREF_FEEDBACK_GIVEN") &&
                                !PreferenceDao.readBoolean(context, "PREF_RATE_GIVEN")
                            ) diff > 2 else diff > 7
                    }
                }
                if (!shouldShow) {
                    return false
                }

                val entry: LeaderBoardData? =
                    SelriVioSDK.getInstance().leaderboardClient(context).leaderBoardData(true)
                val wins =
                    LevelScoreDao.getTotalWins()
                val challengeWins =
                    ChallengeDao.wonChallengeCount
                // Engagement gate for the custom card. Any one condition is enough: at least 2
                // play days, or more single-player wins, online leaderboard score or challenge
                // wins than the remote-config thresholds. The in-app path in shouldShowRatePopup
                // needs 3 play days instead.
                if (PreferenceDao.readInt(
                        context,
                        "PREF_USER_PLAY_DAYS_COUNT",
                        0
                    ) >= 2 ||
                    wins > RemoteConfigHelper.getInt("rate_popup_single_player_wins") ||
                    entry != null && entry.score > RemoteConfigHelper.getInt("rate_popup_online_points") ||
                    challengeWins > RemoteConfigHelper.getInt("rate_popup_challenges_wins")
                ) {
                    // The show time and display count are written only after the card is built, so
                    // the cooldown above starts from this display.
                    showRatePopup(context, rootView, "default", callback)
                    PreferenceDao.writeLong(
                        context,
                        "PREF_RATE_POPUP_SHOW_TIME",
                        Calendar.getInstance().timeInMillis
                    )
                    PreferenceDao.writeInt(
                        context,
                        "PREF_RATE_POPUP_DISPLAY_COUNT",
                        PreferenceDao.readInt(context, "PREF_RATE_POPUP_DISPLAY_COUNT", 0) + 1
                    )
                    return true
                }
            }
            return false
        }

        // When only the request is pending, launchReviewFlow returns immediately because
        // reviewInfo is still null. No review flow is queued for later.
        if (reviewInfo != null || reviewRequestPending) {
            launchReviewFlow(context)
        }
        return false
    }

    /**
     * Eligibility for the Play in-app review. It needs in-app review enabled by remote config, the
     * cut-off days elapsed since the last in-app review, and the same engagement thresholds as the
     * custom card, except that at least 3 play days are required.
     */
    private fun shouldShowRatePopup(context: Context): Boolean {
        if (!RemoteConfigHelper.isInAppReviewEnabled) return false

        val lastReviewGiven =
            PreferenceDao.readLong(context, "PREF_IN_APP_RATE_GIVEN_TIME")
        val lastReviewGivenTime = DateUtils.calendarOf(lastReviewGiven)
        val daysAfterLastReview =
            DateUtils.daysBetween(lastReviewGivenTime, Calendar.getInstance())
        // The in-app path runs only once at least the cut-off days have passed since
        // PREF_IN_APP_RATE_GIVEN_TIME (never given counts from the epoch). Before that this returns
        // false, and the custom branch in maybeShowRatePopup is also skipped because in-app review
        // is still enabled.
        if (daysAfterLastReview < RemoteConfigHelper.inAppReviewCutOffDays) return false

        // The leaderboard entry may be null, for example when no data is available. The score
        // condition below then simply does not count.
        val entry = SelriVioSDK
            .getInstance()
            .leaderboardClient(context)
            .leaderBoardData(true)
        val wins = LevelScoreDao.getTotalWins()
        val challengeWins = ChallengeDao.wonChallengeCount

        return PreferenceDao.readInt(context, "PREF_USER_PLAY_DAYS_COUNT", 0) >= 3 ||
            wins > RemoteConfigHelper.getInt("rate_popup_single_player_wins") ||
            challengeWins > RemoteConfigHelper.getInt("rate_popup_challenges_wins") ||
            (entry != null && entry.score > RemoteConfigHelper.getInt("rate_popup_online_points"))
    }

    /**
     * The Activity is needed because the Play review UI is launched over it. A null reviewInfo
     * makes this a no-op.
     */
    private fun launchReviewFlow(activity: Activity) {
        val info = reviewInfo ?: return
        val manager = ReviewManagerFactory.create(activity)
        val flow = manager.launchReviewFlow(activity, info)
        flow.addOnCompleteListener { task: Task<Void> -> onReviewFlowFinished(activity, task) }
    }

    /**
     * The completion task is not inspected. Every completion, successful or not, marks the rating
     * as given and restarts both the in-app cut-off clock and the custom-card cooldown.
     */
    private fun onReviewFlowFinished(activity: Activity, task: Task<Void>) {
        PreferenceDao.writeBoolean(activity, "PREF_RATE_GIVEN", true)
        PreferenceDao.writeLong(
            activity,
            "PREF_IN_APP_RATE_GIVEN_TIME",
            Calendar.getInstance().timeInMillis
        )
        PreferenceDao.writeLong(
            activity,
            "PREF_RATE_POPUP_SHOW_TIME",
            Calendar.getInstance().timeInMillis
        )
    }

    /**
     * Builds the rating card in its initial state: rate section visible, feedback section hidden
     * and the email field gone. It then replaces whatever rootView held and slides the card in.
     * The source string only tags the analytics events and selects the "already rated" variant.
     */
    fun showRatePopup(context: Context, rootView: ViewGroup, source: String, callback: Callback) {
        AnalyticsTracker.logContentView(
            "AppRatePopupShown",
            "AppRatePopupShown",
            "AppRatePopupShown_$source"
        )
        val selriVioSDK = SelriVioSDK.getInstance()
        val user = selriVioSDK.user
        // Falls back to an empty string so onFeedbackSubmitClick can test for emptiness. That
        // fallback is when the typed email field is used instead.
        val userEmail = if (user != null && user.emailId != null) user.emailId else ""

        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent, so the root attributes of the layout are not applied as
        // layout params until addView.
        val view = layoutInflater.inflate(LayoutIds.ratePopup, null)
        val edtComment = view.findViewById<EditText>(ViewIds.edtComment)
        val edtEmail = view.findViewById<EditText>(ViewIds.edtEmail)
        edtEmail.visibility = View.GONE

        val popup = view.findViewById<CardView>(ViewIds.cardRatePopup)
        // Kept INVISIBLE rather than GONE so the card is still laid out and gets a real height for
        // slideInCard to start from.
        popup.visibility = View.INVISIBLE

        view.findViewById<ConstraintLayout>(ViewIds.rateLayout).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(ViewIds.feedbackLayout).visibility = View.INVISIBLE
        view.findViewById<TextView>(ViewIds.txtRate)
            .setOnClickListener { v: View -> onRateNudgeRateClick(context, callback, source, v) }

        // Once the user has been to the store, the secondary button becomes "already rated" and
        // records that choice. This does not apply when the card was opened from the source
        // "btnRate", where the button always opens the feedback form.
        if (PreferenceDao.readBoolean(context, "PREF_RATE_GIVEN") && source != "btnRate") {
            val txtFeedbackBtn = view.findViewById<TextView>(ViewIds.txtFeedback)
            txtFeedbackBtn.text =
                context.resources.getString(StringIds.alreadyRated)
            view.findViewById<TextView>(ViewIds.txtFeedback)
                .setOnClickListener { v: View ->
                    onAlreadyRatedClick(
                        callback,
                        context,
                        source,
                        v
                    )
                }
        } else {
            view.findViewById<TextView>(ViewIds.txtFeedback)
                .setOnClickListener { v: View -> onFeedbackOpenClick(view, source, v) }
        }

        view.findViewById<TextView>(ViewIds.txtSubmit)
            .setOnClickListener { v: View ->
                onFeedbackSubmitClick(edtComment, userEmail, edtEmail, callback, source, context, v)
            }
        view.findViewById<ImageView>(ViewIds.imgClose)
            .setOnClickListener { v: View -> onRateNudgeCloseClick(callback, source, v) }
        view.findViewById<TextView>(ViewIds.txtAskMeLater)
            .setOnClickListener { v: View -> onAskMeLaterClick(callback, source, v) }
        // Any card already in rootView, such as the more-games popup, is dropped, so only one
        // overlay shows at a time.
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        rootView.addView(view)
        // Posted so it runs after layout. Before layout card.height is 0 and the card would appear
        // without sliding.
        view.post { slideInCard(popup) }
    }

    /**
     * Opens this app's store listing and closes the card. It sets PREF_RATE_GIVEN, which lengthens
     * the custom-card cooldown to 7 days and switches later cards to the "already rated" button.
     */
    private fun onRateNudgeRateClick(
        context: Context,
        callback: Callback,
        source: String,
        v: View
    ) {
        AppUtils.openPlayStoreListing(context, context.packageName)
        callback.call(0)
        PreferenceDao.writeBoolean(context, "PREF_RATE_GIVEN", true)
        AnalyticsTracker.logContentView(
            "AppRateNudgeClick",
            "AppRateNudgeClick",
            "AppRateNudgeClick_$source"
        )
    }

    /**
     * Sets PREF_ALREADY_RATED, which stops maybeShowRatePopup from ever offering the custom card
     * again.
     */
    private fun onAlreadyRatedClick(
        callback: Callback,
        context: Context,
        source: String,
        v: View
    ) {
        callback.call(0)
        PreferenceDao.writeBoolean(context, "PREF_ALREADY_RATED", true)
        AnalyticsTracker.logContentView(
            "AppRateNudgeAlreadyRatedClick",
            "AppRateNudgeAlreadyRatedClick",
            "AppRateNudgeAlreadyRatedClick$source"
        )
    }

    /**
     * Swaps the two sections of the same inflated view in place. The card itself stays open and no
     * callback is made.
     */
    private fun onFeedbackOpenClick(
        view: View,
        source: String,
        v: View
    ) {
        view.findViewById<ConstraintLayout>(ViewIds.feedbackLayout).visibility = View.VISIBLE
        view.findViewById<ConstraintLayout>(ViewIds.rateLayout).visibility = View.INVISIBLE
        AnalyticsTracker.logContentView(
            "AppRateNudgeFeedbackClick",
            "AppRateNudgeFeedbackClick",
            "AppRateNudgeFeedbackClick_$source"
        )
    }

    /**
     * Empty comment text shows a toast and leaves the card open. Otherwise the feedback is queued
     * for upload, the card is closed through the callback, and PREF_FEEDBACK_GIVEN is set, which
     * moves the next custom card to the 7-day cooldown.
     */
    private fun onFeedbackSubmitClick(
        edtComment: EditText,
        userEmail: String?,
        edtEmail: EditText,
        callback: Callback,
        source: String,
        context: Context,
        v: View
    ) {
        if (edtComment.text != null && edtComment.text.toString().isNotEmpty()) {
            var email = userEmail
            // userEmail must not be null here. showRatePopup always passes a non-null value,
            // either the signed-in user's email or an empty string.
            if (email!!.isEmpty() && edtEmail.text != null) {
                email = edtEmail.text.toString()
            }
            val comment = edtComment.text.toString()
            val data = FeedbackData(email, comment)
            // Returns right away. The Firebase write happens on a background thread, so the card
            // closes without waiting for the upload.
            submitFeedback(data)
            callback.call(0)
            AnalyticsTracker.logContentView(
                "AppRateNudgeFeedbackSubmitClick",
                "AppRateNudgeFeedbackSubmitClick",
                "AppRateNudgeFeedbackSubmitClick_$source"
            )
            PreferenceDao.writeBoolean(context, "PREF_FEEDBACK_GIVEN", true)
        } else {
            Toast.makeText(
                context, context.resources.getString(
                    StringIds.feedbackEmpty
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Close and "ask me later" only dismiss the card and log. Neither writes a preference, so the
     * cooldown is the one set when the card was shown.
     */
    private fun onRateNudgeCloseClick(
        callback: Callback,
        source: String,
        v: View
    ) {
        callback.call(0)
        AnalyticsTracker.logContentView(
            "AppRateNudgeCloseClick",
            "AppRateNudgeCloseClick",
            "AppRateNudgeCloseClick_$source"
        )
    }

    private fun onAskMeLaterClick(
        callback: Callback,
        source: String,
        v: View
    ) {
        callback.call(0)
        AnalyticsTracker.logContentView(
            "AppRateNudgeAskMeLaterClick",
            "AppRateNudgeAskMeLaterClick",
            "AppRateNudgeAskMeLaterClick_$source"
        )
    }

    /**
     * Starts the card one full card-height below its resting place and animates translationY to 0
     * over 300 ms. The height must already be measured.
     */
    private fun slideInCard(card: CardView) {
        card.translationY = card.height.toFloat()
        card.visibility = View.VISIBLE
        val slideUp = ObjectAnimator.ofFloat(card, "translationY", card.height.toFloat(), 0f)
        slideUp.duration = 300
        slideUp.start()
    }

    /**
     * Shows a picker that cycles through board and piece types. The current choice is held in
     * locals captured by the click lambdas, and each lambda writes back the (index, type) pair
     * returned by its handler, so the next click starts from the updated index.
     */
    fun showBoardPieceSelector(
        context: Context,
        rootView: ViewGroup,
        callback: Callback
    ) {
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        val layoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with rootView as parent but not attaching gives the view layout params of
        // rootView's type. That is why view.layoutParams below is non-null and its width can be
        // set.
        val view = layoutInflater.inflate(LayoutIds.boardPieceSelector, rootView, false)
        view.findViewById<View>(ViewIds.btnClose).setOnClickListener { v: View -> onCallbackClick(callback, v) }

        val boards = BoardType.boards()
        var selectedBoardType = BoardType.selectedBoardType()
        // indexOf returns -1 when the saved type is not in the array. The next and prev handlers
        // below show how that case is stepped.
        var selectedBoardIndex = boards.indexOf(selectedBoardType)

        val pieces = PieceType.pieces()
        var selectedPieceType = PieceType.selectedPieceType()
        var selectedPieceIndex = pieces.indexOf(selectedPieceType)

        val txtFieldTitle = view.findViewById<TextView>(ViewIds.txtFieldTitle)
        FontLoader.applyBoldFontToTextView(txtFieldTitle, context)
        val textPiecesTitle = view.findViewById<TextView>(ViewIds.txtPiecesTitle)
        FontLoader.applyBoldFontToTextView(textPiecesTitle, context)

        // Shows the saved selection at open. A null board or piece type just leaves that part of
        // the preview unchanged.
        applySelection(context, view, selectedBoardType, selectedPieceType)

        view.findViewById<View>(ViewIds.btnPrevBoard).setOnClickListener { button ->
            onPrevBoardClick(selectedBoardIndex, boards, selectedBoardType, context, view, button).also {
                selectedBoardIndex = it.first
                selectedBoardType = it.second
            }
        }

        view.findViewById<View>(ViewIds.btnNextBoard).setOnClickListener { button ->
            onNextBoardClick(selectedBoardIndex, boards, selectedBoardType, context, view, button).also {
                selectedBoardIndex = it.first
                selectedBoardType = it.second
            }
        }

        view.findViewById<View>(ViewIds.btnPrevPiece).setOnClickListener { button ->
            onPrevPieceClick(selectedPieceIndex, pieces, selectedPieceType, context, view, button).also {
                selectedPieceIndex = it.first
                selectedPieceType = it.second
            }
        }

        view.findViewById<View>(ViewIds.btnNextPiece).setOnClickListener { button ->
            onNextPieceClick(selectedPieceIndex, pieces, selectedPieceType, context, view, button).also {
                selectedPieceIndex = it.first
                selectedPieceType = it.second
            }
        }

        val params = view.layoutParams
        // The picker is 80% of the screen width. For example, a 1080 px wide screen gives 1080 * 8
        // / 10 = 864 px.
        params.width = SDKUiUtils.getScreenWidth(context) * 8 / 10
        view.layoutParams = params

        rootView.removeAllViews()
        rootView.addView(view)
    }

    private fun onCallbackClick(callback: Callback, view: View) {
        callback.call(0)
    }

    /**
     * Steps back one board and wraps from the first to the last. With 4 boards, index 0 gives -1,
     * which becomes 3. With index -1 (no saved match) it gives -2, which becomes 2. The array must
     * not be empty, or the modulo throws.
     */
    private fun onPrevBoardClick(
        index: Int,
        boards: Array<BoardType>,
        boardType: BoardType?, context: Context, view: View, v: View
    ): Pair<Int, BoardType> {
        var selectedBoardIndex = index
        val decrement = selectedBoardIndex - 1
        val delta = if (decrement < 0) boards.size + decrement else decrement
        selectedBoardIndex = delta % boards.size
        val selectedBoardType = boards[selectedBoardIndex]
        applySelection(context, view, selectedBoardType, null)
        return Pair(selectedBoardIndex, selectedBoardType)
    }

    /**
     * Steps forward one board and wraps from the last to the first. With 4 boards, index 3 gives 4
     * % 4 = 0, and index -1 gives 0, the first board.
     */
    private fun onNextBoardClick(
        index: Int,
        boards: Array<BoardType>,
        boardType: BoardType?, context: Context, view: View, v: View
    ): Pair<Int, BoardType> {
        var selectedBoardIndex = index
        val increment = selectedBoardIndex + 1
        selectedBoardIndex = increment % boards.size
        val selectedBoardType = boards[selectedBoardIndex]
        applySelection(context, view, selectedBoardType, null)
        return Pair(selectedBoardIndex, selectedBoardType)
    }

    /**
     * Same wrap-around as onPrevBoardClick, applied to pieces. Only the piece preview and the
     * saved piece type change.
     */
    private fun onPrevPieceClick(
        index: Int,
        pieces: Array<PieceType>,
        pieceType: PieceType?, context: Context, view: View, v: View
    ): Pair<Int, PieceType> {
        var selectedPieceIndex = index
        val decrement = selectedPieceIndex - 1
        val delta = if (decrement < 0) pieces.size + decrement else decrement
        selectedPieceIndex = delta % pieces.size
        val selectedPieceType = pieces[selectedPieceIndex]
        applySelection(context, view, null, selectedPieceType)
        return Pair(selectedPieceIndex, selectedPieceType)
    }

    /**
     * Same wrap-around as onNextBoardClick, applied to pieces. For example, with 2 pieces, index 1
     * goes to 0.
     */
    private fun onNextPieceClick(
        index: Int,
        pieces: Array<PieceType>,
        pieceType: PieceType?, context: Context, view: View, v: View
    ): Pair<Int, PieceType> {
        var selectedPieceIndex = index
        val increment = selectedPieceIndex + 1
        selectedPieceIndex = increment % pieces.size
        val selectedPieceType = pieces[selectedPieceIndex]
        applySelection(context, view, null, selectedPieceType)
        return Pair(selectedPieceIndex, selectedPieceType)
    }

    /**
     * Updates the previews and persists the choice at the same time. Every arrow click saves the
     * new selection at once, with no separate confirm step. A null argument leaves that half
     * untouched.
     */
    private fun applySelection(
        context: Context,
        view: View,
        type: BoardType?,
        piece: PieceType?
    ) {
        if (type != null) {
            // The same board image is loaded into all four field-area views.
            Glide.with(context).load(type.fieldArea()).into(view.findViewById<ImageView>(ViewIds.imgFieldArea1))
            Glide.with(context).load(type.fieldArea())
                .into(view.findViewById<ImageView>(ViewIds.imgFieldArea2))
            Glide.with(context).load(type.fieldArea()).into(view.findViewById<ImageView>(ViewIds.imgFieldArea3))
            Glide.with(context).load(type.fieldArea()).into(view.findViewById<ImageView>(ViewIds.imgFieldArea4))
            BoardType.setSelectedBoardType(type)
        }

        if (piece != null) {
            Glide.with(context).load(piece.yellowPiece())
                .into(view.findViewById<ImageView>(ViewIds.imgYellowPiece))
            Glide.with(context).load(piece.redPiece()).into(view.findViewById<ImageView>(ViewIds.imgRedPiece))
            PieceType.setSelectedPieceType(piece)
        }
    }

    /**
     * Ends at an offset of padding_16 below the resting position instead of 0, so the view settles
     * slightly lowered. The start height is read immediately, so call this after the view has been
     * measured.
     */
    fun slideUpPopup(popupView: View, context: Context = popupView.context) {
        popupView.translationY = popupView.height.toFloat()
        popupView.visibility = View.VISIBLE
        popupView.animate()
            .translationY(
                context.resources
                    .getDimensionPixelSize(R.dimen.padding_16)
                    .toFloat()
            )
            .setListener(null)
            .setDuration(600L)
            .start()
    }

    /**
     * Grows the view from 30% to full size over 200 ms. The listener is cleared so a listener left
     * from an earlier animation on this view does not fire.
     */
    fun scaleInPopup(popupView: View) {
        popupView.scaleX = 0.3f
        popupView.scaleY = 0.3f
        popupView.visibility = View.VISIBLE
        popupView.animate().scaleX(1f).scaleY(1f).setDuration(200).setListener(null)
    }

    /**
     * Shows at most one cross-promotion card per call and returns true only when a card was shown.
     * Both time gates must pass, using offsets added to stored millisecond timestamps. A missing
     * preference read as 0 makes that gate compare against the offset alone. The game list and its
     * display order come from remote config.
     */
    fun showMoreGamesPopup(context: Context, rootView: ViewGroup, callback: Callback): Boolean {
        var nowTime = Calendar.getInstance()

        // wait a while after the first launch and after the last more-games popup
        if (nowTime.timeInMillis > PreferenceDao.readLong(context, "PREF_FIRST_APP_OPEN_TIME") + 288000 &&
            nowTime.timeInMillis > PreferenceDao.readLong(context, "MORE_GAMES_POPUP_SHOWN_TIME") + 237600
        ) {
            val moreGames = RemoteConfigHelper.getMoreGamesMap()
            if (moreGames != null && moreGames.isNotEmpty()) {
                val moreGamesOrder = RemoteConfigHelper.getMoreGamesOrder()
                if (moreGamesOrder != null && moreGamesOrder.isNotEmpty()) {
                    // start from the item after the last shown one, wrapping to the first
                    val index = (PreferenceDao.readInt(context, "MORE_GAMES_LAST_INDEX", -1) + 1) % moreGamesOrder.size
                    // Scans only from the resume index to the end of the order list in this call.
                    // For example, with 5 entries and a last index of 2, it checks 3 and 4.
                    // Entries 0 to 2 are reached on a later call once the last index has moved to
                    // 4 and wraps to 0.
                    for (i in index..<moreGamesOrder.size) {
                        val type = moreGamesOrder[i]
                        val moreGame = moreGames[type]
                        // A game is shown only when its icon is already in the disk cache, so the
                        // card never waits on a download, and when its package is not installed on
                        // the device.
                        if (moreGame != null && ImageCache.isCached(moreGame.url) && !AppUtils.isPackageInstalled(
                                context, moreGame.packageName
                            )
                        ) {
                            rootView.removeAllViews()
                            rootView.visibility = View.VISIBLE

                            // The index and shown time are saved before the view is built, so the
                            // next call resumes after this game and both cooldowns start now.
                            PreferenceDao.writeInt(context, "MORE_GAMES_LAST_INDEX", i)
                            nowTime = Calendar.getInstance()
                            PreferenceDao.writeLong(
                                context,
                                "MORE_GAMES_POPUP_SHOWN_TIME",
                                nowTime.timeInMillis
                            )

                            val layoutInflater =
                                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val view = layoutInflater.inflate(LayoutIds.moreGamesPopup, rootView, false)

                            val imgMoreGameIcon =
                                view.findViewById<ImageView>(ViewIds.imgMoreGameIcon)
                            imgMoreGameIcon.setImageBitmap(
                                ImageCache.loadFromDisk(
                                    moreGame.url, false
                                )
                            )

                            val txtTitle =
                                view.findViewById<TextView>(ViewIds.txtMoreGameTitle)
                            FontLoader.applyBoldFontToTextView(txtTitle, context)
                            // The V2 title and description take priority when present and
                            // non-empty. Otherwise the original fields are used.
                            if (moreGame.titleV2 != null && moreGame.titleV2.isNotEmpty()) {
                                txtTitle.text = moreGame.titleV2
                            } else {
                                txtTitle.text = moreGame.title
                            }

                            val txtDesc = view.findViewById<TextView>(ViewIds.txtMoreGameDesc)
                            FontLoader.applyBoldFontToTextView(txtDesc, context)
                            if (moreGame.descV2 != null && moreGame.descV2.isNotEmpty()) {
                                txtDesc.text = moreGame.descV2
                            } else {
                                txtDesc.text = moreGame.desc
                            }

                            val txtCta = view.findViewById<TextView>(ViewIds.txtMoreGameCta)
                            FontLoader.applyBoldFontToTextView(txtCta, context)
                            txtCta.text = moreGame.cta

                            // The icon and the CTA button do the same thing: log, close the card
                            // and open the promoted game's store listing.
                            imgMoreGameIcon.setOnClickListener { v: View ->
                                onMoreGameImageClick(moreGame, callback, context, v)
                            }

                            txtCta.setOnClickListener { v: View ->
                                onMoreGameCtaClick(moreGame, callback, context, v)
                            }

                            view.findViewById<ImageView>(ViewIds.btnClose)
                                .setOnClickListener { v: View ->
                                    onMoreGameCloseClick(
                                        moreGame,
                                        callback,
                                        v
                                    )
                                }

                            rootView.removeAllViews()
                            rootView.addView(view)

                            AnalyticsTracker.logContentView(
                                "MoreGameShow_" + moreGame.packageName,
                                "MoreGameShow_" + moreGame.packageName,
                                "MoreGameShow_" + moreGame.packageName
                            )

                            // The label uses only the last dot-separated part of the package name.
                            // For example, a.b.game becomes MGPopupShow_game.
                            AnalyticsTracker.logContentView(
                                "MoreGamePopUp",
                                "MoreGamePopupShown",
                                "MGPopupShow_" + moreGame.packageName.split(".").last()
                            )

                            // An installed or uncached game also advances MORE_GAMES_LAST_INDEX,
                            // so the next call skips past it. A key missing from the map advances
                            // nothing and is passed over silently.
                            return true
                        } else if (moreGame != null && AppUtils.isPackageInstalled(
                                context,
                                moreGame.packageName
                            )
                        ) {
                            // log when app is already installed
                            PreferenceDao.writeInt(context, "MORE_GAMES_LAST_INDEX", i)
                            AnalyticsTracker.logContentView(
                                "MoreGamePopUp",
                                "MoreGameAppExists",
                                "MGAppInstalled_" + moreGame.packageName.split(".").last()
                            )
                        } else if (moreGame != null && !ImageCache.isCached(moreGame.url)) {
                            // log when the game icon is not cached
                            PreferenceDao.writeInt(context, "MORE_GAMES_LAST_INDEX", i)
                            AnalyticsTracker.logContentView(
                                "MoreGamePopUp",
                                "MoreGameIconNotFound",
                                "MGAppIconMissing_" + moreGame.packageName.split(".").last()
                            )
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Logs the close twice, once per package and once under the shared MoreGamePopUp category,
     * then closes the card. No preference changes, so the regular cooldown applies.
     */
    private fun onMoreGameCloseClick(
        moreGame: MoreGameHolder,
        callback: Callback,
        v: View
    ) {
        AnalyticsTracker.logContentView(
            "MoreGameCloseClick_" + moreGame.packageName,
            "MoreGameCloseClick_" + moreGame.packageName,
            "MoreGameCloseClick_" + moreGame.packageName
        )
        AnalyticsTracker.logContentView(
            "MoreGamePopUp",
            "MoreGameCloseClicked",
            "MGCloseClick_" + moreGame.packageName.split(".").last()
        )
        callback.call(0)
    }

    /**
     * The callback runs before the store is opened, so the card is dismissed even if opening the
     * listing fails.
     */
    private fun onMoreGameImageClick(
        moreGame: MoreGameHolder,
        callback: Callback,
        context: Context,
        v: View
    ) {
        AnalyticsTracker.logContentView(
            "MoreGameCTAClick_" + moreGame.packageName,
            "MoreGameCTAClick_" + moreGame.packageName,
            "MoreGameCTAClick_" + moreGame.packageName
        )
        AnalyticsTracker.logContentView(
            "MoreGamePopUp",
            "MoreGameCTAClicked",
            "MGCTAClick_" + moreGame.packageName.split(".").last()
        )
        callback.call(0)
        AppUtils.openPlayStoreListing(context, moreGame.packageName)
    }

    /**
     * Same as onMoreGameImageClick: it logs under the same CTA events, so icon taps and CTA taps
     * are counted together.
     */
    private fun onMoreGameCtaClick(
        moreGame: MoreGameHolder,
        callback: Callback,
        context: Context,
        v: View
    ) {
        AnalyticsTracker.logContentView(
            "MoreGameCTAClick_" + moreGame.packageName,
            "MoreGameCTAClick_" + moreGame.packageName,
            "MoreGameCTAClick_" + moreGame.packageName
        )
        AnalyticsTracker.logContentView(
            "MoreGamePopUp",
            "MoreGameCTAClicked",
            "MGCTAClick_" + moreGame.packageName.split(".").last()
        )
        callback.call(0)
        AppUtils.openPlayStoreListing(context, moreGame.packageName)
    }

    /**
     * Hands the upload to the shared cached thread pool so the Firebase calls stay off the UI
     * thread.
     */
    private fun submitFeedback(feedbackData: FeedbackData) {
        AppExecutors.cachedPool.execute(Runnable { saveFeedbackToDatabase(feedbackData) })
    }

    /**
     * push() creates a new child with a generated key, and the data is written to that same child
     * through the parent reference. The key is also sent to analytics so a submission can be
     * matched to its stored record. Any exception is logged and dropped, and the user is not told.
     */
    private fun saveFeedbackToDatabase(feedbackData: FeedbackData) {
        try {
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val databaseReference = firebaseDatabase.getReference("feedback_data")
            val feedbackRef = databaseReference.push()
            val key = feedbackRef.key
            databaseReference.child(key!!).setValue(feedbackData)
            val bundle = Bundle()
            bundle.putString("feedback_key", key)
            AnalyticsTracker.logEvent("AppRateFeedbackSubmitted", bundle)
        } catch (e: Exception) {
            ErrorLogger.logException(RatePopupManager::class.java.getSimpleName(), e)
        }
    }
}

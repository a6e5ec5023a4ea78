/*
 * Lists the challenges of a category as cards in a RecyclerView. Each card shows the title, a
 * wins/games-played ratio taken from the user's per-challenge record, a move limit, and an
 * optional image, with the card tinted by whether the challenge has been won. The secondary
 * constructor supplies the list, the data map and the context, which binding then reads with `!!`.
 * The two setters swap the list or map, and the new values take effect on the next bind. Tapping a
 * card starts play for that challenge and logs an analytics event.
 */
package app.ui.adapters

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontLoader
import app.ui.ImageCache
import app.ui.ImagePaths
import app.ui.ViewAnimator
import com.selrivio.selvono.SelriVioApplication
import com.selrivio.selvono.R
import com.selrivio.selvono.model.game.Challenge
import com.selrivio.selvono.model.game.UserChallengeData
import com.selrivio.selvono.view.activity.ChallengePlayActivity

class ChallengeAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context : Context? = null
    private var imageBase = ""
    /**
     * Row source for count and position. Replaced by setChallenges.
     */
    private var challenges : List<Challenge>? = null
    /**
     * User results keyed by challenge id. Both a missing key and a null value mean no record.
     */
    private var challengeData : Map<String, UserChallengeData?>? = null

    /**
     * Stores the inputs and works out the density-specific image folder once.
     */
    constructor(challenges:List<Challenge>,
                userChallengeDataMap: Map<String, UserChallengeData?>, context: Context):this(){
        this.challenges = challenges
        challengeData = userChallengeDataMap
        this.context = context
        imageBase = ImagePaths.challengeImagePath(ViewAnimator.getDensityQualifier(context))
    }

    override fun getItemCount(): Int {
        return challenges!!.size
    }

    /**
     * Fills one card. The text, the image and the colors all depend on the challenge and its user
     * record.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val challenge: Challenge = challenges!![position]
        val viewHolder: ChallengeViewHolder = holder as ChallengeViewHolder
        viewHolder.titleView.text = challenge.title

        // This local shadows the field of the same name, so from here on `challengeData` is this
        // challenge's record or null.
        val challengeData = challengeData!![challenge.id]
        if (challengeData != null) {
            // The denominator is the number of games played. For example, winCount 2, loseCount 1
            // and drawCount 1 show "2/4".
            viewHolder.countView.setText("${challengeData.winCount}/" +
                    "${challengeData.winCount + challengeData.loseCount + challengeData.drawCount}")
        } else {
            viewHolder.countView.setText("")
        }

        // A positive maxMoves shows the localized label plus the number. Zero or less clears the
        // text, so a recycled row never shows a stale limit.
        if(challenge.maxMoves > 0) {
            val text = context!!.resources.getString(R.string.moves)
            viewHolder.movesView.text = "$text ${challenge.maxMoves}"
        } else {
            viewHolder.movesView.text = ""
        }

        // Images load through the application instance instead of the adapter's context, with a
        // fixed placeholder shown while loading.
        if (!challenge.imageKey.isNullOrBlank()) {
            val placeholder = context!!.resources.getDrawable(R.drawable.thumb_three)
            ImageCache.loadChallengeImage(SelriVioApplication.getInstance(), viewHolder.imageView, challenge, imageBase, placeholder)
        }

        // At least one win tints the row orange, and no record or zero wins tints it blue. Both
        // the card and its inner layout are set so the layout does not cover the card color.
        if (challengeData != null && challengeData.winCount > 0) {
            viewHolder.cardView.setCardBackgroundColor(context!!.resources.getColor(R.color.orange))
            viewHolder.layout.setBackgroundColor(context!!.resources.getColor(R.color.orange))
        } else {
            viewHolder.cardView.setCardBackgroundColor(context!!.resources.getColor(R.color.blue))
            viewHolder.layout.setBackgroundColor(context!!.resources.getColor(R.color.blue))
        }

        // The intent carries only the challenge id. The play screen looks up the rest itself.
        viewHolder.cardView.setOnClickListener {
            val intent = Intent(context, ChallengePlayActivity::class.java)
            intent.putExtra(ChallengePlayActivity.challengeIdExtraKey, challenge.id)
            context!!.startActivity(intent)
            AnalyticsTracker.logEventWithDetails("ChallengeClicked", "Challenges",
                    "ChallengeClicked", challenge.title!!);
        }
    }

    /**
     * Fonts are applied once per new holder, not on each bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_challenge, parent, false)
        val viewHolder =  ChallengeViewHolder(view)
        FontLoader.applyBoldFontToTextView(viewHolder.titleView, context!!)
        FontLoader.applyBoldFontToTextView(viewHolder.countView, context!!)
        FontLoader.applyBoldFontToTextView(viewHolder.movesView, context!!)
        return viewHolder
    }

    class ChallengeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.challenge_title_text_view)
        val countView: TextView = itemView.findViewById(R.id.challenge_count_text_view)
        val movesView: TextView = itemView.findViewById(R.id.moves_text_view)
        val imageView: ImageView = itemView.findViewById(R.id.challenge_image_view)
        val cardView: CardView = itemView.findViewById(R.id.challenge_cardview)
        val layout : ConstraintLayout = itemView.findViewById(R.id.challAdapterLayout)
    }

    /**
     * Replaces the list without notifying the RecyclerView, so callers must refresh the adapter
     * themselves.
     */
    fun setChallenges(challenges: List<Challenge>?) {
        this.challenges = challenges
    }

    /**
     * Swaps the results map. Missing ids then show an empty count and the blue color.
     */
    fun setChallengeData(challengeData: Map<String, UserChallengeData?>?) {
        this.challengeData = challengeData
    }
}

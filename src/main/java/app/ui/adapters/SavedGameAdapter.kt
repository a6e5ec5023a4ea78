/*
 * Shows saved games as a list in which date header rows and game rows are mixed in one sequence.
 * An entry with no savedGame is a header, and getItemViewType turns that into a view type, which
 * picks the layout in onCreateViewHolder and the branch in onBindViewHolder. Game rows show the
 * title, a mode label, the result text, and review and delete buttons. Review opens the review
 * screen by game id, and delete removes the record and asks the hosting activity to reload the
 * list.
 */
package app.ui.adapters

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontLoader
import com.selrivio.selvono.R
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.game.SavedGameHolder
import com.selrivio.selvono.view.activity.SavedGameReviewActivity
import com.selrivio.selvono.view.activity.SavedGamesActivity

class SavedGameAdapter(private val games: List<SavedGameHolder>, private val context: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list that is actually shown. It starts as the constructor list and is public, so it can
     * be replaced with another list.
     */
    var displayedGames = games
    override fun getItemCount() : Int {
        return displayedGames.size
    }

    /**
     * The type is decided by the data alone: a null savedGame gives the date layout, and anything
     * else gives the game layout.
     */
    override fun getItemViewType(position: Int): Int {
        if(displayedGames[position].savedGame == null)
            return DATE_VIEW_TYPE
        return SAVED_GAME_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holderData = displayedGames[position]
        // The view type is read from the holder, which matches the type this position reported, so
        // the casts below hold.
        if(holder.getItemViewType() == DATE_VIEW_TYPE){
            val dateViewHolder = holder as DateViewHolder
            // Fonts are reapplied on every bind in both branches.
            FontLoader.applyBoldFontToTextView(dateViewHolder.dateView, context)
            dateViewHolder.dateView.text = holderData.date!!
        } else {
            val viewHolder = holder as SavedGameViewHolder
            FontLoader.applyBoldFontToTextView(viewHolder.titleView, context)
            FontLoader.applyBoldFontToTextView(viewHolder.modeView, context)
            FontLoader.applyBoldFontToTextView(viewHolder.resultView, context)
            FontLoader.applyBoldFontToTextView(viewHolder.reviewButton, context)
            FontLoader.applyBoldFontToTextView(viewHolder.deleteButton, context)

            // This is non-null here because this branch only runs for positions whose savedGame is
            // set.
            val record = holderData.savedGame!!

            viewHolder.titleView.text = record.gameTitle
            // Mode codes 1, 2 and 3 map to the computer, multiplayer and challenge labels. Any
            // other value shows the unknown label.
            val mode = when(record.gameMode) {
                1 -> context.resources.getString(R.string.computer)
                2 -> context.resources.getString(R.string.multiplayer)
                3 -> context.resources.getString(R.string.challenge)
                else -> context.resources.getString(R.string.unknown)
            }
            // Line breaks in the resource text become spaces so the label reads as a single line
            // in the row.
            viewHolder.modeView.text = mode.replace("\n"," ")
            // The result wording depends on the game mode, so the mode is passed along with the
            // context.
            viewHolder.resultView.text = record.gameData.gameResult.resultText(context, record.gameMode)
            // The review screen gets only the game id, under the key "extra_game_id".
            viewHolder.reviewButton.setOnClickListener {
                val intent = Intent(context, SavedGameReviewActivity::class.java)
                intent.putExtra("extra_game_id", record.gameId)
                context.startActivity(intent)
                AnalyticsTracker.logEventWithDetails("SavedGameReviewClicked",
                    "SavedGames", "SavedGameReviewClicked", "SavedGameReviewClicked")
            }

            // The record is deleted before the reload, so the refreshed list no longer contains
            // it. The cast means this adapter must be hosted by SavedGamesActivity.
            viewHolder.deleteButton.setOnClickListener{
                SavedGameDao.deleteGame(record.gameId)
                (context as SavedGamesActivity).loadSavedGames()
                AnalyticsTracker.logEventWithDetails("SavedGameDeleteClicked",
                    "SavedGames", "SavedGameDeleteClicked", "SavedGameDeleteClicked")
            }
        }
    }

    /**
     * viewType is the value getItemViewType returned. Anything other than the date type inflates
     * the saved game layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == DATE_VIEW_TYPE){
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_date, parent, false)
            return DateViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_saved_game, parent, false)
            return SavedGameViewHolder(view)
        }
    }

    class SavedGameViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.saved_game_title_text_view)
        val modeView: TextView = itemView.findViewById(R.id.mode_text_view)
        val resultView: TextView = itemView.findViewById(R.id.result_text_view)
        val reviewButton: TextView = itemView.findViewById(R.id.review_button)
        val deleteButton: TextView = itemView.findViewById(R.id.delete_button)
    }

    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.date_view)
    }

    /**
     * The two values only need to differ from each other.
     */
    companion object {
        private const val DATE_VIEW_TYPE = 2;
        private const val SAVED_GAME_VIEW_TYPE = 1;
    }
}

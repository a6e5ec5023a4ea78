/*
 * Shows game categories as clickable cards in a RecyclerView. Each card shows the title, the
 * description, a "completed wins/total" count looked up by category id in two maps, and either a
 * cached image or a left-to-right gradient. The secondary constructor fills every field, and the
 * list, maps and context are then read with `!!` during create and bind, so the adapter must be
 * built that way before it is attached. Tapping a card logs an analytics event and opens the
 * challenges screen for that category.
 */
package app.ui.adapters

import analytics.AnalyticsTracker
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontLoader
import app.ui.ImageCache
import app.ui.ImagePaths
import app.ui.ViewAnimator
import com.selrivio.selvono.R
import com.selrivio.selvono.model.game.Category
import com.selrivio.selvono.view.activity.ChallengesActivity

class CategoryAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context: Context? = null
    /**
     * Row source: the position in this list is the adapter position, and its size is the item
     * count.
     */
    private var categories: List<Category>? = null
    /**
     * Total challenge count per category id; an id with no entry shows 0 as the total.
     */
    private var challengeCounts: Map<String, Int>? = null
    /**
     * Completed (won) challenge count per category id; it can be replaced later through
     * setWinCounts.
     */
    private var winCounts: Map<String, Int>? = null
    /**
     * Folder prefix for category images, chosen from the device density qualifier in the
     * constructor; it stays empty if that constructor is not used.
     */
    private var imageBase = ""

    /**
     * Stores the data and context and derives imageBase once, so binding does not query the
     * density again for each row.
     */
    constructor(categories: List<Category>,
                challengeCountMap: Map<String, Int>,
                challengeWinCountMap: Map<String, Int>,
                context: Context) : this() {
        this.categories = categories
        challengeCounts = challengeCountMap
        winCounts = challengeWinCountMap
        this.context = context
        imageBase = ImagePaths.categoryImagePath(ViewAnimator.getDensityQualifier(context))
    }

    override fun getItemCount(): Int = categories!!.size

    /**
     * Builds the count text from the two maps. For example, challengeCounts {"a"=5} and an empty
     * winCounts give category "a" the completed string followed by "0/5".
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories!![position]
        var totalCount : Int? = 0
        // The containsKey guard keeps the default 0 when a category has no entry, so the text
        // never shows "null" for a missing id.
        if (challengeCounts!!.containsKey(category.id)) {
            totalCount = challengeCounts!![category.id]
        }
        var countCompleted : Int? = 0
        if(winCounts!!.containsKey(category.id)) {
            countCompleted = winCounts!![category.id]
        }
        // The cast always succeeds because onCreateViewHolder only ever returns
        // CategoryViewHolder.
        val viewHolder = holder as CategoryViewHolder
        viewHolder.titleView.text = category.title
        viewHolder.descriptionView.text = category.description
        viewHolder.countView.text = "${context!!.resources
                .getString(R.string.completed)} ${countCompleted}/${totalCount}"

        // A non-blank imageKey loads an image through the cache. Otherwise the image view gets a
        // gradient background.
        if (!category.imageKey.isNullOrBlank()) {
            ImageCache.loadCategoryImage(context!!, viewHolder.imageView, category, imageBase)
        } else {
            // The gradient runs from startColor to endColor, and endColor also tints the accent
            // text so it matches the right edge.
            if (!category.startColor.isNullOrBlank()){
                val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                        intArrayOf(Color.parseColor(category.startColor),
                        Color.parseColor(category.endColor)))
                viewHolder.imageView.background = gd
                viewHolder.accentView.setTextColor(Color.parseColor(category.endColor))
            } else{
                // When no colors are given, fixed default colors are used for both the gradient
                // and the accent text.
                val gd = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf( Color.parseColor("#CF346a39"),Color.parseColor("#346a39")))
                viewHolder.accentView.setTextColor(Color.parseColor("#346a39"))
                viewHolder.imageView.background = gd
            }
        }

        // The listener captures this row's category, so a recycled holder sends the id of whatever
        // it was last bound to.
        viewHolder.cardView.setOnClickListener {
            val intent = Intent(context, ChallengesActivity::class.java)
            intent.putExtra(ChallengesActivity.getCategoryIdExtraKey(), category.id)
            AnalyticsTracker.logEventWithDetails("CategoryClicked", "Challenges",
                    "CategoryClicked", category.title!!);
            context!!.startActivity(intent)
        }
    }

    /**
     * Fonts are set here once per holder and not on every bind. This uses the stored context, not
     * the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_category, parent, false)
        val viewHolder = CategoryViewHolder(view)
        FontLoader.applyBoldFontToTextView(viewHolder.titleView, context!!)
        FontLoader.applyBoldFontToTextView(viewHolder.descriptionView, context!!)
        FontLoader.applyBoldFontToTextView(viewHolder.countView, context!!)
        FontLoader.applyBoldFontToTextView(viewHolder.accentView, context!!)
        return viewHolder
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.category_title_text_view)
        val descriptionView: TextView = itemView.findViewById(R.id.category_desc_text_view)
        val accentView: TextView = itemView.findViewById(R.id.category_accent_view)
        val countView: TextView = itemView.findViewById(R.id.category_count_text_view)
        val cardView: CardView = itemView.findViewById(R.id.category_cardview)
        val imageView : ImageView = itemView.findViewById(R.id.category_image_view)
    }

    /**
     * Only replaces the map. The new counts show up the next time rows are bound.
     */
    fun setWinCounts(winCounts: Map<String, Int>?) {
        this.winCounts = winCounts
    }
}

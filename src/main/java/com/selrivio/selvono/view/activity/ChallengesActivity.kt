/*
 * Shows one category's title and description above a three-column grid of its active challenges,
 * with the user's data for each. onCreate reads the category id from an intent extra and fills the
 * header. Each onResume reloads the challenges and the user's data for their ids. The adapter is
 * built on the first resume and updated in place after that.
 */
package com.selrivio.selvono.view.activity

import res.ViewIds
import analytics.AnalyticsTracker
import app.databinding.ChallengesBinding
import app.ui.FontLoader
import app.ui.adapters.ChallengeAdapter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.selvono.database.dao.ChallengeDao

class ChallengesActivity : BaseGameActivity() {
    private lateinit var binding: ChallengesBinding
    override fun getAppOpenAdView(): View = binding.appopenAdLoader.appopenAdLoaderView
    private var categoryId: String? = null
    private var challengeAdapter: ChallengeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = ChallengesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This is null if the launching intent did not carry a value under
        // getCategoryIdExtraKey().
        categoryId = intent.getStringExtra(categoryIdExtraKey)
        AnalyticsTracker.logItemSelected("ChallengesActivity")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        //init banner ads
        adManager.loadBanner(this, binding.bannerAdContainer)

        //load category details
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.categoryTitleText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.categoryDescriptionText), this)

        val category = ChallengeDao.getCategory(categoryId)
        // The !! throws if no category is found for the id, so whatever starts this screen must
        // pass a category id that exists.
        findViewById<TextView>(ViewIds.categoryTitleText).text = category!!.title
        findViewById<TextView>(ViewIds.categoryDescriptionText).text = category.description

        //set recycler view
        findViewById<RecyclerView>(ViewIds.challengeRecyclerView).also {
            it.layoutManager = GridLayoutManager(this, 3)
            it.setHasFixedSize(true)
        }
    }

    override fun onResume() {
        super.onResume()
        val challenges = ChallengeDao.getActiveChallenges(categoryId)
        val challengeIds = arrayListOf<String>()
        // Every challenge must have a non-null id or the !! throws; the collected ids select the
        // user data given to the adapter.
        challenges.forEach { challenge -> challengeIds.add(challenge.id!!) }

        if (challengeAdapter == null) {
            challengeAdapter = ChallengeAdapter(
                challenges,
                ChallengeDao.getUserChallengeDataByIds(challengeIds), this
            )
            findViewById<RecyclerView>(ViewIds.challengeRecyclerView).adapter = challengeAdapter
        } else {
            // Both challenges and user data are replaced before notifyDataSetChanged, so the grid
            // redraws from a single consistent load.
            challengeAdapter?.also {
                it.setChallenges(challenges)
                it.setChallengeData(ChallengeDao.getUserChallengeDataByIds(challengeIds))
                it.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Whatever starts this screen puts the category id under this key, which it reads through
         * getCategoryIdExtraKey().
         */
        private val categoryIdExtraKey = "EXTRA_CATEGORY_ID"
        fun getCategoryIdExtraKey() = categoryIdExtraKey
    }
}

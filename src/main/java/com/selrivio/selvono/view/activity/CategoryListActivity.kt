/*
 * Shows the active challenge categories in a full-screen portrait list with a banner ad. onCreate
 * sets up the layout and the list's layout manager. onResume builds the category adapter once,
 * from ChallengeDao's active categories and its active and won counts per category. On later
 * resumes it only refreshes the won counts, so progress made on another screen shows when the user
 * comes back.
 */
package com.selrivio.selvono.view.activity

import res.ViewIds
import analytics.AnalyticsTracker
import app.databinding.CategoryListBinding
import app.ui.adapters.CategoryAdapter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.selvono.database.dao.ChallengeDao

class CategoryListActivity : BaseGameActivity() {
    private lateinit var binding: CategoryListBinding
    /**
     * Reads the lateinit binding, so it works only after onCreate has inflated it.
     */
    override fun getAppOpenAdView(): View = binding.appopenAdLoader.appopenAdLoaderView
    private var adapter: CategoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = CategoryListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.logItemSelected("CategoryListActivity")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        //init ads views
        adManager.loadBanner(this, binding.bannerAdContainer)

        //set recycler view
        findViewById<RecyclerView>(ViewIds.categoryRecyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            // Fixed size tells RecyclerView that changes to the items never resize the list view
            // itself.
            it.setHasFixedSize(true)
        }
    }

    override fun onResume() {
        super.onResume()
        if (adapter == null) {
            adapter = CategoryAdapter(
                ChallengeDao.getActiveCategories(),
                ChallengeDao.activeChallengeCountsByCategory,
                ChallengeDao.wonChallengeCountsByCategory,
                this
            )
            findViewById<RecyclerView>(ViewIds.categoryRecyclerView).adapter = adapter
        } else {
            // Only the win counts are replaced; the category list and active counts from the first
            // build are kept as they were.
            adapter?.setWinCounts(ChallengeDao.wonChallengeCountsByCategory)
            adapter?.notifyDataSetChanged()
        }
    }
}

/*
 * Shows saved games in a list grouped under date headers, or an empty-state message when there are
 * none. loadSavedGames reads every saved game, flattens them into header entries and game entries,
 * and hands that list to a single adapter. It creates the adapter on the first call and refreshes
 * it on later ones, so it can be called again to reload the screen.
 */
package com.selrivio.selvono.view.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.AnalyticsTracker
import app.databinding.RecyclerScreenBinding
import app.ui.DateUtils
import app.ui.FontLoader
import app.ui.adapters.SavedGameAdapter
import com.selrivio.selvono.database.dao.SavedGameDao
import com.selrivio.selvono.model.game.SavedGameHolder

class SavedGamesActivity : BaseGameActivity() {

    private lateinit var binding: RecyclerScreenBinding
    private var adapter: SavedGameAdapter? = null

    override fun getAppOpenAdView(): View {
        return binding.toolbar.appopenAdLoaderView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = RecyclerScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.logItemSelected("SavedGames")

        FontLoader.applyBoldFontToTextView(binding.tvSavedGames, this)
        FontLoader.applyBoldFontToTextView(binding.emptyText, this)
        adManager.loadBanner(this, binding.bannerAdContainer)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.setHasFixedSize(true)
        loadSavedGames()
    }

    fun loadSavedGames() {
        val games = SavedGameDao.loadAllGames()

        val gameList = mutableListOf<SavedGameHolder>()
        // A header entry (null game, date text) is added whenever the formatted date differs from
        // the previous game's. For example, dates A, A, B give [header A, g1, g2, header B, g3];
        // only adjacent games share a header, so a date that recurs later gets a second header.
        var prevDate = ""
        games.forEach { savedGame ->
            val formattedDate = DateUtils.formatDate(savedGame.savedTime)
            if (prevDate != formattedDate) {
                gameList.add(SavedGameHolder(null, formattedDate))
                prevDate = formattedDate
            }
            gameList.add(SavedGameHolder(savedGame, null))
        }

        // The adapter is built once; later calls swap its list and redraw everything.
        adapter?.let {
            it.displayedGames = gameList
            it.notifyDataSetChanged()
        } ?: run {
            adapter = SavedGameAdapter(gameList, this)
            binding.recyclerView.adapter = adapter
        }

        // The list is empty only when there are no saved games, since each game adds at least one
        // entry.
        if (gameList.size == 0) {
            // Show empty list message
            binding.recyclerView.visibility = View.GONE
            binding.emptyText.visibility = View.VISIBLE
        } else {
            binding.recyclerView.visibility = View.VISIBLE
            binding.emptyText.visibility = View.GONE
        }
    }
}

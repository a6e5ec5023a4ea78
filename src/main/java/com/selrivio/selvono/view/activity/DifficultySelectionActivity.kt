/*
 * Lets the player pick one of three single-player difficulties and shows win, lose and draw counts
 * for each. From here the player can also start a single-player game or open a board piece picker
 * popup. UserDataManager stores the chosen difficulty: onResume reads it and passes it to
 * selectDifficulty, which writes it back, redraws every count and highlights one option. Taps on
 * the option layouts go through onClick to the same method. The popup goes into
 * popupViewContainer, and hidePopup empties and hides it again when the popup's callback reports
 * 0.
 */
package com.selrivio.selvono.view.activity

import res.DrawableRes
import res.ViewIds
import analytics.AnalyticsTracker
import app.databinding.DifficultySelectionBinding
import app.popup.RatePopupManager
import app.sync.UserDataManager
import app.ui.FontLoader
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.selrivio.selvono.database.dao.LevelScoreDao
import com.selrivio.selvono.model.Callback

class DifficultySelectionActivity : BaseGameActivity(), View.OnClickListener {
    /**
     * The current difficulty: 1 is easy, 2 medium and 3 hard, as onClick and selectDifficulty map
     * them. It stays 0 until onResume loads the stored value.
     */
    private var difficulty: Int = 0
    private lateinit var binding: DifficultySelectionBinding
    /**
     * Reads the lateinit binding, so it is valid only after onCreate has inflated it.
     */
    override fun getAppOpenAdView(): View = binding.appopenAdLoader.appopenAdLoaderView

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = DifficultySelectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        AnalyticsTracker.logItemSelected("DifficultySelection")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        //init ads views
        adManager.loadBanner(this, binding.bannerAdContainer)

        //apply fonts
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.easyLevelTitle), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.easyWinCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.easyLoseCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.easyDrawCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.mediumLevelTitle), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.mediumWinCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.mediumLoseCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.mediumDrawCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.hardLevelTitle), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.hardWinCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.hardLoseCount), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.hardDrawCount), this)

        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.difficultyHeaderText), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.playButton), this)
        FontLoader.applyBoldFontToTextView(findViewById<TextView>(ViewIds.selectBoardPieceButton), this)

        // This activity is the one click listener for both buttons and all three option layouts;
        // onClick tells them apart by view id.
        findViewById<TextView>(ViewIds.playButton).setOnClickListener(this)
        findViewById<TextView>(ViewIds.selectBoardPieceButton).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.easyLevelLayout).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.mediumLevelLayout).setOnClickListener(this)
        findViewById<ConstraintLayout>(ViewIds.hardLevelLayout).setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The value is reloaded on every resume so a choice changed elsewhere shows here;
        // selectDifficulty then stores the same value again.
        difficulty = UserDataManager.getSinglePlayerDifficulty(this)
        selectDifficulty(difficulty)
    }

    private fun selectDifficulty(difficulty: Int) {
        // The choice is saved first, so every pick, including the one replayed from onResume, is
        // stored before the view changes.
        UserDataManager.setSinglePlayerDifficulty(this, difficulty)
        // Scores are loaded with -1 as the argument on every call, and this one score object
        // supplies the counts for difficulties 1, 2 and 3.
        val score = LevelScoreDao.loadScore(-1)
        findViewById<TextView>(ViewIds.easyWinCount).text = score.getWinCount(1).toString()
        findViewById<TextView>(ViewIds.easyLoseCount).text = score.getLoseCount(1).toString()
        findViewById<TextView>(ViewIds.easyDrawCount).text = score.getDrawCount(1).toString()

        findViewById<TextView>(ViewIds.mediumWinCount).text = score.getWinCount(2).toString()
        findViewById<TextView>(ViewIds.mediumLoseCount).text = score.getLoseCount(2).toString()
        findViewById<TextView>(ViewIds.mediumDrawCount).text = score.getDrawCount(2).toString()

        findViewById<TextView>(ViewIds.hardWinCount).text = score.getWinCount(3).toString()
        findViewById<TextView>(ViewIds.hardLoseCount).text = score.getLoseCount(3).toString()
        findViewById<TextView>(ViewIds.hardDrawCount).text = score.getDrawCount(3).toString()

        // The field is assigned only after the counts are drawn; from here on, the field and the
        // parameter hold the same value for the checks below.
        this.difficulty = difficulty
        // All three options are first reset to the plain background, so the branch below leaves
        // only one of them highlighted.
        findViewById<ConstraintLayout>(ViewIds.easyLevelLayout).background =
            resources.getDrawable(DrawableRes.difficultyOptionBackground)
        findViewById<ConstraintLayout>(ViewIds.mediumLevelLayout).background =
            resources.getDrawable(DrawableRes.difficultyOptionBackground)
        findViewById<ConstraintLayout>(ViewIds.hardLevelLayout).background =
            resources.getDrawable(DrawableRes.difficultyOptionBackground)
        // Any value other than 1 or 2, such as 0 or 4, falls to the else branch and highlights
        // hard. For example, a stored 2 gives the medium layout the selected background and shows
        // only the medium icon.
        if (this.difficulty == 1) {
            findViewById<ConstraintLayout>(ViewIds.easyLevelLayout).background =
                resources.getDrawable(DrawableRes.difficultyOptionSelectedBackground)
            findViewById<ImageView>(ViewIds.easySelectedIcon).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.mediumSelectedIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.hardSelectedIcon).visibility = View.INVISIBLE
        } else if (difficulty == 2) {
            findViewById<ConstraintLayout>(ViewIds.mediumLevelLayout).background =
                resources.getDrawable(DrawableRes.difficultyOptionSelectedBackground)
            findViewById<ImageView>(ViewIds.easySelectedIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.mediumSelectedIcon).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.hardSelectedIcon).visibility = View.INVISIBLE
        } else {
            findViewById<ConstraintLayout>(ViewIds.hardLevelLayout).background =
                resources.getDrawable(DrawableRes.difficultyOptionSelectedBackground)
            findViewById<ImageView>(ViewIds.easySelectedIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.mediumSelectedIcon).visibility = View.INVISIBLE
            findViewById<ImageView>(ViewIds.hardSelectedIcon).visibility = View.VISIBLE
        }
    }

    /**
     * Removes everything the selector put in the container and hides it, so the next
     * showBoardPieceSelector starts with an empty container.
     */
    private fun hidePopup() {
        binding.popupViewContainer.removeAllViews()
        binding.popupViewContainer.visibility = View.INVISIBLE
    }

    override fun onClick(v: View) {
        if (v.id == ViewIds.easyLevelLayout) {
            selectDifficulty(1)
        } else if (v.id == ViewIds.mediumLevelLayout) {
            selectDifficulty(2)
        } else if (v.id == ViewIds.hardLevelLayout) {
            selectDifficulty(3)
        } else if (v.id == ViewIds.selectBoardPieceButton) {
            // An empty params array counts as 0. A first param of 0 closes the popup, and any
            // other Int leaves it open. A first param that is not an Int makes the cast throw.
            val callback = Callback { params ->
                val result = if (params.isNotEmpty()) params[0] as Int else 0
                if (result == 0) hidePopup()
            }
            RatePopupManager.showBoardPieceSelector(this, binding.popupViewContainer, callback)
            // The container is made visible only after the selector has been placed in it.
            binding.popupViewContainer.visibility = View.VISIBLE
        } else if (v.id == ViewIds.playButton) {
            AnalyticsTracker.logContentView(
                "SinglePlayerAfterDifficultySelection",
                "SinglePlayerAfterDifficultySelection",
                "SinglePlayerAfterDifficultySelection"
            )
            // The game screen opens on top of this one, so coming back runs onResume and redraws
            // the counts.
            startActivity(Intent(this, SinglePlayerGamePlayActivity::class.java))
        }
    }
}

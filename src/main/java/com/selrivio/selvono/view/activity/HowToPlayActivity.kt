/*
 * Shows the how-to-play screen in portrait with a banner ad, and closes it when its back icon is
 * tapped. The back tap sets closedByUser just before calling finish().
 */
package com.selrivio.selvono.view.activity

import res.ViewIds
import analytics.AnalyticsTracker
import app.databinding.HowToPlayBinding
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView

class HowToPlayActivity : BaseGameActivity() {
    private lateinit var binding: HowToPlayBinding
    override fun getAppOpenAdView(): View = binding.appopenAdLoader.appopenAdLoaderView
    /**
     * Only the back icon's tap sets this to true; leaving the screen any other way leaves it
     * false.
     */
    private var closedByUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        binding = HowToPlayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AnalyticsTracker.logItemSelected("How To Play")
        adManager.loadBanner(this, binding.bannerAdContainer)

        //handle back press
        findViewById<ImageView>(ViewIds.backButton).setOnClickListener {
            closedByUser = true
            finish()
        }
    }

    /**
     * Both onResume and onPause only call through to the base class.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }
}

/*
 * Shows a medium-rectangle banner ad as a popup inside a caller's container, over two calls. The
 * first load builds an AdView and starts its request, then returns false. onAdLoaded only sets
 * loaded, so a later load call finds the ready view, detaches it from this object, wraps it with a
 * close button in a new FrameLayout and puts that into rootView. A failed load drops the view so
 * the next call starts over, and resume forwards only to a view still waiting to be shown.
 */
package rectangle

import analytics.AnalyticsTracker
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import iam.store.RemoveAdsManager
import res.StringIds

/**
 * A medium rectangle shown as a popup with a close button. Each ad is shown once; the next load
 * call fetches a new one.
 */
class RectangleAd {

    private var adView: AdView? = null
    private var loaded = false

    /**
     * Puts the loaded ad into rootView and returns true. With no ad loaded yet it starts a load
     * and returns false; after a remove-ads purchase it does nothing and returns false.
     */
    fun load(context: Context, rootView: ViewGroup, listener: RectangleAdListener, source: String): Boolean {
        // Checked before any AdView is built, so after the purchase no new request is made.
        if (RemoveAdsManager.isRemoveAdsPurchased()) {
            return false
        }
        if (adView == null) {
            val newAdView = AdView(context)
            newAdView.setAdSize(AdSize.MEDIUM_RECTANGLE)
            newAdView.setAdUnitId(context.getString(StringIds.banner_ad_unit_id))
            newAdView.setAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    // Only marks the view as ready; nothing is shown until load is called again.
                    loaded = true
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    // Dropped so that the next call starts a new load.
                    adView = null
                }
            })
            adView = newAdView
            newAdView.loadAd(AdRequest.Builder().build())
        }
        val shownAdView = adView
        // Sequence: call 1 builds a view and requests, returns false; after onAdLoaded, call 2
        // shows it and returns true; call 3 builds a new view and returns false.
        if (!loaded || shownAdView == null) {
            return false
        }
        // Both are reset so the shown view is never handed out twice and the next call builds a
        // new one.
        adView = null
        loaded = false

        val frame = FrameLayout(context)
        frame.addView(shownAdView)
        val closeButton = ImageView(context)
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        // Destroys the shown ad but leaves the frame in rootView; removing the popup is left to
        // the listener.
        closeButton.setOnClickListener {
            shownAdView.destroy()
            listener.onDismiss()
        }
        frame.addView(
            closeButton,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.END
            )
        )
        // Anything already in rootView, an earlier popup included, is removed first.
        rootView.removeAllViews()
        rootView.addView(frame)
        AnalyticsTracker.logEventWithDetails(
            "AM_RectangleAdShown", "AM_RectangleAdShown",
            "AM_RectangleAdShown", "AM_RectangleAdShown_$source"
        )
        return true
    }

    fun resume() {
        // Reaches only a view still loading or waiting; once shown, adView no longer points to it.
        adView?.resume()
    }
}

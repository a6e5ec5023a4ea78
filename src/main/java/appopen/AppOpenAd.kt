/*
 * Keeps at most one loaded app-open ad and at most one pending request, and loads with the
 * application context that init stores. show hands out the held ad. Its full-screen callback tells
 * the listener and then loads again, so each show leads to a fresh request. Before init, load
 * returns at once and show only reports a dismissal.
 */
package appopen

import adcallbacks.AdListener
import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import res.StringIds
import com.google.android.gms.ads.appopen.AppOpenAd as GoogleAppOpenAd

/**
 * The app-open ad: loaded by init, loaded again after each show.
 */
class AppOpenAd(private val listener: AdListener) {

    private var context: Context? = null
    private var ad: GoogleAppOpenAd? = null
    private var loading = false

    fun init(context: Context) {
        this.context = context.applicationContext
        load()
    }

    private fun load() {
        val context = context ?: return
        // Returning while an ad is held or a request is pending stops repeated init calls from
        // stacking requests.
        if (ad != null || loading) {
            return
        }
        loading = true
        GoogleAppOpenAd.load(
            context,
            context.getString(StringIds.app_open_ad_unit_id),
            AdRequest.Builder().build(),
            object : GoogleAppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(appOpenAd: GoogleAppOpenAd) {
                    loading = false
                    ad = appOpenAd
                    listener.onAdLoaded()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    loading = false
                }
            })
    }

    /**
     * With no ad loaded there is nothing to show, and the listener hears of a dismissal at once.
     */
    fun show(activity: Activity) {
        val current = ad
        if (current == null) {
            listener.onAdDismissed()
            return
        }
        // The field is cleared before showing, so a second show call during display reports a
        // dismissal instead of showing the same ad again, and the next load is not blocked by the
        // spent ad.
        ad = null
        current.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                listener.onAdDismissed()
                load()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                listener.onAdFailedToShow()
                load()
            }
        })
        current.show(activity)
    }
}

/*
 * Callback that InterstitialAd runs when a shown ad closes or fails to show.
 */
package interstitial

interface AdClosedListener {
    fun onAdClosed()
}

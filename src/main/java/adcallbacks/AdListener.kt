/*
 * Three no-argument callbacks; failures here carry no error text.
 */
package adcallbacks

/**
 * Events of the app-open ad.
 */
interface AdListener {
    fun onAdLoaded()

    fun onAdDismissed()

    fun onAdFailedToShow()
}

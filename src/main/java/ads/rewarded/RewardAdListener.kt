/*
 * Rewarded-ad callbacks; load and show failures each receive the error as a string.
 */
package ads.rewarded

interface RewardAdListener {

    fun onUserEarnedReward()

    fun onAdLoaded()

    fun onAdFailedToLoad(error: String)

    fun onAdFailedToShow(error: String)

    fun onAdClosed()
}

/*
 * Defines the rewarded ad contract and a factory that keeps the concrete implementation behind the
 * interface.
 */
package ads.rewarded

import android.app.Activity
import android.content.Context

interface RewardedAdController {

  fun isLoading(): Boolean

  fun show(activity: Activity)

  fun setListener(listener: RewardAdListener)

  fun isLoaded(): Boolean

  companion object Factory {
    /**
     * Returns a new RewardedAdManager, which starts loading an ad as soon as it is built.
     */
    fun create(context: Context, listener: RewardAdListener?): RewardedAdController {
      return RewardedAdManager(context, listener)
    }
  }
}

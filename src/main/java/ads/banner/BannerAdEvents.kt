/*
 * Groups banner ad lifecycle entry points for load, display, display failure, click, expand and
 * collapse, each taking a nullable LevelPlay banner listener plus the ad info; every body is
 * empty, so calls return without touching the listener.
 */
package ads.banner

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

object BannerAdEvents {

    @JvmStatic
    fun onAdLoaded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) { }

    @JvmStatic
    fun onAdDisplayed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) { }

    @JvmStatic
    fun onAdDisplayFailed(
        listener: LevelPlayBannerAdViewListener?,
        adInfo: LevelPlayAdInfo,
        error: LevelPlayAdError
    ) { }

    @JvmStatic
    fun onAdClicked(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) { }

    @JvmStatic
    fun onAdExpanded(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) { }

    @JvmStatic
    fun onAdCollapsed(listener: LevelPlayBannerAdViewListener?, adInfo: LevelPlayAdInfo) { }
}

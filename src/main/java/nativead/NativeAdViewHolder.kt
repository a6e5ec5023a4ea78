package nativead

import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

/**
 * The views of a native ad layout that NativeAd.populate fills.
 */
class NativeAdViewHolder(
    val mediaView: MediaView,
    val headline: TextView,
    val callToAction: TextView,
    val icon: ImageView,
    val stars: RatingBar,
    val advertiser: TextView
)
